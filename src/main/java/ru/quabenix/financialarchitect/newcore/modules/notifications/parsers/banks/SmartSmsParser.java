/*
 * Turns notification texts that start with "Уведомления" into parsed operations through a table of
 * six regex rules built by createRules. Each rule's handler reads amount, card and currency groups
 * from the match, returns null when the amount parses to zero, and fills one data set of a new
 * ParseResult with expense, income or transfer records. Every record is dated by the message's
 * receipt time, not by anything in the text, and account names pass through withPrefix before they
 * are stored.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class SmartSmsParser extends AbstractTransactionParser {
    public SmartSmsParser() {
        // Passes the parser's name to the base class, then registers a single package-style
        // identifier through setCategories.
        super("SmartSMS");
        setCategories( "ru.advisa.smartsms");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Handlers read groups by position, so adding or removing a capture group in any pattern
        // shifts every m.group index that its handler uses.
        return new MessagePattern[]{
                new MessagePattern(
                        "Уведомления\\sКарта\\s(\\*\\d{4})\\.(\\s.*:)?\\s\\-?([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s–\\sпокупка\\sв\\s(.*)\\.\\sДоступный\\sостаток:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    // Group 3 is the purchase amount. The optional leading minus sits outside the
                    // group, and group 2 takes an optional "label:" segment before it. A zero
                    // amount makes the handler return null instead of a result.
                    long k = parseAmount(m.group(3));
                    if (k == 0) return null;
                    // Group 1 is the card mask with its asterisk, for example "*1234", and the
                    // account name is built from it.
                    String accName = withPrefix(m.group(1));
                    ParseResult parsedData = new ParseResult();
                    String description = m.group(5);
                    ExpenseNotification dataSet = parsedData.addDataSet().getOrCreate(ExpenseNotification.class);
                    {
                        dataSet.setDate(msg.getReceivedAt().getTime());
                        dataSet.setAmount(k);
                        dataSet.setAccountName(accName);
                        // Group 4 is the purchase currency and group 6 the currency of the
                        // available balance. (\w{3}|\S) accepts either a three-letter code or a
                        // single symbol such as "₽".
                        dataSet.setCurrencyName(m.group(4));
                        dataSet.setAccountCurrencyName(m.group(6));
                        // The merchant text after "покупка в" serves as both the category and the
                        // comment.
                        dataSet.setCategoryName(description);
                        dataSet.setComment(description);
                    }
                    return parsedData;
                }),
                new MessagePattern(
                        "Уведомления\\s–?([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s-\\s(.*)",
                        MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    // This shorter form has no card number, and the currency follows the amount
                    // directly. In "Уведомления 500 ₽ - Кафе", [\d\s]+ takes "500 ", (\S) takes
                    // "₽" and group 3 takes "Кафе".
                    long k = parseAmount(m.group(1));
                    if (k == 0) return null;
                    // The text names no card, so the account name is derived from the currency
                    // group.
                    String accName = withPrefix(m.group(2));
                    ParseResult parsedData = new ParseResult();
                    // Group 3 runs to the end of the text, so it is trimmed before it is used as
                    // category and comment. This form sets no currency fields.
                    String description = m.group(3).trim();
                    ExpenseNotification dataSet = parsedData.addDataSet().getOrCreate(ExpenseNotification.class);
                    {
                        dataSet.setDate(msg.getReceivedAt().getTime());
                        dataSet.setAmount(k);
                        dataSet.setAccountName(accName);
                        dataSet.setCategoryName(description);
                        dataSet.setComment(description);
                    }
                    return parsedData;
                }),
                new MessagePattern(
                        "Уведомления\\s(Зарплата):\\sпоступление\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\.\\sДоступный\\sостаток:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    // Salary income: group 1 is the literal "Зарплата", reused as category and
                    // comment; group 2 is the amount and group 3 its currency.
                    long k = parseAmount(m.group(2));
                    if (k == 0) return null;
                    ParseResult parsedData = new ParseResult();
                    // The account is named after the balance currency in group 4, which is also
                    // stored as the account currency.
                    String accName = withPrefix(m.group(4));
                    IncomeNotification dataSet = parsedData.addDataSet().getOrCreate(IncomeNotification.class);
                    {
                        dataSet.setDate(msg.getReceivedAt().getTime());
                        dataSet.setAmount(k);
                        dataSet.setAccountName(accName);
                        dataSet.setCurrencyName(m.group(3));
                        dataSet.setAccountCurrencyName(m.group(4));
                        dataSet.setCategoryName(m.group(1));
                        dataSet.setComment(m.group(1));
                    }
                    return parsedData;
                }),
                new MessagePattern(
                        "Уведомления\\sКарта\\s(\\*\\d+)\\.\\s(Возврат):\\sпоступление\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    // In a refund, the card mask accepts any number of digits and the balance tail
                    // is optional. Group 2, the literal "Возврат", becomes category and comment,
                    // and no currency fields are set.
                    long k = parseAmount(m.group(3));
                    if (k == 0) return null;
                    ParseResult parsedData = new ParseResult();
                    String accName = withPrefix(m.group(1));
                    IncomeNotification dataSet = parsedData.addDataSet().getOrCreate(IncomeNotification.class);
                    {
                        dataSet.setDate(msg.getReceivedAt().getTime());
                        dataSet.setAmount(k);
                        dataSet.setAccountName(accName);
                        dataSet.setCategoryName(m.group(2));
                        dataSet.setComment(m.group(2));
                    }
                    return parsedData;
                }),
                new MessagePattern(
                        "Уведомления\\sПеревод:\\sпоступление\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\.\\sДоступный\\sостаток:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    long k = parseAmount(m.group(1));
                    if (k == 0) return null;
                    ParseResult parsedData = new ParseResult();
                    // In an incoming transfer, the account is named after the balance currency in
                    // group 3.
                    String accName = withPrefix(m.group(3));
                    // One data set holds two records: an income and a transfer into the same
                    // account, both with the same date, amount and currencies. getOrCreate is
                    // called with a different class for each.
                    OperationDataHolder dhs = parsedData.addDataSet();
                    {
                        IncomeNotification dataSet = dhs.getOrCreate(IncomeNotification.class);
                        dataSet.setDate(msg.getReceivedAt().getTime());
                        dataSet.setAmount(k);
                        dataSet.setAccountName(accName);
                        dataSet.setCurrencyName(m.group(2));
                        dataSet.setAccountCurrencyName(m.group(3));
                    }
                    {
                        TransactionNotification dataSet = dhs.getOrCreate(TransactionNotification.class);
                        dataSet.setDate(msg.getReceivedAt().getTime());
                        dataSet.setAmount(k);
                        dataSet.setToAccountName(accName);
                        dataSet.setCurrencyName(m.group(2));
                        dataSet.setToAccountCurrencyName(m.group(3));
                    }
                    return parsedData;
                }),
                new MessagePattern(
                        "Уведомления\\sКарта\\s(\\*\\d{4})\\.\\sВнесение\\sналичных:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s–\\s(внесение\\sналичных.*)\\.\\sДоступный\\sостаток:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, msg) -> {
                    long k = parseAmount(m.group(2));
                    if (k == 0) return null;
                    ParseResult parsedData = new ParseResult();
                    // In a cash deposit, the card in group 1 is the destination account of the
                    // transfer.
                    String fromAccountName = withPrefix(m.group(1));
                    TransactionNotification dataSet = parsedData.addDataSet().getOrCreate(TransactionNotification.class);
                    {
                        dataSet.setDate(msg.getReceivedAt().getTime());
                        dataSet.setAmount(k);
                        dataSet.setToAccountName(fromAccountName);
                        // The source account is the card name with " REFILL" appended, so the
                        // deposit is recorded as a transfer between two distinct account names.
                        dataSet.setAccountName(fromAccountName + " REFILL");
                        dataSet.setCurrencyName(m.group(3));
                        dataSet.setToAccountCurrencyName(m.group(5));
                        // Group 4 begins with "внесение наличных" and carries the rest of the
                        // operation text as the comment; group 5 is the balance currency.
                        dataSet.setComment(m.group(4));
                    }
                    return parsedData;
                })
        };
    }
}
