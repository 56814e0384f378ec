/*
 * Turns bank SMS text into notification records by handing AbstractTransactionParser an array of
 * MessagePattern rules, after the constructor has set the parser's identifier, category and name.
 * Each rule pairs a regular expression with a lambda that receives the match m and the message
 * sms. The lambda reads amount, currencies and card or recipient from fixed capture groups, dates
 * every record with the message's received time, and fills one data set of a new ParseResult.
 * Income rules pair an IncomeNotification with a TransactionNotification whose destination is the
 * card. Expense rules fill an ExpenseNotification, some adding a TransactionNotification from the
 * same data set, and every rule returns null when the parsed amount is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class OtkritieNotificationParser extends AbstractTransactionParser {

    /**
     * Sets the identifier, the category string and the name list that the base parser is
     * configured with.
     */
    public OtkritieNotificationParser() {
        super("OTKRITIE");
        setCategories("com.openbank");
        setNames("OTKRITIE");
    }

    /**
     * The array keeps the order written here, and several patterns share the optional leading bank
     * word and the trailing balance clause; how the base class walks the array decides which rule
     * wins on overlap.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("(Открытие\\s)?На\\sкарту\\s(\\*\\d{4})\\sзачислено\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.\\s([Д|д]оступно|[Бб]аланс)\\s[\\d\\s]+\\.*\\d*\\s+(\\w{1,3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {
                    // Group 3 is the credited amount: digits that may be split by spaces, with an
                    // optional fractional part. The balance figure after it is matched but not
                    // captured, so only the operation amount is stored, and a zero amount makes
                    // the rule yield no result.
                    long balanced = parseDecimal(m.group(3));
                    if (balanced == 0)
                        return null;

                    // Each rule builds a fresh ParseResult with a single data set that holds every
                    // record for the message.
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataHolder = result.addDataSet();

                    // Group 2 is the card mask, an asterisk plus four digits such as *1234, and it
                    // goes through withPrefix before becoming the account name.
                    String card = withPrefix(m.group(2));

                    IncomeNotification income = dataHolder.getOrCreate(IncomeNotification.class);
                    // Group 4 is the operation currency and group 6 is the currency after the
                    // balance figure, stored as the account currency. The |\S alternative lets one
                    // non-space symbol count as a currency when it is not a word character.
                    income.setDate(sms.getReceivedAt().getTime());
                    income.setAmount(balanced);
                    income.setCurrencyName(m.group(4));
                    income.setAccountCurrencyName(m.group(6));
                    income.setAccountName(card);

                    // Taken from the same data set as the income; the card goes into the
                    // destination field because the money arrives there.
                    TransactionNotification transaction = dataHolder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(sms.getReceivedAt().getTime());
                    transaction.setAmount(balanced);
                    transaction.setCurrencyName(m.group(4));
                    transaction.setAccountCurrencyName(m.group(6));
                    transaction.setToAccountName(card);

                    return result;
                }),
                new MessagePattern("[Пп]еревод\\s([\\d\\s]+\\.*\\d*)\\s([^\\s\\.]{1,3})\\.\\s[Кк]арта\\s(\\*\\d{4})\\.\\s([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s([^\\s\\.]{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {
                    // This rule reads the amount with parseAmount, not parseDecimal. Group 1 is
                    // the amount, group 2 a currency of up to three characters that are neither
                    // space nor dot, and the uncaptured balance may carry a leading minus.
                    long amount = parseAmount(m.group(1));
                    if (amount == 0)
                        return null;

                    ParseResult result = new ParseResult();
                    OperationDataHolder dataHolder = result.addDataSet();

                    // Group 3 holds the card mask in this layout.
                    String card = withPrefix(m.group(3));

                    ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(sms.getReceivedAt().getTime());
                    expenseNotification.setAmount(amount);
                    expenseNotification.setCurrencyName(m.group(2));
                    expenseNotification.setAccountCurrencyName(m.group(5));
                    expenseNotification.setAccountName(card);

                    // Here the card is the source account of the transaction, unlike the income
                    // rules, which set it as the destination.
                    TransactionNotification transaction = dataHolder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(sms.getReceivedAt().getTime());
                    transaction.setAmount(amount);
                    transaction.setCurrencyName(m.group(2));
                    transaction.setAccountCurrencyName(m.group(5));
                    transaction.setAccountName(card);

                    return result;
                }),
                new MessagePattern("(Открытие\\s)?Зачислено\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.\\s" +
                        "Карта\\s(\\*\\d{4})\\.\\s([Д|д]оступно|[Бб]аланс)\\s[\\d\\s]+\\.*\\d*\\s+(\\w{1,3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {

                    // Same fields as the first rule but with the amount before the card: group 2
                    // amount, 3 currency, 4 card, 6 account currency.
                    long amount = parseDecimal(m.group(2));
                    if (amount == 0)
                        return null;

                    ParseResult result = new ParseResult();
                    OperationDataHolder dataHolder = result.addDataSet();

                    String card = withPrefix(m.group(4));

                    IncomeNotification income = dataHolder.getOrCreate(IncomeNotification.class);
                    income.setDate(sms.getReceivedAt().getTime());
                    income.setAmount(amount);
                    income.setCurrencyName(m.group(3));
                    income.setAccountCurrencyName(m.group(6));
                    income.setAccountName(card);

                    TransactionNotification transaction = dataHolder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(sms.getReceivedAt().getTime());
                    transaction.setAmount(amount);
                    transaction.setCurrencyName(m.group(3));
                    transaction.setAccountCurrencyName(m.group(6));
                    transaction.setToAccountName(card);

                    return result;
                }),
                new MessagePattern("(Открытие\\s)?[Пп]лат[её]ж\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.?(\\s\\(с\\sучётом\\sвозврата\\))?\\sв\\s(.*)\\." +
                        "\\sКарта\\s(\\*\\d{4})\\.\\s([Д|д]оступно|[Бб]аланс)\\s[\\d\\s]+\\.*\\d*\\s([\\wр]{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {

                    // Group 4 optionally matches a parenthesised note after the amount and is not
                    // used. Group 5, the greedy merchant text up to the dot before the card
                    // clause, serves as both comment and category.
                    long amount = parseDecimal(m.group(2));
                    if (amount == 0)
                        return null;

                    // Only an expense is produced here; no TransactionNotification is added.
                    ParseResult result = new ParseResult();

                    String card = withPrefix(m.group(6));

                    ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(sms.getReceivedAt().getTime());
                    expenseNotification.setAmount(amount);
                    expenseNotification.setCurrencyName(m.group(3));
                    // Group 8 adds the Cyrillic letter р to \w explicitly, since by default Java's
                    // \w covers only ASCII word characters.
                    expenseNotification.setAccountCurrencyName(m.group(8));
                    expenseNotification.setAccountName(card);
                    expenseNotification.setComment(m.group(5));
                    expenseNotification.setCategoryName(m.group(5));

                    return result;
                }),
                new MessagePattern("(Открытие\\s)?Вы\\sзаплатили\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\.\\sв\\s(.*)\\sкартой\\s(\\*\\d{4})\\.\\s" +
                        "([Д|д]оступно|[Бб]аланс)\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {

                    // Groups 3 and 7 take exactly three word characters or a single non-space
                    // symbol. Group 4 is the merchant, used as category and comment, and group 5
                    // is the card.
                    long amount = parseDecimal(m.group(2));
                    if (amount == 0)
                        return null;

                    ParseResult result = new ParseResult();

                    ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(sms.getReceivedAt().getTime());
                    expenseNotification.setAmount(amount);
                    expenseNotification.setCurrencyName(m.group(3));
                    expenseNotification.setAccountCurrencyName(m.group(7));
                    expenseNotification.setAccountName(withPrefix(m.group(5)));
                    expenseNotification.setCategoryName(m.group(4));
                    expenseNotification.setComment(m.group(4));

                    return result;
                }),
                new MessagePattern("(Открытие\\s)?Перевод\\s\\S+\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\.\\s" +
                        "в\\s.*\\sотправлен\\.\\sПолучатель\\s(.*)\\." +
                        "\\sСчет\\sсписания\\s(\\*\\d{4})\\." +
                        "\\s([Д|д]оступно|[Бб]аланс)\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3})\\..*", MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {

                    // Outgoing transfer: the \S+ token after the first word is skipped and group 2
                    // is the amount. Group 4 is the recipient up to the dot before the
                    // debit-account clause, and group 5 is the debited account mask. A dot must
                    // follow the trailing currency group for the message to match.
                    long amount = parseDecimal(m.group(2));
                    if (amount == 0)
                        return null;

                    ParseResult result = new ParseResult();
                    OperationDataHolder dataHolder = result.addDataSet();

                    ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(sms.getReceivedAt().getTime());
                    expenseNotification.setAmount(amount);
                    expenseNotification.setCurrencyName(m.group(3));
                    expenseNotification.setAccountCurrencyName(m.group(7));
                    expenseNotification.setAccountName(withPrefix(m.group(5)));
                    expenseNotification.setCategoryName(m.group(4));
                    expenseNotification.setComment(m.group(4));

                    // The transaction runs from the debited account to the recipient text, which
                    // is stored as captured, without withPrefix.
                    TransactionNotification transaction = dataHolder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(sms.getReceivedAt().getTime());
                    transaction.setAmount(amount);
                    transaction.setCurrencyName(m.group(3));
                    transaction.setAccountCurrencyName(m.group(7));
                    transaction.setAccountName(withPrefix(m.group(5)));
                    transaction.setToAccountName(m.group(4));
                    transaction.setComment(m.group(4));

                    return result;
                }),
                new MessagePattern("(Открытие\\s)?Операция\\sпо\\sкарте\\s(\\*\\d{4})\\sна\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\." +
                        "\\s([Д|д]оступно|[Бб]аланс)\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {

                    // Card operation without a merchant: group 2 is the card, group 3 the amount,
                    // and groups 4 and 6 the currencies; only an expense is recorded.
                    long amount = parseDecimal(m.group(3));
                    if (amount == 0)
                        return null;

                    ParseResult result = new ParseResult();

                    ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(sms.getReceivedAt().getTime());
                    expenseNotification.setAmount(amount);
                    expenseNotification.setCurrencyName(m.group(4));
                    expenseNotification.setAccountCurrencyName(m.group(6));
                    expenseNotification.setAccountName(withPrefix(m.group(2)));

                    return result;
                }),
                new MessagePattern("(Открытие\\s)?Платеж\\sна\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\.\\s" +
                        "по\\sкарте\\s(\\*\\d{4})\\s" +
                        "в\\sинтернет-банке\\sпринят\\." +
                        "\\s([Д|д]оступно|[Бб]аланс)\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {

                    // Internet-bank payment: group 2 is the amount, 3 the currency, 4 the card and
                    // 6 the account currency; only an expense is recorded.
                    long amount = parseDecimal(m.group(2));
                    if (amount == 0)
                        return null;

                    ParseResult result = new ParseResult();

                    ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(sms.getReceivedAt().getTime());
                    expenseNotification.setAmount(amount);
                    expenseNotification.setCurrencyName(m.group(3));
                    expenseNotification.setAccountCurrencyName(m.group(6));
                    expenseNotification.setAccountName(withPrefix(m.group(4)));

                    return result;
                }),
                new MessagePattern("Отправлен\\sперевод\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.\\sдля\\s(.*)\\." +
                                "\\s([Д|д]оступно|[Бб]аланс)\\s[\\d\\s]+\\.*\\d*\\s+(\\w{1,3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(),
                        (m, sms) -> {
                            // Group 1 is the amount, 2 the currency, 3 the recipient and 5 the
                            // currency after the balance. The message has no card group, and group
                            // 5 feeds both the account currency and the withPrefix account name
                            // below.
                            long amount = parseDecimal(m.group(1));
                            if (amount == 0)
                                return null;

                            ParseResult result = new ParseResult();
                            OperationDataHolder dataHolder = result.addDataSet();

                            ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(sms.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(m.group(2));
                            expenseNotification.setAccountCurrencyName(m.group(5));
                            expenseNotification.setAccountName(withPrefix(m.group(5)));
                            expenseNotification.setCategoryName(m.group(3));
                            expenseNotification.setComment(m.group(3));

                            // Both records come from one data set; the recipient in group 3
                            // becomes the transaction destination and its comment.
                            TransactionNotification transaction = dataHolder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(sms.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(2));
                            transaction.setAccountCurrencyName(m.group(5));
                            transaction.setAccountName(withPrefix(m.group(5)));
                            transaction.setToAccountName(m.group(3));
                            transaction.setComment(m.group(3));

                            return result;
                        })
        };
    }
}
