/*
 * Parses transliterated card notices that may start with an optional fixed prefix, using two rules
 * and parseAmount for every amount. A payment becomes one expense whose merchant text is its
 * category and comment. A transfer becomes an expense plus a balance transaction from the card,
 * both in one data set. When a positive bank commission is present, it is added in a second data
 * set as its own expense. A zero main amount returns null before anything is built.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class UkrsibParser extends AbstractTransactionParser {
    public UkrsibParser() {
        super("UKRSIB");
        setCategories("com.ukrsibbank.client.android");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("(UKRSIB\\sonline\\s)?Oplata:\\s\\w+\\s(.*)\\s[\\d\\.]+\\s[\\d:]+\\.\\sKartka\\s([\\d\\*]+)\\.\\sSuma\\s(\\d+\\.*\\d*)(\\w{3})\\.\\sDostupno\\s\\d+\\.*\\d*(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, r) -> {
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;

                            ParseResult parseResult = new ParseResult();
                            String account = withPrefix(m.group(3));
                            ExpenseNotification transaction = parseResult.addDataSet().getOrCreate(ExpenseNotification.class);
                            transaction.setDate(r.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(account);
                            transaction.setCurrencyName(m.group(5));
                            // The operation currency comes from the paid amount, and the account
                            // currency comes from the available balance.
                            transaction.setAccountCurrencyName(m.group(6));
                            transaction.setCategoryName(m.group(2));
                            transaction.setComment(m.group(2));

                            return parseResult;
                        }),
                new MessagePattern("(UKRSIB\\sonline\\s)?Perekaz:\\s[\\w\\d\\s\\.:]+\\sz\\skartky\\s([\\d\\*]+)\\sna\\ssumu\\s(\\d+\\.*\\d*)(\\w{3})\\.\\s?Komisiia\\sbanku\\s(\\d+\\.*\\d*)(\\w{3})\\.\\sDostupno\\s\\d+\\.*\\d*(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, r) -> {
                            long amount = parseAmount(m.group(3));
                            if (amount == 0)
                                return null;

                            ParseResult parseResult = new ParseResult();
                            String account = withPrefix(m.group(2));
                            OperationDataHolder holder = parseResult.addDataSet();
                            // The transfer is booked as an expense on the card, and in the same
                            // data set as a balance transaction whose only account is that card as
                            // the source.
                            ExpenseNotification transferBetweenAccounts = holder.getOrCreate(ExpenseNotification.class);
                            transferBetweenAccounts.setDate(r.getReceivedAt().getTime());
                            transferBetweenAccounts.setAmount(amount);
                            transferBetweenAccounts.setAccountName(account);
                            transferBetweenAccounts.setCurrencyName(m.group(4));
                            transferBetweenAccounts.setAccountCurrencyName(m.group(7));

                            TransactionNotification balanceTransactionNotification = holder.getOrCreate(TransactionNotification.class);
                            balanceTransactionNotification.setDate(r.getReceivedAt().getTime());
                            balanceTransactionNotification.setAmount(amount);
                            // The card the money left is the source here as well as the expense
                            // account above.
                            balanceTransactionNotification.setAccountName(account);
                            balanceTransactionNotification.setCurrencyName(m.group(4));
                            balanceTransactionNotification.setAccountCurrencyName(m.group(7));

                            // the bank commission is recorded as a separate expense
                            long commission = parseAmount(m.group(5));
                            // When the commission parses to zero, no second data set is added, so
                            // the result holds only the transfer. A positive commission makes it
                            // two data sets.
                            if (commission > 0) {
                                ExpenseNotification commissionTransaction = parseResult.addDataSet().getOrCreate(ExpenseNotification.class);
                                commissionTransaction.setDate(r.getReceivedAt().getTime());
                                commissionTransaction.setAmount(commission);
                                commissionTransaction.setAccountName(account);
                                // The commission uses its own currency from group 6, while the
                                // account currency is still group 7.
                                commissionTransaction.setCurrencyName(m.group(6));
                                commissionTransaction.setAccountCurrencyName(m.group(7));
                                // The fixed label is used as both category and comment, so every
                                // commission is filed under one category name whatever the message
                                // says.
                                commissionTransaction.setCategoryName("Komisiia banku");
                                commissionTransaction.setComment("Komisiia banku");
                            }

                            return parseResult;
                        })};
    }
}
