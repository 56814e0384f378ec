/*
 * Turns bank notification text into structured notification records by pairing each recognised
 * message template with a handler. The constructor registers one sender string and an app package
 * identifier with AbstractTransactionParser. createRules supplies an array of MessagePattern
 * entries; each entry holds a regular expression, the flattenNewlinesToSpaces option, and a lambda
 * that takes the regex matcher and the source message. Every handler reads capture groups and
 * returns null when parseAmount yields zero; otherwise it fills a new ParseResult whose data set
 * holds an ExpenseNotification, an IncomeNotification, a TransactionNotification or a pair of
 * them. Every record takes its date from the message's received time rather than from the date in
 * the text, and every captured card mask passes through withPrefix before it becomes an account
 * name.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Парсер уведомлений РНКБ (RNCB).
 */
public class RncbParser extends AbstractTransactionParser {

    /**
     * The sender string, used both as the SMS address handed to the superclass and as the parser's
     * name.
     */
    private static final String SMS_ADDRESS = "RNCB";

    /**
     * Создаёт парсер с настройками (адрес отправителя СМС, package приложения).
     */
    public RncbParser() {
        // Passing SMS_ADDRESS to both super and setNames keeps the matched sender and the reported
        // name identical, so changing one of these calls without the other would make them differ.
        super(SMS_ADDRESS);
        setNames(SMS_ADDRESS);
        setCategories("com.bifit.rncbbeta");
    }

    /**
     * Builds the whole rule set: Latin transliterated templates built on the words karta:, summa:
     * and balans:, and Cyrillic templates. Several operations (purchase, service payment, cash
     * withdrawal, refill, card-to-card credit, transfer) appear in both styles, and their handlers
     * map the captured groups onto the same fields even where the group numbers differ. Every
     * handler repeats the same steps: guard on the amount, open a data set, fill the records.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Pokupka, karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. <подсказка авторизации> <дата>
                new MessagePattern(
                        "Pokupka,\\skarta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\.\\s(.*)\\s\\d{1,2}-\\d{1,2}-\\d{1,2}.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // In the Latin purchase template, group 1 is the four-digit card mask,
                            // 2 the amount, 3 the operation currency, 4 the account currency after
                            // balans:, and 5 the merchant text; the balance figure is matched but
                            // not captured. For 'Pokupka, karta: 1234 summa: 150.00 RUB balans:
                            // 900.00 RUB. SHOP CITY' followed by a d-d-d date, group 2 is '150.00'
                            // and group 5 is 'SHOP CITY'. The greedy (.*) gives back characters
                            // only as far as the last space that precedes a date-shaped token.
                            long amount = parseAmount(matcher.group(2));
                            // A zero amount ends the handler with null, so no ParseResult and no
                            // record come from such a message; every handler in this array opens
                            // with the same guard.
                            if (amount == 0) {
                                return null;
                            }
                            // The merchant text is stored as both the category name and the
                            // comment of the expense.
                            String authorization = matcher.group(5);
                            ParseResult result = new ParseResult();
                            // addDataSet opens a data set in the fresh result, and getOrCreate
                            // returns the ExpenseNotification of that set, which the setters below
                            // fill.
                            ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            // The timestamp is the message's received time; the date printed at
                            // the end of the text only anchors the regex and is never parsed.
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            // Operation currency (group 3) and account currency (group 4) are
                            // stored separately, so a purchase in one currency on an account in
                            // another keeps both codes.
                            expenseNotification.setCurrencyName(matcher.group(3));
                            expenseNotification.setAccountCurrencyName(matcher.group(4));
                            expenseNotification.setAccountName(withPrefix(matcher.group(1)));
                            expenseNotification.setCategoryName(authorization);
                            expenseNotification.setComment(authorization);
                            return result;
                        }
                ),
                // Покупка на сумму <сумма> <валюта>. по карте *<маска> <дата>. <подсказка авторизации>. Баланс <баланс> <валюта>. ...
                new MessagePattern(
                        "Покупка\\sна\\sсумму\\s(\\d+\\.*\\d*)\\s(\\w{3}|\\S{1,3})\\.?\\sпо\\sкарте\\s(\\*\\d{4})\\s[\\d\\-:\\s]+\\.\\s+(.*\\S)\\s*\\.\\sБаланс\\s\\d+\\.*\\d*\\s(\\w{3}|\\S{1,3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // In the Cyrillic purchase template, group 1 is the amount, 2 the
                            // currency, 3 the card mask with its leading asterisk, 4 the merchant
                            // text and 5 the account currency. The alternation \w{3}|\S{1,3} also
                            // accepts one to three non-space symbols, for example a Cyrillic
                            // abbreviation, and the optional dot lets the currency be followed
                            // directly by a space. Group 4 must end on a non-space character, so
                            // spaces before ' . Баланс' are left out of the merchant name.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            // As in the Latin purchase, the merchant text becomes both the
                            // category and the comment.
                            String authorization = matcher.group(4);
                            ParseResult result = new ParseResult();
                            ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(2));
                            expenseNotification.setAccountCurrencyName(matcher.group(5));
                            // Here the string given to withPrefix still carries its asterisk, for
                            // example '*1234', whereas the Latin purchase passes the four digits
                            // alone.
                            expenseNotification.setAccountName(withPrefix(matcher.group(3)));
                            expenseNotification.setCategoryName(authorization);
                            expenseNotification.setComment(authorization);
                            return result;
                        }
                ),
                // Oplata uslug karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. <подсказка авторизации> <дата>
                new MessagePattern(
                        "Oplata\\suslug\\skarta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\.\\s(.*)\\s\\d{1,2}-\\d{1,2}-\\d{1,2}.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // The Latin service-payment template has the same group layout as the
                            // Latin purchase, but this handler ignores group 5, so the expense
                            // gets no category and no comment.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(3));
                            expenseNotification.setAccountCurrencyName(matcher.group(4));
                            expenseNotification.setAccountName(withPrefix(matcher.group(1)));
                            return result;
                        }
                ),
                // Оплата услуг на <сумма> <валюта>. с карты *<маска> в <дата>. Баланс <баланс> <валюта>. ...
                new MessagePattern(
                        "Оплата\\sуслуг\\sна\\s([\\d\\s]+\\.*\\d*)\\s([^.]{1,3})\\.?\\sс\\sкарты\\s\\*(\\d+)\\sв\\s[-\\d\\d:\\s]+\\.\\s[Бб]аланс\\s[\\d\\s]+\\.*\\d*\\s([^.]{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // Group 1 is [\d\s]+\.*\d*, so an amount written with space
                            // separators, such as '1 250.00', is captured with its spaces and
                            // handed unchanged to parseAmount. Group 2 is up to three characters
                            // other than a dot, and group 3 is the card digits of any length,
                            // without the asterisk, because the asterisk sits outside the group.
                            // Group 4 is the account currency, and [Бб] accepts the balance word
                            // in either case.
                            long amount  = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            // The template captures no merchant, so only amount, currencies and
                            // account are set.
                            ParseResult result = new ParseResult();
                            ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(2));
                            expenseNotification.setAccountCurrencyName(matcher.group(4));
                            expenseNotification.setAccountName(withPrefix(matcher.group(3)));
                            return result;
                        }
                ),
                // Vydacha nalichnykh karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. <подсказка авторизации> <дата>
                new MessagePattern(
                        "Vydacha\\snalichnykh\\skarta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\.\\s(.*)\\s\\d{1,2}-\\d{1,2}-\\d{1,2}.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // The Latin cash-withdrawal template has the same group layout as the
                            // Latin purchase. Its result is a TransactionNotification rather than
                            // an expense, and it moves the amount from the card to a separate cash
                            // account.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            // The prefixed mask is computed once because it names both ends of the
                            // transfer.
                            String maskedAccount = withPrefix(matcher.group(1));
                            ParseResult result = new ParseResult();
                            TransactionNotification transactionNotification = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(3));
                            transactionNotification.setAccountCurrencyName(matcher.group(4));
                            transactionNotification.setAccountName(maskedAccount);
                            // The destination is the card's own name plus ' WITHDRAW': if
                            // withPrefix yields N, the transfer runs from N to 'N WITHDRAW'.
                            // Without the suffix, the source and destination names would be equal.
                            transactionNotification.setToAccountName(maskedAccount + " WITHDRAW");
                            // Group 5, the text between the balance and the date, is kept as the
                            // comment.
                            transactionNotification.setComment(matcher.group(5));
                            return result;
                        }
                ),
                // Снятие наличных <сумма> <валюта>. с карты *<маска> <дата>. <адрес>. Баланс <баланс> <валюта>. ...
                new MessagePattern(
                        "Снятие\\sналичных\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\sс\\sкарты\\s(\\*\\d{4})\\s[\\d\\-\\s:]+\\.\\s(.*)\\.\\sБаланс\\s\\d+\\.*\\d*\\s(\\S{1,3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // In the Cyrillic withdrawal template, group 1 is the amount and group
                            // 2 the currency of up to three non-space symbols, which must be
                            // followed by a dot. Group 3 is the mask with its asterisk, group 4
                            // the text between the date and '. Баланс', and group 5 the account
                            // currency. Group 4 is greedy, so it reaches the last '. Баланс' that
                            // is followed by a number, a currency and a dot.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(3));
                            ParseResult result = new ParseResult();
                            TransactionNotification transactionNotification = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(2));
                            transactionNotification.setAccountCurrencyName(matcher.group(5));
                            transactionNotification.setAccountName(maskedAccount);
                            // Uses the same ' WITHDRAW' suffix as the Latin withdrawal handler,
                            // with the starred mask as the base name.
                            transactionNotification.setToAccountName(maskedAccount + " WITHDRAW");
                            transactionNotification.setComment(matcher.group(4));
                            return result;
                        }
                ),
                // Пополнение карты *<маска> на сумму <сумма> <валюта>. в <дата>. <адрес>. Баланс <баланс> <валюта>. ...
                new MessagePattern(
                        "Пополнение\\sкарты\\s(\\*\\d+)\\sна\\sсумму\\s([\\d\\s]+\\.*\\d*)\\s([^.\\s]{1,3})\\.\\sв\\s[\\d\\-:\\s]+\\.\\s(.*)\\.\\sБаланс\\s\\d+\\.*\\d*\\s(\\S{1,3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // In the Cyrillic refill template, group 1 is the mask with its
                            // asterisk and any number of digits, and group 2 an amount that may
                            // contain spaces. Group 3 is a currency of one to three characters
                            // that are neither dots nor spaces, group 4 the text after the date,
                            // and group 5 the account currency.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(1));
                            ParseResult result = new ParseResult();
                            TransactionNotification transactionNotification = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(3));
                            transactionNotification.setAccountCurrencyName(matcher.group(5));
                            // The direction is the reverse of a withdrawal: the card is the
                            // destination, and the source is the card's name plus ' REFILL', so
                            // with prefixed name N the money moves from 'N REFILL' into N.
                            transactionNotification.setToAccountName(maskedAccount);
                            transactionNotification.setAccountName(maskedAccount + " REFILL");
                            // The text after the date, up to the balance sentence, is stored as
                            // the comment.
                            transactionNotification.setComment(matcher.group(4));
                            return result;
                        }
                ),
                // Drugie zachisleniya, karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. <код авторизации> <дата>
                new MessagePattern(
                        "Drugie\\szachisleniya,\\skarta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\.\\s(.*)\\s\\d{1,2}-\\d{1,2}-\\d{1,2}.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // The Latin other-credit template has the same layout as the Latin
                            // purchase. The handler yields a single IncomeNotification on the
                            // card, with group 5 as its comment and no category.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String authCode = matcher.group(5);
                            ParseResult result = new ParseResult();
                            IncomeNotification incomeNotification = result.addDataSet().getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            incomeNotification.setAmount(amount);
                            incomeNotification.setCurrencyName(matcher.group(3));
                            incomeNotification.setAccountCurrencyName(matcher.group(4));
                            incomeNotification.setAccountName(withPrefix(matcher.group(1)));
                            incomeNotification.setComment(authCode);
                            return result;
                        }
                ),
                // Popolnenie cherez depozitor karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. <код авторизации> <дата>
                new MessagePattern(
                        "Popolnenie\\scherez\\sdepozitor\\skarta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\.\\s(.*)\\s\\d{1,2}-\\d{1,2}-\\d{1,2}.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // The Latin deposit-machine refill uses the same ' REFILL' naming as
                            // the Cyrillic refill, but its mask is the four digits without an
                            // asterisk.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(1));
                            ParseResult result = new ParseResult();
                            TransactionNotification transactionNotification = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(3));
                            transactionNotification.setAccountCurrencyName(matcher.group(4));
                            transactionNotification.setToAccountName(maskedAccount);
                            transactionNotification.setAccountName(maskedAccount + " REFILL");
                            transactionNotification.setComment(matcher.group(5));
                            return result;
                        }
                ),
                // Beznalichnyy perevod karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. <код авторизации> <дата>
                new MessagePattern(
                        "Beznalichnyy\\sperevod\\skarta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // The Latin non-cash transfer template captures no counterparty: after
                            // the account currency and its dot, the rest of the text is matched by
                            // .* and discarded. The handler therefore records the amount twice, as
                            // an expense and as a transaction out of the card.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // Both records are taken from this one holder, so they share a single
                            // data set rather than occupying two.
                            OperationDataHolder holder = result.addDataSet();
                            ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(3));
                            expenseNotification.setAccountCurrencyName(matcher.group(4));
                            expenseNotification.setAccountName(withPrefix(matcher.group(1)));

                            // The transaction repeats every field of the expense; no destination
                            // account is set because the text names none.
                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(3));
                            transactionNotification.setAccountCurrencyName(matcher.group(4));
                            transactionNotification.setAccountName(withPrefix(matcher.group(1)));
                            return result;
                        }
                ),
                // Перевод <сумма> <валюта>. с карты *<маска> в <дата>. Баланс <баланс> <валюта>. ...
                new MessagePattern(
                        "Перевод\\s([\\d\\s]+\\.*\\d*)\\s([^.]{1,3})\\.?\\sс\\sкарты\\s\\*(\\d+)\\sв\\s[-\\d\\d:\\s]+\\.\\s+[Бб]аланс\\s[\\d\\s]+\\.*\\d*\\s([^.]{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // The Cyrillic transfer template matches the same shapes as the
                            // Cyrillic service payment: an amount that may contain spaces, card
                            // digits without the asterisk, and [Бб]. Here \.\s+ also allows
                            // several spaces before the balance word. The handler builds the same
                            // expense-plus-transaction pair as the Latin transfer.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(2));
                            expenseNotification.setAccountCurrencyName(matcher.group(4));
                            expenseNotification.setAccountName(withPrefix(matcher.group(3)));

                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(2));
                            transactionNotification.setAccountCurrencyName(matcher.group(4));
                            transactionNotification.setAccountName(withPrefix(matcher.group(3)));
                            return result;
                        }
                ),
                // SBP. Perevedeno <сумма><валюта>, komissiya <комиссия><валюта> <получатель>
                new MessagePattern(
                        "SBP\\.\\sPerevedeno\\s([\\d\\s]+\\.*\\d*)(\\w{3}),\\skomissiya\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s([\\w\\s']+)",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // In the fast-payment template, group 1 is the transferred amount, and
                            // group 2 its three-letter currency written directly after the number
                            // with no space. Group 3 is the commission, group 4 its currency, and
                            // group 5 a recipient made of word characters, spaces and apostrophes.
                            // For 'SBP. Perevedeno 500.00RUB, komissiya 5.00RUB RECIPIENT NAME'
                            // the groups are '500.00', 'RUB', '5.00', 'RUB' and 'RECIPIENT NAME'.
                            // No currency fields are set on the records.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // The text has no card mask, so the account name is built by passing
                            // group 2, the currency code, to withPrefix; all records of this
                            // message share that name.
                            String accountName = withPrefix(matcher.group(2));
                            OperationDataHolder holder = result.addDataSet();

                            ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            // The recipient text serves as the expense category and comment, and
                            // as the transaction's destination and comment.
                            expenseNotification.setCategoryName(matcher.group(5));
                            expenseNotification.setComment(matcher.group(5));
                            expenseNotification.setAccountName(accountName);

                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setToAccountName(matcher.group(5));
                            transactionNotification.setComment(matcher.group(5));
                            transactionNotification.setAccountName(accountName);

                            // The commission is parsed only after the main records are filled, and
                            // a second data set with its own ExpenseNotification is opened only
                            // when the commission is positive. In the example above, '5.00' adds
                            // an expense on the same account with category withPrefix('Комиссия')
                            // and comment 'Комиссия'; a zero commission adds nothing.
                            long commission = parseAmount(matcher.group(3));
                            if (commission > 0) {
                                // Reassigning the local variable leaves the first expense object
                                // untouched; the setters below affect only the commission record.
                                expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                                expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                                expenseNotification.setAmount(commission);
                                expenseNotification.setCategoryName(withPrefix("Комиссия"));
                                expenseNotification.setComment("Комиссия");
                                expenseNotification.setAccountName(accountName);
                            }
                            return result;
                        }
                ),
                // Sotsialnoe zachislenie karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. Sotsialnaya vyplata <дата>
                new MessagePattern(
                        "Sotsialnoe\\szachislenie\\skarta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\.\\s(Sotsialnaya vyplata).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // Group 5 can only be the literal phrase 'Sotsialnaya vyplata', so the
                            // category and the comment always equal that phrase. The variable
                            // holds an IncomeNotification, and the handler yields one income on
                            // the card.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String organization = matcher.group(5);
                            ParseResult result = new ParseResult();
                            IncomeNotification expenseNotification = result.addDataSet().getOrCreate(IncomeNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(3));
                            expenseNotification.setAccountCurrencyName(matcher.group(4));
                            expenseNotification.setAccountName(withPrefix(matcher.group(1)));
                            expenseNotification.setCategoryName(organization);
                            expenseNotification.setComment(organization);
                            return result;
                        }
                ),
                // Zachislenie po perevodu s karty na kartu  karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. <адрес> <дата>
                new MessagePattern(
                        "Zachislenie\\spo\\sperevodu\\ss\\skarty\\sna\\skartu\\s+karta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // In the Latin card-to-card credit template, \s+ before karta: also
                            // accepts the double space shown in the template comment, and
                            // everything after the account currency is discarded. The handler
                            // writes an income on the card and a transaction into it.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(1));
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            IncomeNotification incomeNotification = holder.getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            incomeNotification.setAmount(amount);
                            incomeNotification.setCurrencyName(matcher.group(3));
                            incomeNotification.setAccountCurrencyName(matcher.group(4));
                            incomeNotification.setAccountName(maskedAccount);

                            // The transaction fills only the destination, the reverse of the
                            // outgoing transfer rules, which fill only the source.
                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(3));
                            transactionNotification.setAccountCurrencyName(matcher.group(4));
                            transactionNotification.setToAccountName(maskedAccount);
                            return result;
                        }
                ),
                // Зачисление <сумма> <валюта>. по переводу с карты на карту в <дата>. Карта *<маска>. ... Баланс <баланс> <валюта>. ...
                new MessagePattern(
                        "Зачисление\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\sпо\\sпереводу\\sс\\sкарты\\sна\\sкарту\\sв[\\d:\\s-]+\\.\\sКарта\\s\\*(\\d{4})\\.\\s.*\\sБаланс\\s\\d+\\.*\\d*\\s(\\S{1,3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // In the Cyrillic card-to-card credit template, group 1 is the amount
                            // and group 2 a currency that must be followed by a dot. Group 3 is
                            // the four digits after 'Карта *', without the asterisk, and group 4
                            // the account currency. The .* between the mask and the balance
                            // swallows whatever text appears there.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(3));
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            IncomeNotification incomeNotification = holder.getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            incomeNotification.setAmount(amount);
                            incomeNotification.setCurrencyName(matcher.group(2));
                            incomeNotification.setAccountCurrencyName(matcher.group(4));
                            incomeNotification.setAccountName(maskedAccount);

                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(2));
                            transactionNotification.setAccountCurrencyName(matcher.group(4));
                            transactionNotification.setToAccountName(maskedAccount);
                            return result;
                        }
                ),
                // ...Spisanie po perevodu s karty na kartu <получатель> karta: <маска> summa: <сумма> <валюта> balans: <баланс> <валюта>. ...
                new MessagePattern(
                        ".*Spisanie\\spo\\sperevodu\\ss\\skarty\\sna\\skartu\\s+(.*)\\s+karta:\\s(\\d{4})\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // The template starts with .*, so any text may precede the operation
                            // name. Group 1 is the text between 'kartu' and 'karta:'. Because \s+
                            // is required on both sides of it, an empty group 1 still needs at
                            // least two whitespace characters between those words. Groups 2 to 5
                            // are the mask, amount, currency and account currency.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(2));
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(4));
                            expenseNotification.setAccountCurrencyName(matcher.group(5));
                            expenseNotification.setAccountName(maskedAccount);

                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(4));
                            transactionNotification.setAccountCurrencyName(matcher.group(5));
                            transactionNotification.setAccountName(maskedAccount);

                            // The text from group 1 is applied only when it is non-empty. It then
                            // becomes the expense category and comment and the transaction's
                            // destination and comment. Both objects are fetched again by class
                            // from the same holder before these setters run. With an empty group 1
                            // the transaction keeps no destination.
                            String authorization = matcher.group(1);
                            if(authorization != null && !authorization.isEmpty()) {
                                expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                                expenseNotification.setCategoryName(authorization);
                                expenseNotification.setComment(authorization);
                                transactionNotification = holder.getOrCreate(TransactionNotification.class);
                                transactionNotification.setToAccountName(authorization);
                                transactionNotification.setComment(authorization);
                            }
                            return result;
                        }
                ),
                // Schet *<маска> Otpravlen perevod ... summa: <сумма> <валюта> ... <дата> balans: <баланс> <валюта>. ...
                new MessagePattern(
                        "Schet\\s(\\*\\d{4})\\sOtpravlen\\sperevod\\s.*\\ssumma:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s.*[\\d\\-\\s:]+\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // This outgoing account-transfer template has 'summa:' with a colon,
                            // while the template that follows has 'summa' with no colon plus a 'v'
                            // clause; the colon is what tells the two formats apart. Group 1 is
                            // the account mask with its asterisk, 2 the amount, 3 the currency and
                            // 4 the account currency. The counterparty text is matched by .* and
                            // not kept.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(1));
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(3));
                            expenseNotification.setAccountCurrencyName(matcher.group(4));
                            expenseNotification.setAccountName(maskedAccount);

                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(3));
                            transactionNotification.setAccountCurrencyName(matcher.group(4));
                            // As in the other outgoing transfers, only the source account is set
                            // on the transaction.
                            transactionNotification.setAccountName(maskedAccount);
                            return result;
                        }
                ),
                // Schet *<маска> Otpravlen perevod ... summa <сумма> <валюта> ... v <получатель> <дата> balans: <баланс> <валюта>. ...
                new MessagePattern(
                        "Schet\\s(\\*\\d{4})\\sOtpravlen\\sperevod\\s.*\\ssumma\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s.*\\s(v\\s.*)\\s\\d{1,2}-[\\d\\-\\s:]+\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // Group 4 takes everything from 'v ' up to the space before a date
                            // that starts with one or two digits and a hyphen, the leading 'v '
                            // included. It becomes the comment of both records, while group 5 is
                            // the account currency.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(1));
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(matcher.group(3));
                            expenseNotification.setAccountCurrencyName(matcher.group(5));
                            expenseNotification.setAccountName(maskedAccount);
                            expenseNotification.setComment(matcher.group(4));

                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(3));
                            transactionNotification.setAccountCurrencyName(matcher.group(5));
                            transactionNotification.setAccountName(maskedAccount);
                            transactionNotification.setComment(matcher.group(4));
                            return result;
                        }
                ),
                // Schet *<маска> Zachislen perevod ... summa: <сумма> <валюта> ot <отправитель> tel ... <дата> balans: <баланс> <валюта>. ...
                new MessagePattern(
                        "Schet\\s(\\*\\d{4})\\sZachislen\\sperevod\\s.*\\ssumma:?\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sot\\s(.*)\\stel\\s.*[\\d\\-\\s:]+\\sbalans:\\s\\d+\\.*\\d*\\s(\\w{3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notificationMessage) -> {
                            // The pattern summa:? makes the colon optional, so both spellings of
                            // the incoming-transfer message match. Group 4 is the sender text
                            // between 'ot ' and ' tel '; being greedy, it ends at the last ' tel '
                            // that the rest of the pattern can still follow. Group 5 is the
                            // account currency.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String maskedAccount = withPrefix(matcher.group(1));
                            String organization = matcher.group(4);
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            IncomeNotification incomeNotification = holder.getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            incomeNotification.setAmount(amount);
                            incomeNotification.setCurrencyName(matcher.group(3));
                            incomeNotification.setAccountCurrencyName(matcher.group(5));
                            incomeNotification.setAccountName(maskedAccount);
                            // The sender is joined to the card name with one space: card name N
                            // and sender 'SENDER' give 'N SENDER'. That string is both the income
                            // category and the transaction's source account, so each sender
                            // becomes a separate source for a given card.
                            incomeNotification.setCategoryName(maskedAccount + " " + organization);
                            incomeNotification.setComment(organization);

                            TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(notificationMessage.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(matcher.group(3));
                            transactionNotification.setAccountCurrencyName(matcher.group(5));
                            // The card is the destination of the transaction, matching the income
                            // recorded on it above.
                            transactionNotification.setToAccountName(maskedAccount);
                            transactionNotification.setAccountName(maskedAccount + " " + organization);
                            transactionNotification.setComment(organization);
                            return result;
                        }
                )
        };
    }
}
