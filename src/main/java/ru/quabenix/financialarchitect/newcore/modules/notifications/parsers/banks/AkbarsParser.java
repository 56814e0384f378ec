/*
 * Turns one bank's notifications into expense and income records. Each MessagePattern pairs a
 * regular expression with a lambda that reads the capture groups into a new ParseResult with one
 * data set. Card purchases and receipt-scanner purchases become ExpenseNotification entries, while
 * contract top-ups and receipt-scanner top-ups become IncomeNotification entries. Every lambda
 * returns null instead of a result when the parsed amount is zero. Each one also passes its
 * captured description through removeTrailingDot and then uses it as both category and comment.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class AkbarsParser extends AbstractTransactionParser {

    public AkbarsParser() {
        super("AKBARS");
        setNames(
                "AKBARS"
        );
        setCategories(
                "ru.akbars.mobile"
        );
    }

    /**
     * Drops exactly one final '.', because the greedy description group before the ". " separator
     * can keep a sentence dot. For example, "SHOP." becomes "SHOP" and "SHOP.." becomes "SHOP.".
     * Null and empty input come back unchanged, since the length check runs before charAt.
     */
    private String removeTrailingDot(String value) {
        return value != null && value.length() > 0 && value.charAt(value.length() - 1) == '.'
                ? value.substring(0, value.length() - 1)
                : value;
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{

                // Card purchase with the operation date in the message
                new MessagePattern(
                        "(Ак\\sБарс\\sБанк\\s)?Покупка\\.\\sКарта\\s(\\*+\\s\\d{4})\\.\\sСумма:\\s([\\d\\,]+)\\s\\w{3}\\.\\s(.*)\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\.\\sОстаток:\\s[\\d\\,]+.*",
                        MessagePattern.flattenNewlinesToSpaces(), matcher -> {
                    // Group 3 is the amount text of digits and commas, and the three-letter
                    // currency after it is matched but not captured. A zero parse ends this rule
                    // with null, so no data set is built.
                    long amount = parseDecimal(matcher.group(3));
                    if (amount == 0) {
                        return null;
                    }
                    // Group 2 is the masked card: asterisks, one space and the last four digits,
                    // e.g. "** 1234".
                    String accountName = withPrefix(matcher.group(2));

                    String comment = removeTrailingDot(matcher.group(4));

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();

                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    // Group 5 holds only the day in dd.MM.yyyy form. The HH:mm after it is matched
                    // but not captured, so the stored date carries no time of day. The balance is
                    // required for a match but not stored.
                    expense.setDate(parseDate("dd.MM.yyyy", matcher.group(5)));
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    expense.setCategoryName(comment);
                    expense.setComment(comment);
                    return result;
                }),

                // Card expense in transliterated form with date and time
                new MessagePattern(
                        "Karta(\\*\\d{4})\\.\\s[\\w\\s]+\\s([\\d\\.]+)(\\w{3})\\.\\s(.*)\\.\\s([\\d\\.]+\\s[\\d:]+)\\.\\sOstatok\\s[\\d\\.]+(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), matcher -> {
                    // In this transliterated variant, the amount in group 2 is digits and dots
                    // glued to a three-letter currency in group 3, so "150.00RUB" splits into
                    // "150.00" and "RUB". The operation words before it are matched by [\w\s]+ and
                    // not checked.
                    long amount = parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }
                    String accountName = withPrefix(matcher.group(1));

                    String comment = removeTrailingDot(matcher.group(4));

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();

                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    // Group 5 carries both date and time, so it is parsed with the two-digit-year
                    // pattern dd.MM.yy HH:mm.
                    expense.setDate(parseDate("dd.MM.yy HH:mm", matcher.group(5)));
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    // The operation currency comes from the amount, and the account currency from
                    // the balance currency in group 6.
                    expense.setCurrencyName(matcher.group(3));
                    expense.setAccountCurrencyName(matcher.group(6));
                    expense.setCategoryName(comment);
                    expense.setComment(comment);
                    return result;
                }),

                // Purchase notification from the receipt scanning service
                new MessagePattern(
                        "(ЧекСкан):\\sПокупка\\s([\\d\\s]+\\.*\\d*)\\s([^.\\s]{1,3})\\.,\\s+(.*)\\.\\sДоступно\\s[\\d\\s]+\\.*\\d*\\s([^.\\s]{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // In the receipt-scanner purchase, the amount may use spaces between digit
                    // groups and an optional fraction after a dot, e.g. "1 250.50". The currency
                    // in group 3 is one to three characters that are neither dot nor whitespace,
                    // followed by ".,".
                    long amount = parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }
                    // Group 1 is the literal sender tag itself, so every message of this kind maps
                    // to the same account name.
                    String accountName = withPrefix(matcher.group(1));

                    String comment = removeTrailingDot(matcher.group(4));

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();

                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    // This format has no date, so the time the message was received is used.
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(accountName);
                    expense.setCurrencyName(matcher.group(3));
                    expense.setAccountCurrencyName(matcher.group(5));
                    expense.setCategoryName(comment);
                    expense.setComment(comment);
                    return result;
                }),

                // Contract top-up with date and time
                new MessagePattern(
                        "Popolnenie\\skontrakta(\\*\\d{4})\\.\\s([\\w\\s\"]+)\\sna\\s([\\d\\.]+)(\\w{3})\\.\\s([\\d\\.]+\\s[\\d:]+)\\.\\sOstatok\\s[\\d\\.]+(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), matcher -> {
                    // For a contract top-up, group 2 is the sender text before " na " (letters,
                    // spaces and quotes) and becomes category and comment. Groups 3 and 4 split an
                    // amount glued to its currency, as in the transliterated card rule.
                    long amount = parseDecimal(matcher.group(3));
                    if (amount == 0) {
                        return null;
                    }
                    String accountName = withPrefix(matcher.group(1));

                    String comment = removeTrailingDot(matcher.group(2));

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();

                    IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                    income.setDate(parseDate("dd.MM.yy HH:mm", matcher.group(5)));
                    income.setAmount(amount);
                    income.setAccountName(accountName);
                    income.setCurrencyName(matcher.group(4));
                    income.setAccountCurrencyName(matcher.group(6));
                    income.setCategoryName(comment);
                    income.setComment(comment);
                    return result;
                }),

                // Top-up notification from the receipt scanning service
                new MessagePattern(
                        "(ЧекСкан):\\sПополнение\\s([\\d\\s]+\\.*\\d*)\\s([^.\\s]{1,3})\\.,\\s(.*)\\.\\sДоступно\\s[\\d\\s]+\\.*\\d*\\s([^.\\s]{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // This has the same layout as the receipt-scanner purchase but is recorded as
                    // income. Here exactly one whitespace is allowed after ".," before the
                    // description.
                    long amount = parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }
                    String accountName = withPrefix(matcher.group(1));

                    String comment = removeTrailingDot(matcher.group(4));

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();

                    IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                    income.setDate(message.getReceivedAt().getTime());
                    income.setAmount(amount);
                    income.setAccountName(accountName);
                    income.setCurrencyName(matcher.group(3));
                    income.setAccountCurrencyName(matcher.group(5));
                    income.setCategoryName(comment);
                    income.setComment(comment);
                    return result;
                }),
        };
    }
}
