/*
 * Turns ABank notification texts into ParseResult records, with one regex rule per message shape.
 * Each handler parses the amount and returns null when it is zero. Otherwise it fills an
 * ExpenseNotification in a new data set, dated with the message's receive time rather than any
 * date in the text. Every pattern has newlines flattened to spaces first. Every pattern also ends
 * with a fixed closing label, a colon, a figure and a currency, and that currency is kept as the
 * account currency. The rules go from specific shapes to the last one, whose free description
 * group would also accept texts of the earlier shapes.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class ABankParser extends AbstractTransactionParser {

    /**
     * Passes the bank name to the base class and registers one category string through
     * setCategories; nothing else is configured here.
     */
    public ABankParser() {
        super("ABank");
        setCategories("ua.com.abank");
    }

    @Override
    protected MessagePattern[] createRules() {
        // A new array is built on each call. Currency groups accept either a three-character word
        // such as UAH or up to three non-space characters, so symbol currencies match too. Amounts
        // use [\d\s]+\.*\d*, which takes grouped figures such as "1 250.50".
        return new MessagePattern[]{
                new MessagePattern("\ud83d\uded2\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S{1,3})\\s\u0429\u043e\u043ci\u0441\u044f\u0447\u043d\u0438\u0439\\s\u043f\u043b\u0430\u0442i\u0436\\s\u0437\u0430\\s\u043a\u0440\u0435\u0434\u0438\u0442\u043d\u0438\u043c\\s\u0434\u043e\u0433\u043e\u0432\u043e\u0440\u043e\u043c\\s(.*)\\s\u0432i\u0434\\s[\\d-]+\\s\u0411\u0430\u043b\u0430\u043d\u0441:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    long amount = parseDecimal(m.group(1));
                    // A zero amount from parseDecimal makes the handler return null before any
                    // data set is created.
                    if (amount == 0) return null;
                    // The account name comes from the description in group 3, and that same text
                    // also becomes the category and the comment.
                    String accountName = withPrefix(m.group(3));
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    String category = m.group(3);
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(msg.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    expense.setCurrencyName(m.group(2));
                    expense.setAccountCurrencyName(m.group(4));
                    expense.setCategoryName(category);
                    expense.setComment(category);
                    return result;
                }),
                new MessagePattern("[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S{1,3})\\s\u041f\u0435\u0440\u0448\u0438\u0439\\s\u043f\u043b\u0430\u0442i\u0436\\s\u0437\u0430\\s\u0441\u0435\u0440\u0432i\u0441\u043e\u043c\\s\"[^\"]*\"\\s\u0443\\sABank\\s+([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S{1,3})\\s\u041f\u0435\u0440\u0448\u0438\u0439\\s\u043f\u043b\u0430\u0442i\u0436\\s\u0437\u0430\\s\u0441\u0435\u0440\u0432i\u0441\u043e\u043c\\s\"([^\"]*)\"\\s\u0443\\sABank\\s+\u0411\u0430\u043b\u0430\u043d\u0441:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    long amount = parseDecimal(m.group(2));
                    if (amount == 0) return null;
                    // Here the account name is built from the currency in group 3, as in the later
                    // rules, and not from the description.
                    String accountName = withPrefix(m.group(3));
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    String category = m.group(4);
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(msg.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    expense.setCurrencyName(m.group(3));
                    expense.setAccountCurrencyName(m.group(5));
                    expense.setCategoryName(category);
                    expense.setComment(category);
                    return result;
                }),
                new MessagePattern(".{1,2}\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(\u041f\u0435\u0440\u0435\u043a\u0430\u0437\\s\u043d\u0430\\s\u043a\u0430\u0440\u0442\u043a\u0443\\si\u043d\u0448\u043e\u0433\u043e\\s\u0431\u0430\u043d\u043a\u0443)\\s([\\d*]+)\\s(\u041a\u043e\u043ci\u0441i\u044f:\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s)?\u0411\u0430\u043b\u0430\u043d\u0441:\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    long amount = parseDecimal(m.group(1));
                    if (amount == 0) return null;
                    String accountName = withPrefix(m.group(2));
                    // Example: with an account name A and the card mask 5375****1234, target is "A
                    // 5375****1234". Category is the fixed phrase, a space and the same mask.
                    String target = accountName + " " + m.group(4);
                    String category = m.group(3) + " " + m.group(4);
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(msg.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    expense.setCurrencyName(m.group(2));
                    expense.setAccountCurrencyName(m.group(8));
                    expense.setCategoryName(target);
                    expense.setComment(category);

                    // The transfer goes into the same holder as the expense, through getOrCreate
                    // with a different class. Both carry the same amount, currencies and comment,
                    // and the transfer's target is the card string.
                    TransactionNotification transfer = holder.getOrCreate(TransactionNotification.class);
                    transfer.setDate(msg.getReceivedAt().getTime());
                    transfer.setAmount(amount);
                    transfer.setAccountName(accountName);
                    transfer.setCurrencyName(m.group(2));
                    transfer.setAccountCurrencyName(m.group(8));
                    transfer.setToAccountName(target);
                    transfer.setComment(category);

                    // When the optional fee part is absent, group 6 is null. The fee data set is
                    // added only when parseDecimal gives a positive value.
                    long commission = parseDecimal(m.group(6));
                    if (commission > 0) {
                        // The fee goes into a second data set of its own, separate from the holder
                        // with the main expense and transfer. Its category and comment get a fixed
                        // suffix word.
                        ExpenseNotification commissionExpense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        commissionExpense.setDate(msg.getReceivedAt().getTime());
                        commissionExpense.setAmount(commission);
                        commissionExpense.setAccountName(accountName);
                        commissionExpense.setCurrencyName(m.group(7));
                        commissionExpense.setAccountCurrencyName(m.group(8));
                        commissionExpense.setCategoryName(target + " \u043a\u043e\u043ci\u0441i\u044f");
                        commissionExpense.setComment(category + " \u043a\u043e\u043ci\u0441i\u044f");
                    }
                    return result;
                }),
                new MessagePattern(".{1,2}\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\s(\u041f\u043e\u043f\u043e\u0432\u043d\u0435\u043d\u043d\u044f\\s\u043c\u043e\u0431i\u043b\u044c\u043d\u043e\u0433\u043e\\s\\+?\\d+|\u0428\u0442\u0440\u0430\u0444 \u0437\u0430 \u043d\u0430\u0440\u0443\u0448\u0435\u043d\u0438\u0435 \u041f\u0414\u0414)\\s+\u0411\u0430\u043b\u0430\u043d\u0441:\\s\\d+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    long amount = parseDecimal(m.group(1));
                    if (amount == 0) return null;
                    String accountName = withPrefix(m.group(2));
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    String category = m.group(3);
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(msg.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    expense.setCurrencyName(m.group(2));
                    expense.setAccountCurrencyName(m.group(4));
                    expense.setCategoryName(category);
                    expense.setComment(category);
                    return result;
                }),
                new MessagePattern(".{1,2}\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S{1,3})\\s(.*(?=\\s\u041a\u0435\u0448\u0431\u0435\u043a))\\s(\u041a\u0435\u0448\u0431\u0435\u043a.*\\s)?\u0411\u0430\u043b\u0430\u043d\u0441:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    long amount = parseDecimal(m.group(1));
                    if (amount == 0) return null;
                    String accountName = withPrefix(m.group(2));
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    String category = m.group(3);
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(msg.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    expense.setCurrencyName(m.group(2));
                    expense.setAccountCurrencyName(m.group(5));
                    expense.setCategoryName(category);
                    expense.setComment(category);
                    return result;
                }),
                new MessagePattern(".{1,2}\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(.*)\\s\u0411\u0430\u043b\u0430\u043d\u0441:\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    long amount = parseDecimal(m.group(1));
                    if (amount == 0) return null;
                    String accountName = withPrefix(m.group(2));
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    String category = m.group(3);
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(msg.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    expense.setCurrencyName(m.group(2));
                    expense.setAccountCurrencyName(m.group(4));
                    expense.setCategoryName(category);
                    expense.setComment(category);
                    return result;
                })
        };
    }
}
