/*
 * Handles three message shapes, each matched against the text with newlines flattened. An account
 * top-up gives an income plus a balance transaction into that account, both in one data set. A
 * card purchase gives an expense, with the trailing merchant text as its category and comment. A
 * balance notice carrying a parenthesized "+amount" gives a lone income. In every rule the
 * operation currency is read next to the amount and the account currency next to the remaining or
 * available balance, whose value is matched but not captured. A zero amount returns null.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class UbrrParser extends AbstractTransactionParser {
    public UbrrParser() {
        super("UBRR");
        setNames("UBRR");
        setCategories("cb.ibank");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Пополнение\\sсчета\\s([\\d\\*]+)\\sСумма\\s(\\d+\\.*\\d*)\\s(\\S+)\\sОстаток\\s\\d+\\.*\\d*\\s(\\S+)\\s?.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, r) -> {
                            long amount = parseDecimal(m.group(2));
                            if (amount == 0)
                                return null;

                            ParseResult parseResult = new ParseResult();
                            String account = withPrefix(m.group(1));
                            OperationDataHolder holder = parseResult.addDataSet();
                            // Both records get the same amount and currencies. The income names
                            // the account as its own, and the balance transaction names it only as
                            // the destination.
                            IncomeNotification transaction = holder.getOrCreate(IncomeNotification.class);
                            transaction.setDate(r.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(account);
                            transaction.setCurrencyName(m.group(3));
                            transaction.setAccountCurrencyName(m.group(4));

                            TransactionNotification balanceTransactionNotification = holder.getOrCreate(TransactionNotification.class);
                            balanceTransactionNotification.setDate(r.getReceivedAt().getTime());
                            balanceTransactionNotification.setAmount(amount);
                            balanceTransactionNotification.setToAccountName(account);
                            balanceTransactionNotification.setCurrencyName(m.group(3));
                            balanceTransactionNotification.setAccountCurrencyName(m.group(4));
                            return parseResult;
                        }),
                new MessagePattern("Покупка\\s(\\d{4}\\*\\d{4})\\sСумма\\s(\\d+\\.*\\d*)\\s(\\S+)\\sОстаток\\s\\d+\\.*\\d*\\s(\\S+)\\s(.*)",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, r) -> {
                            long amount = parseDecimal(m.group(2));
                            if(amount == 0)
                                return null;

                            ParseResult parseResult = new ParseResult();
                            OperationDataHolder holder = parseResult.addDataSet();
                            ExpenseNotification transaction = holder.getOrCreate(ExpenseNotification.class);
                            transaction.setDate(r.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(withPrefix(m.group(1)));
                            transaction.setCurrencyName(m.group(3));
                            transaction.setAccountCurrencyName(m.group(4));
                            // The merchant text is used unchanged as both category and comment,
                            // with no trimming.
                            transaction.setCategoryName(m.group(5));
                            transaction.setComment(m.group(5));

                            return parseResult;
                        }),

                new MessagePattern("!*Остаток\\sСчет\\s(\\*\\d{4})\\sДоступно\\s\\d+\\.*\\d*\\s(\\S+)\\s\\(\\+(\\d+\\.*\\d*)\\s(\\S+)\\).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, r) -> {
                            long amount = parseDecimal(m.group(3));
                            if (amount == 0)
                                return null;

                            ParseResult parseResult = new ParseResult();
                            // Unlike the top-up rule, this one emits only the income, with no
                            // balance transaction.
                            IncomeNotification transaction = parseResult.addDataSet().getOrCreate(IncomeNotification.class);
                            transaction.setDate(r.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(withPrefix(m.group(1)));
                            transaction.setCurrencyName(m.group(4));
                            // Here the account currency is group 2, taken from the available
                            // balance, and the operation currency is group 4, taken from inside
                            // the parentheses.
                            transaction.setAccountCurrencyName(m.group(2));

                            return parseResult;
                        })};
    }
}
