/*
 * Parses three message shapes that start with a fixed prefix and the literal word Gold: purchase,
 * top-up and cash withdrawal. Every rule flattens newlines first, reads the amount with
 * parseDecimal and returns null for zero. The purchase gives one ExpenseNotification, the top-up
 * an IncomeNotification plus a TransactionNotification in one data set, and the withdrawal a
 * single TransactionNotification. The top-up and withdrawal set currencies only when the optional
 * balance block is present.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class KaspiKzParser extends AbstractTransactionParser {

    public KaspiKzParser() {
        super("KaspiKZ");
        setCategories("kz.kaspi.mobile");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Покупка
                new MessagePattern("Kaspi\\s(Gold)\\sПокупка:\\s([\\d\\s]+\\,*\\d*)\\s(\\S)\\s(.*)\\sДоступно:\\s[\\d\\s]+\\,*\\d*\\s(\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 1 is always the literal "Gold", so every message maps to the same
                    // account id. Group 2 is the amount with space-separated thousands and an
                    // optional comma fraction, groups 3 and 5 are single non-space currency
                    // characters, and group 4 is the greedy text before " Доступно:", used as both
                    // category and comment.
                    final long amount = parseDecimal(matcher.group(2));
                    if (amount == 0) return null;

                    ParseResult builder = new ParseResult();
                    final String accountId = withPrefix(matcher.group(1));
                    ExpenseNotification bundle = builder.addDataSet().getOrCreate(ExpenseNotification.class);
                    bundle.setDate(message.getReceivedAt().getTime());
                    bundle.setAmount(amount);
                    bundle.setCurrencyName(matcher.group(3));
                    bundle.setAccountCurrencyName(matcher.group(5));
                    bundle.setAccountName(accountId);
                    bundle.setCategoryName(matcher.group(4));
                    bundle.setComment(matcher.group(4));

                    return builder;
                }),
                // Пополнение: доход и перемещение на счёт
                new MessagePattern("Kaspi\\s(Gold)\\sПополнение:\\s([\\d\\s]+\\,*\\d*)\\s(\\S)\\s(.+(?=\\sДоступно:)|[^.]*)(\\sДоступно:\\s[\\d\\s]+\\,*\\d*\\s(\\S))?.*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 4 has two alternatives: when the balance block follows, the lookahead
                    // branch takes text up to the last " Доступно:"; otherwise [^.]* takes text up
                    // to the first dot and groups 5 and 6 stay null. "5 000 X FROM Доступно: 7 000
                    // X" gives group 4 "FROM" and group 6 "X".
                    final long amount = parseDecimal(matcher.group(2));
                    if (amount == 0) return null;
                    ParseResult builder = new ParseResult();
                    final String accountId = withPrefix(matcher.group(1));
                    OperationDataHolder result = builder.addDataSet();
                    IncomeNotification bundle = result.getOrCreate(IncomeNotification.class);
                    bundle.setDate(message.getReceivedAt().getTime());
                    bundle.setAmount(amount);
                    bundle.setAccountName(accountId);
                    bundle.setCategoryName(matcher.group(4));
                    bundle.setComment(matcher.group(4));

                    // Перемещение на счёт
                    TransactionNotification balanceOperation = result.getOrCreate(TransactionNotification.class);
                    balanceOperation.setDate(message.getReceivedAt().getTime());
                    balanceOperation.setAmount(amount);
                    // The top-up is recorded as a move from a source named by the group 4 text
                    // into the Gold account.
                    balanceOperation.setAccountName(matcher.group(4));
                    balanceOperation.setToAccountName(accountId);
                    balanceOperation.setComment(matcher.group(4));
                    // Валюты, если указан остаток
                    final String extraComment = matcher.group(6);
                    // Group 6 is null or empty when no balance block matched, and then neither
                    // entry gets a currency; the second getOrCreate calls set the currencies on
                    // both kinds in this same data set.
                    if (extraComment != null && !extraComment.isEmpty()) {

                        IncomeNotification bundleExtra = result.getOrCreate(IncomeNotification.class);
                        bundleExtra.setCurrencyName(matcher.group(3));
                        bundleExtra.setAccountCurrencyName(extraComment);
                        TransactionNotification balanceOperationExtra = result.getOrCreate(TransactionNotification.class);
                        balanceOperationExtra.setCurrencyName(matcher.group(3));
                        balanceOperationExtra.setAccountCurrencyName(extraComment);
                    }

                    return builder;
                }),
                // Снятие наличных
                new MessagePattern("Kaspi\\s(Gold)\\sСнятие:\\s([\\d\\s]+\\,*\\d*)\\s(\\S)\\s(В\\sБанкомате\\s)?(.+(?=\\sДоступно:)|[^.]*)(\\sДоступно:\\s[\\d\\s]+\\,*\\d*\\s(\\S))?.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {
                            // Group 4 absorbs the optional fixed ATM phrase, so group 5 holds only
                            // the remaining place text; its two alternatives work as in the top-up
                            // rule, and group 7 is the balance currency.
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0) return null;

                            ParseResult operationBuilder = new ParseResult();
                            String accountId = withPrefix(matcher.group(1));

                            TransactionNotification bundle = operationBuilder.addDataSet().getOrCreate(TransactionNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(accountId);
                            // The destination is the source id plus " WITHDRAW", so withdrawals
                            // get their own destination name derived from the source account.
                            bundle.setToAccountName(accountId + " WITHDRAW");
                            bundle.setComment(matcher.group(5));

                            final String extraComment = matcher.group(7);
                            // Валюты, если указан остаток
                            if (extraComment != null && !extraComment.isEmpty()) {
                                bundle.setCurrencyName(matcher.group(3));
                                bundle.setAccountCurrencyName(extraComment);
                            }
                            return operationBuilder;
                        })
        };
    }
}
