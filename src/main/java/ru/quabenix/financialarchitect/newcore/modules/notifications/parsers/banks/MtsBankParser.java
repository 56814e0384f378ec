/*
 * Parses MTS Bank and MTS Dengi notifications with seven regex rules. Card payments become expense
 * records, incoming card transfers and SBP receipts become a transfer and income pair in one data
 * set, outgoing transfers pair an expense with a transfer, and an account top-up yields a transfer
 * alone. Every rule's lambda returns null for a zero amount and otherwise fills models taken
 * through getOrCreate from a data set added to a new ParseResult. Dates come from the text when it
 * contains them, and from the message's receive time when it doesn't.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;


import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class MtsBankParser extends AbstractTransactionParser {
    public MtsBankParser() {
        super("MTSBANK");
        setNames("MTS-Bank", "MTS_dengi");
        setCategories("ru.mts.money");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Card payment, merchant words separated by spaces; the message has no year, so the current one is used
                new MessagePattern("(МТС\\sБанк\\s)?Oplata\\s(\\*\\d{4})\\s(\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\s(((\\d+\\s?)?[a-z\\-A-Z\\.*&\\\"]+\\d*\\s|\\d{4,}\\s)+)([\\d\\s]+,*\\d*)\\s(\\w{3})\\s(Limit|Ostatok):\\s[\\d\\s]+,*\\d*\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), matcher -> {
                    // Group 4 gathers the merchant as a run of space-ended tokens, each being
                    // letters with an optional leading number and trailing digits, or a bare
                    // number of four or more digits. Group 7 is the amount after it. For example,
                    // "Oplata *1234 15.03 12:30 PYATEROCHKA Moskva 250,00 RUB Ostatok: 1 000,00
                    // RUB" gives merchant "PYATEROCHKA Moskva " and amount "250,00", because
                    // "250,00" fits neither token form.
                    long sum = parseDecimal(matcher.group(7));
                    if (sum == 0) return null;
                    // The message carries only day and month, so the two-digit current year is
                    // appended to fit "dd.MM.yy", or the year before for a later month. For
                    // example, "15.03" parsed in March 2024 becomes "15.03.24". The year is taken
                    // at parse time, not from the message.
                    String dateString = matcher.group(3) + "." + DateUtils.yearOf(matcher.group(3)) % 100;
                    ParseResult result = new ParseResult();
                    // Each merchant token ends with a space, so trimming removes the last one.
                    String shop = matcher.group(4).trim();
                    ExpenseNotification dataSet = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    dataSet.setDate(parseDate("dd.MM.yy", dateString));
                    dataSet.setAmount(sum);
                    // Group 8 is the payment currency; group 10 is the currency of the limit or
                    // balance figure.
                    dataSet.setCurrencyName(matcher.group(8));
                    dataSet.setAccountCurrencyName(matcher.group(10));
                    // Group 2 is the card as "*" followed by four digits.
                    dataSet.setAccountName(withPrefix(matcher.group(2)));
                    dataSet.setCategoryName(shop);
                    dataSet.setComment(shop);
                    return result;
                }),
                // Card payment, merchant terminated by ';'
                new MessagePattern("(МТС\\sБанк\\s)?Oplata\\s(\\*\\d{4})\\s(\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\s([^;]+);\\s([\\d\\s]+,*\\d*)\\s(\\w{3})\\s(Limit|Ostatok):\\s[\\d\\s]+,*\\d*\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), matcher -> {
                    // The message shape is the same as in the rule above, but the merchant is any
                    // text up to the first ';', so characters the token rule rejects, such as
                    // commas, are accepted. With no nested groups inside the merchant, the amount
                    // is group 5 instead of 7.
                    long sum = parseDecimal(matcher.group(5));
                    if (sum == 0) return null;
                    String dateString = matcher.group(3) + "." + DateUtils.yearOf(matcher.group(3)) % 100;
                    ParseResult result = new ParseResult();
                    String shop = matcher.group(4).trim();
                    ExpenseNotification dataSet = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    dataSet.setDate(parseDate("dd.MM.yy", dateString));
                    dataSet.setAmount(sum);
                    dataSet.setCurrencyName(matcher.group(6));
                    dataSet.setAccountCurrencyName(matcher.group(8));
                    dataSet.setAccountName(withPrefix(matcher.group(2)));
                    dataSet.setCategoryName(shop);
                    dataSet.setComment(shop);
                    return result;
                }),
                // Transfer to card: produces a transfer and an income record
                new MessagePattern("(МТС\\sБанк\\s)?Perevod\\sna\\skartu\\s(\\*\\d{4})\\s(\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\s(((\\d+\\s?)?[a-z\\-A-Z\\.*&\\\"\\(\\)]+\\d*[\\s;]|\\d{4,}[\\s;])+)([\\d\\s]+,*\\d*)\\s(\\w{3})\\s(Ostatok|Limit):\\s[\\d\\s]+,*\\d*\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), matcher -> {
                    // Here the merchant tokens may also contain parentheses and may end with ';'
                    // instead of a space, so group 4 can end in a semicolon.
                    long sum = parseDecimal(matcher.group(7));
                    if (sum == 0) return null;
                    String dateString = matcher.group(3) + "." + DateUtils.yearOf(matcher.group(3)) % 100;
                    long date = parseDate("dd.MM.yy", dateString);
                    ParseResult result = new ParseResult();
                    String comment = matcher.group(4).trim();
                    // Trimming leaves a trailing ';' when the last token ended with one, so it is
                    // cut off. Group 4 always holds at least one letter or four digits, so charAt
                    // always has a character to read.
                    if (comment.charAt(comment.length() - 1) == ';') {
                        comment = comment.substring(0, comment.length() - 1);
                    }
                    String accountName = withPrefix(matcher.group(2));
                    // The transfer and the income are put in the same data set, so both describe
                    // one operation.
                    OperationDataHolder operationDataHolder = result.addDataSet();
                    TransactionNotification dataSet = operationDataHolder.getOrCreate(TransactionNotification.class);
                    dataSet.setDate(date);
                    dataSet.setAmount(sum);
                    dataSet.setCurrencyName(matcher.group(8));
                    dataSet.setAccountCurrencyName(matcher.group(10));
                    // The card is the destination, and the source name is the prefixed card
                    // followed by the sender text, e.g. withPrefix("*1234") + " " + the comment.
                    dataSet.setToAccountName(accountName);
                    dataSet.setAccountName(accountName + " " + comment);
                    dataSet.setComment(comment);
                    // The income repeats the amount, date and currencies on the card, with the
                    // sender text as its category.
                    IncomeNotification incomeDataSet = operationDataHolder.getOrCreate(IncomeNotification.class);
                    incomeDataSet.setDate(date);
                    incomeDataSet.setAmount(sum);
                    incomeDataSet.setCurrencyName(matcher.group(8));
                    incomeDataSet.setAccountCurrencyName(matcher.group(10));
                    incomeDataSet.setAccountName(accountName);
                    incomeDataSet.setCategoryName(comment);
                    incomeDataSet.setComment(comment);
                    return result;
                }),
                // Incoming payment through SBP
                new MessagePattern("(МТС\\sБанк\\s)?Поступление\\s([\\d\\s]+\\.*\\d*)\\s?([^\\s\\.]{1,3})\\.?\\s(.*)\\sчерез\\sСБП.*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // The amount here uses a dot as the decimal separator. Group 3 is a short
                    // token of up to three non-space, non-dot characters after the amount, and it
                    // is used as the account. Group 4 is the text before " через СБП".
                    long sum = parseDecimal(matcher.group(2));
                    if (sum == 0) return null;
                    ParseResult result = new ParseResult();
                    String account = withPrefix(matcher.group(3));
                    // The source account name is the account followed by the sender text. No
                    // currency is set on either record.
                    String accountName = account + " " + matcher.group(4);
                    OperationDataHolder operationDataHolder = result.addDataSet();
                    TransactionNotification dataSet = operationDataHolder.getOrCreate(TransactionNotification.class);
                    dataSet.setDate(message.getReceivedAt().getTime());
                    dataSet.setAmount(sum);
                    dataSet.setToAccountName(account);
                    dataSet.setAccountName(accountName);
                    IncomeNotification incomeDataSet = operationDataHolder.getOrCreate(IncomeNotification.class);
                    incomeDataSet.setDate(message.getReceivedAt().getTime());
                    incomeDataSet.setAmount(sum);
                    incomeDataSet.setAccountName(account);
                    incomeDataSet.setCategoryName(accountName);
                    return result;
                }),
                // Successful transfer from an account to a recipient
                new MessagePattern("(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\sУспешный\\sперевод\\s([\\d\\s]+,*\\d*)\\s(\\S{3})\\.\\sсо\\sсчета\\s(\\d{4})\\s.*\\sПолучатель:\\s(.*\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), matcher -> {
                    // This rule's text carries a full date with a four-digit year, so no year is
                    // added.
                    long sum = parseDecimal(matcher.group(2));
                    if (sum == 0) return null;
                    long date = parseDate("dd.MM.yyyy", matcher.group(1));
                    ParseResult result = new ParseResult();
                    OperationDataHolder operationDataHolder = result.addDataSet();
                    ExpenseNotification expenseDataSet = operationDataHolder.getOrCreate(ExpenseNotification.class);
                    expenseDataSet.setDate(date);
                    expenseDataSet.setAmount(sum);
                    // Group 4 holds only four digits, so "*" is prepended to give the same "*1234"
                    // form the card rules pass to withPrefix.
                    expenseDataSet.setAccountName(withPrefix("*" + matcher.group(4)));
                    // Group 5 is greedy up to the last non-space character, so the recipient runs
                    // to the end of the message. It serves as the expense category and as the
                    // transfer's destination.
                    expenseDataSet.setCategoryName(matcher.group(5));
                    expenseDataSet.setComment(matcher.group(5));
                    TransactionNotification transactionDataSet = operationDataHolder.getOrCreate(TransactionNotification.class);
                    transactionDataSet.setDate(date);
                    transactionDataSet.setAmount(sum);
                    transactionDataSet.setAccountName(withPrefix("*" + matcher.group(4)));
                    transactionDataSet.setToAccountName(matcher.group(5));
                    transactionDataSet.setComment(matcher.group(5));
                    return result;
                }),
                // Transfer from a card
                new MessagePattern("Перевод\\sс\\s(\\*\\d+);\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.\\sОстаток\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Groups 3 and 4 take either a word of up to three characters or a single
                    // non-space symbol, for the amount currency and the balance ("Остаток")
                    // currency.
                    long sum = parseDecimal(matcher.group(2));
                    if (sum == 0) return null;
                    ParseResult result = new ParseResult();
                    OperationDataHolder operationDataHolder = result.addDataSet();
                    ExpenseNotification expenseDataSet = operationDataHolder.getOrCreate(ExpenseNotification.class);
                    expenseDataSet.setDate(message.getReceivedAt().getTime());
                    expenseDataSet.setAmount(sum);
                    expenseDataSet.setAccountName(withPrefix(matcher.group(1)));
                    expenseDataSet.setCurrencyName(matcher.group(3));
                    expenseDataSet.setAccountCurrencyName(matcher.group(4));
                    // On this transfer only the source card is set, with no destination.
                    TransactionNotification dataSet = operationDataHolder.getOrCreate(TransactionNotification.class);
                    dataSet.setDate(message.getReceivedAt().getTime());
                    dataSet.setAmount(sum);
                    dataSet.setAccountName(withPrefix(matcher.group(1)));
                    dataSet.setCurrencyName(matcher.group(3));
                    dataSet.setAccountCurrencyName(matcher.group(4));
                    return result;
                }),
                // Top-up of the MTS Dengi account
                new MessagePattern("Уважаемый\\sабонент!\\sВы\\sоплатили\\sуслугу\\sПополнение\\sсчета\\sна\\sсумму\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(МТС\\sДеньги).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // The only record is a transfer. Its destination is "МТС Деньги" followed by
                    // the currency, e.g. "МТС Деньги RUB", and no source account is set.
                    long sum = parseDecimal(matcher.group(1));
                    if (sum == 0) return null;
                    ParseResult result = new ParseResult();
                    OperationDataHolder operationDataHolder = result.addDataSet();
                    TransactionNotification dataSet = operationDataHolder.getOrCreate(TransactionNotification.class);
                    dataSet.setDate(message.getReceivedAt().getTime());
                    dataSet.setAmount(sum);
                    dataSet.setToAccountName(matcher.group(3) + " " + matcher.group(2));
                    return result;
                })
        };
    }
}
