/*
 * Parses two message shapes. A top-up produces one data set holding an income on the masked
 * account and a balance transaction into that account. Currency names are attached to these only
 * when the message also carries the available balance. A commission notice produces a single
 * expense whose trimmed description becomes both its category and its comment, with currencies
 * taken from the amount and from the balance. Each rule returns null when its amount parses to
 * zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class PsbParser extends AbstractTransactionParser {
    public PsbParser() {
        super("PSB");
        setNames("PSB");
        setCategories("logo.com.mbanking");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("(Контракт\\s)?(\\*\\d+)\\sПополнение\\s([\\d\\.,]+)(\\S)(\\sДоступно\\s[\\d\\.,]+(\\S))?.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, r) -> {
                            long amount = parseDecimal(m.group(3));
                            if (amount == 0)
                                return null;

                            String account = withPrefix(m.group(2));
                            ParseResult parseResult = new ParseResult();
                            OperationDataHolder holder = parseResult.addDataSet();
                            // The income and the balance transaction share one data set and carry
                            // the same received time and amount.
                            IncomeNotification transaction = holder.getOrCreate(IncomeNotification.class);
                            transaction.setDate(r.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(account);

                            TransactionNotification balanceTransactionNotification = holder.getOrCreate(TransactionNotification.class);
                            balanceTransactionNotification.setDate(r.getReceivedAt().getTime());
                            balanceTransactionNotification.setAmount(amount);
                            // Only the destination is set on this balance transaction; no source
                            // account is given.
                            balanceTransactionNotification.setToAccountName(account);

                            // currencies are known only when the available balance is part of the message
                            String multicurrencyAccount = m.group(6);
                            // When the balance clause is missing, group 6 is null and no currency
                            // names are set.
                            if(multicurrencyAccount != null && !multicurrencyAccount.isEmpty()) {
                                IncomeNotification multicurrencyTransaction = holder.getOrCreate(IncomeNotification.class);
                                // The character after the top-up amount is stored as the operation
                                // currency, and the character after the available balance is
                                // stored as the account currency.
                                multicurrencyTransaction.setCurrencyName(m.group(4));
                                multicurrencyTransaction.setAccountCurrencyName(m.group(6));

                                TransactionNotification multicurrencyBalanceTransactionNotification = holder.getOrCreate(TransactionNotification.class);
                                multicurrencyBalanceTransactionNotification.setCurrencyName(m.group(4));
                                multicurrencyBalanceTransactionNotification.setAccountCurrencyName(m.group(6));
                            }
                            return parseResult;
                        }),

                new MessagePattern("(\\*\\w{4})\\sКомиссия\\sза\\s((.*)\\s?[^\\-])-([\\d]+,*\\d*)(\\w{3}|\\S)\\sДоступно\\s[\\d]+,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, r) -> {
                            // The minus sign lies outside group 4, so the commission is captured
                            // unsigned and recorded as a positive expense.
                            long amount = parseDecimal(m.group(4));
                            if(amount == 0)
                                return null;

                            String account = withPrefix(m.group(1));
                            // Group 2 is the commission description, possibly with a trailing space.
                            // Its last character must not be "-", so the description never swallows
                            // the minus sign.
                            String comment  = m.group(2).trim();
                            ParseResult parseResult = new ParseResult();
                            ExpenseNotification expense = parseResult.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(r.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(account);
                            // The operation currency comes from the commission amount (group 5),
                            // and the account currency comes from the available balance (group 6).
                            expense.setCurrencyName(m.group(5));
                            expense.setAccountCurrencyName(m.group(6));
                            expense.setCategoryName(comment);
                            expense.setComment(comment);

                            return parseResult;
                        })};
    }
}
