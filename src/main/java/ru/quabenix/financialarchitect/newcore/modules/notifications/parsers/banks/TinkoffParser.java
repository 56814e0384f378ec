/*
 * Recognises one bank's notification texts and turns each matched text into income, expense or
 * transfer records. The constructor hands the parser's identifier, package-style names and display
 * labels to AbstractTransactionParser, and createRules supplies the MessagePattern rules, each
 * made of a regex, a text normalizer and a handler lambda. A handler reads the match's capture
 * groups and returns null when the parsed amount is zero. Otherwise it builds a ParseResult whose
 * single data set holds one or more notification objects, or returns an OperationBuilder result.
 * The operation date is either the message's receipt time or a date parsed from the text, and
 * handlers keep no state between calls.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationBuilder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;
import ru.quabenix.financialarchitect.util.DateUtils;

/**
 * Declares no fields; its behaviour comes entirely from the values passed in the constructor and
 * from the rule table that createRules builds.
 */
public class TinkoffParser extends AbstractTransactionParser {

    /**
     * The identifier goes to the base constructor first, as Java requires. Only then are the three
     * package-style strings stored through setCategories and the two display labels through
     * setNames.
     */
    public TinkoffParser() {
        super("TINKOFF");
        setCategories("com.idamob.tinkoff.android", "ru.tinkoff.mb.kids", "ru.tinkoff.sme");
        setNames("Tinkoff", "T-Business");
    }

    /**
     * Every rule pairs a regex with a normalizer applied to the message text (removeNewlines,
     * flattenNewlinesToSpaces, flattenNewlinesToDoubleSpaces or a chain of them) and a handler that reads
     * capture groups by index. Group numbers count every opening parenthesis, including optional
     * and alternation groups such as ([Дд]оступно|[Бб]аланс). Adding or removing a group in a
     * regex therefore shifts every index its handler reads.
     */
    @Override
    protected MessagePattern[] createRules() {
        // A fresh array is built on every call, and no handler reads another rule's groups or any
        // shared field. A rule can therefore be inserted, removed or moved without changing the
        // group indices of the others.
        return new MessagePattern[] {
                new MessagePattern(
                        "Возврат\\.\\s(Карта|Счет)\\s(\\*\\d{4}|\\w{3})\\.\\s([\\s\\d\\.]+)\\s(\\w{3})\\.(\\s(\\d{2}\\.\\d{2}\\.\\d{4})?(\\s\\d{2}:\\d{2})?\\.)?\\sДоступно\\s[\\s\\d\\.]+\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (matcher, message) -> {
                            // Refund rule. Groups: 1 card or account word, 2 an asterisk with four
                            // digits or a three-character code, 3 amount, 4 operation currency, 5
                            // the optional date-and-time block with 6 the date and 7 the time
                            // inside it, 8 the currency after the available balance. For "Возврат.
                            // Карта *1234. 500.00 RUB. Доступно 10 000.00 RUB", groups 2, 3, 4 and
                            // 8 are "*1234", "500.00", "RUB" and "RUB".
                            long amount = parseAmount(matcher.group(3));
                            // A zero amount yields null instead of a result, so the handler
                            // produces no record for this text; every handler below applies the
                            // same check before building anything.
                            if (amount == 0) {
                                return null;
                            }
                            // One data set is added to a new ParseResult and the
                            // IncomeNotification is obtained from it; the refund is recorded as
                            // income only.
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            // Groups 6 and 7 capture the date and time written in the text, but
                            // this handler uses the message's receipt time instead.
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(8));
                            // The card or account token from group 2 goes through withPrefix to
                            // form the account name; group 1, the card or account word, is not
                            // read.
                            income.setAccountName(withPrefix(matcher.group(2)));
                            income.setComment("Возврат");
                            return result;
                        }),
                new MessagePattern(
                        "Отмена,\\sкарта\\s(\\*\\d{4})\\.\\s([\\s\\d\\.]+)\\s(\\w{3})\\.(\\s(\\d{2}\\.\\d{2}\\.\\d{4})?(\\s\\d{2}:\\d{2})?\\.)?\\s(.*)\\sДоступно\\s[\\s\\d\\.]+\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (matcher, message) -> {
                            // Card-cancellation rule. Groups: 1 card number with asterisk, 2
                            // amount, 3 currency, 4 optional date block holding 5 the date and 6
                            // the time, 7 the merchant text, 8 the account currency. Group 7 is
                            // greedy, so it extends to the last whitespace before the
                            // available-balance word.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(3));
                            income.setAccountCurrencyName(matcher.group(8));
                            income.setAccountName(withPrefix(matcher.group(1)));
                            // The cancellation is recorded as income under a fixed category word,
                            // and group 7 is appended to that word in the comment so the merchant
                            // stays visible.
                            income.setCategoryName("Отмена");
                            income.setComment("Отмена " + matcher.group(7));
                            return result;
                        }),
                new MessagePattern(
                        "Выполнен\\sрегулярный\\sплатеж\\s\"(.*)\"\\sна\\s([,\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\..*",
                        MessagePattern.removeNewlines(),
                        (matcher, message) -> {
                            // Regular-payment rule for names in straight double quotes. Groups: 1
                            // the quoted name, 2 the amount (digits, commas and spaces, then an
                            // optional dot part), 3 one to three non-space characters after it.
                            // For a payment of "Связь" на 300 RUB., group 1 is "Связь", group 2
                            // "300" and group 3 "RUB". Unlike the guillemet variant below, the
                            // amount goes through parseAmount.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0)
                                return null;
                            // The currency token from group 3 becomes the account name, and the
                            // quoted name from group 1 serves as both the transfer target and the
                            // expense category.
                            String account = withPrefix(matcher.group(3));
                            String category = matcher.group(1);
                            ParseResult result = new ParseResult();
                            // The transaction and the expense are taken from the same data set, so
                            // one message yields both a transfer record and an expense record with
                            // the same amount and date.
                            OperationDataHolder holder = result.addDataSet();
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(account);
                            transaction.setToAccountName(category);
                            transaction.setComment(category);
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(account);
                            expense.setCategoryName(category);
                            expense.setComment(category);
                            return result;
                        }),
                new MessagePattern(
                        "Выполнен\\sрегулярный\\sплатеж\\s«(.*)»\\sна\\s([,\\d\\s]+\\.*\\d*)\\s([^.]{1,3})\\.?.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {
                            // Same shape as the previous rule but for names in guillemets, with
                            // newlines flattened to spaces instead of removed. Group 3 is one to
                            // three characters other than a dot, and the dot after it is optional,
                            // so a sign such as ₽ matches. The amount goes through parseDecimal;
                            // for example, group 2 can be "1 250,50".
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0)
                                return null;
                            String account = withPrefix(matcher.group(3));
                            String category = matcher.group(1);
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(account);
                            transaction.setToAccountName(category);
                            transaction.setComment(category);
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(account);
                            expense.setCategoryName(category);
                            expense.setComment(category);
                            return result;
                        }),
                new MessagePattern(
                        "Исполнен\\sплатеж\\s(\\d+\\,\\d+)\\s(\\w{3}),\\s(.*)\\..*",
                        MessagePattern.removeNewlines(),
                        (matcher, message) -> {
                            // Executed-payment rule. Group 1 requires digits, a comma and more
                            // digits, such as "1500,00", and is read by parseDecimal. Group 2 is a
                            // three-character currency and group 3 is the payee. Group 3 is greedy
                            // up to the last full stop in the text, so for ", Интернет. Подробнее
                            // в приложении." it becomes "Интернет. Подробнее в приложении".
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0)
                                return null;
                            // As in the two regular-payment rules, the currency in group 2 names
                            // the account, and the payee names both the transfer target and the
                            // expense category.
                            String account = withPrefix(matcher.group(2));
                            String category = matcher.group(3);
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(account);
                            transaction.setToAccountName(category);
                            transaction.setComment(category);
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(account);
                            expense.setCategoryName(category);
                            expense.setComment(category);
                            return result;
                        }),
                new MessagePattern("(.+\\s)?[Пп]окупка\\.\\s([Сс]чет|[Кк]арта)\\s" +
                        "(\\*\\d{4})\\.\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\.\\s" +
                        "(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\.\\s([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s" +
                        "(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Purchase rule with a dated line. Groups: 1 optional text before the
                            // purchase word (ending in whitespace), 2 card or account word, 3 card
                            // number, 4 amount, 5 currency, 6 merchant, 7 date as dd.MM.yyyy, 8
                            // the available/balance word, 9 account currency. The balance may
                            // carry a minus sign and is matched but not captured.
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            // The date comes from group 7 with the pattern dd.MM.yyyy rather than
                            // from the receipt time; the time of day in the text is matched but
                            // not captured, so it never reaches the record.
                            expense.setDate(parseDate("dd.MM.yyyy", m.group(7)));
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(5));
                            expense.setAccountCurrencyName(m.group(9));
                            expense.setAccountName(withPrefix(m.group(3)));
                            expense.setCategoryName(m.group(6));
                            expense.setComment(m.group(6));
                            return result;
                        }),
                new MessagePattern("[Пп]окупка\\.?\\s([Сс]чет|[Кк]арта)\\s" +
                        "(\\*\\d{4})\\.\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s" +
                        "([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\,*\\d*\\s(\\w{3})\\.\\s(.*).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Purchase rule in which the merchant follows the balance. Groups: 1
                            // card or account word, 2 card number, 3 amount, 4 currency, 5
                            // available/balance word, 6 account currency, 7 all text after the
                            // balance's full stop. The dot after the purchase word is optional
                            // here. The balance may use a comma as its decimal separator, while
                            // the amount uses a dot.
                            long amount = parseAmount(m.group(3));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(4));
                            expense.setAccountCurrencyName(m.group(6));
                            expense.setAccountName(withPrefix(m.group(2)));
                            // The merchant text from group 7 becomes both category and comment;
                            // because it runs to the end of the text, any trailing words stay in
                            // it.
                            expense.setCategoryName(m.group(7));
                            expense.setComment(m.group(7));
                            return result;
                        }),
                new MessagePattern("(.+)\\s\\s[Пп]окупка\\sна\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\,\\s.*([Сс]чет|" +
                        "[Кк]арта)\\s(\\*\\d{4})\\s+([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToDoubleSpaces(),
                        (m, nm) -> {
                            // Purchase rule keyed on two consecutive whitespace characters.
                            // Groups: 1 everything before them (the merchant), 2 amount, 3 one to
                            // three non-space currency characters, 4 card or account word, 5 card
                            // number, 6 available/balance word, 7 account currency. Text between
                            // the comma after the currency and the card word is skipped by an
                            // uncaptured .*, and the end of group 1 is found only by those two
                            // whitespace characters.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(3));
                            expense.setAccountCurrencyName(m.group(7));
                            expense.setAccountName(withPrefix(m.group(5)));
                            expense.setCategoryName(m.group(1));
                            expense.setComment(m.group(1));
                            return result;
                        }),
                new MessagePattern("(Погашение\\sкредита)\\.\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4}|\\w{3})\\.\\s" +
                        "([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s[\\d\\s:\\.]+\\.\\s([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*" +
                        "\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Loan-repayment rule. Groups: 1 the fixed phrase itself, 2 card or
                            // account word, 3 card number or three-character code, 4 amount, 5
                            // currency, 6 available/balance word, 7 account currency. The
                            // date-and-time block between the currency and the balance word is
                            // matched as digits, spaces, colons and dots, without capture.
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(5));
                            expense.setAccountCurrencyName(m.group(7));
                            expense.setAccountName(withPrefix(m.group(3)));
                            // Only a comment is set, taken from group 1; unlike the purchase
                            // rules, no category is assigned.
                            expense.setComment(m.group(1));
                            return result;
                        }),
                new MessagePattern("((.+)\\s\\s)?[Оо]перация\\sна\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\,\\s" +
                        "([Сс]чет|[Кк]арта)\\s(\\*\\d{4})\\s+([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToDoubleSpaces(),
                        (m, nm) -> {
                            // Rule for an operation whose direction the text does not state. Group
                            // 1 wraps an optional prefix ending in two whitespace characters, and
                            // group 2 is that prefix without them. Then come 3 amount, 4 currency,
                            // 5 card or account word, 6 card number, 7 available/balance word, 8
                            // account currency. Without the prefix, group 2 is null, so category
                            // and comment are set to null.
                            long amount = parseAmount(m.group(3));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            // The pattern captures nothing that gives the direction, so the
                            // handler fills an expense and an income with identical fields in the
                            // same data set.
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(4));
                            expense.setAccountCurrencyName(m.group(8));
                            expense.setAccountName(withPrefix(m.group(6)));
                            expense.setCategoryName(m.group(2));
                            expense.setComment(m.group(2));
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(4));
                            income.setAccountCurrencyName(m.group(8));
                            income.setAccountName(withPrefix(m.group(6)));
                            income.setCategoryName(m.group(2));
                            income.setComment(m.group(2));
                            return result;
                        }),
                new MessagePattern("(Платежи|Тинькофф)?[Пп]окупка[\\s\\d\\.]*([Сс]чет|[Кк]арта)\\s(\\*\\d{4})\\.\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\.\\s[\\s\\d\\.:]*([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Purchase rule that allows one of two fixed words glued directly
                            // before the purchase word (group 1). Digits, dots or spaces, such as
                            // a date, may sit between the purchase word and group 2, the card or
                            // account word. Then come 3 card number, 4 amount, 5 currency, 6
                            // merchant, 7 available/balance word, 8 account currency; the date and
                            // time before the balance word are matched without capture.
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(5));
                            expense.setAccountCurrencyName(m.group(8));
                            expense.setAccountName(withPrefix(m.group(3)));
                            expense.setCategoryName(m.group(6));
                            expense.setComment(m.group(6));
                            return result;
                        }),
                new MessagePattern("[Пп]латеж\\.\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4}||\\w{3})\\.\\s" +
                        "([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\.\\s" +
                        "([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Payment rule with a dated line. Groups: 1 card or account word, 2
                            // the account token, 3 amount, 4 currency, 5 payee, 6 date as
                            // dd.MM.yyyy, 7 available/balance word, 8 account currency. The date
                            // from group 6 is used instead of the receipt time.
                            long amount = parseAmount(m.group(3));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(parseDate("dd.MM.yyyy", m.group(6)));
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(4));
                            expense.setAccountCurrencyName(m.group(8));
                            expense.setAccountName(withPrefix(m.group(2)));
                            expense.setCategoryName(m.group(5));
                            expense.setComment(m.group(5));
                            return result;
                        }),
                new MessagePattern("[Пп]еревод\\.\\sОт\\s(.*)\\.\\s([Сс]чет|[Кк]арта)?\\s?" +
                        "(\\*\\d{4}|\\w{3}|Накоп\\.\\sсчет)\\.\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.(\\s(.*)\\.)?\\s" +
                        "(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\.\\s([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Incoming-transfer rule with a sender. Groups: 1 sender after the
                            // word От, 2 optional card or account word, 3 the account (card
                            // number, three-character code or the savings-account phrase), 4
                            // amount, 5 currency, 6 optional extra sentence with its text in 7, 8
                            // date, 9 available/balance word, 10 account currency. The date in
                            // group 8 is captured but the receipt time is used, and group 7 is not
                            // read.
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;
                            // department is the receiving account built from group 3, and fromBank
                            // is the raw sender text from group 1.
                            String department = withPrefix(m.group(3));
                            String fromBank = m.group(1);
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(5));
                            transaction.setAccountCurrencyName(m.group(10));
                            transaction.setToAccountName(department);
                            // The transfer runs from a name made of the receiving account, a space
                            // and the sender, for instance the prefixed "*1234" followed by "
                            // Отправитель", into the receiving account itself. Each sender
                            // therefore appears as a separate source per receiving account.
                            transaction.setAccountName(department + " " + fromBank);
                            transaction.setComment(fromBank);
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(5));
                            income.setAccountCurrencyName(m.group(10));
                            income.setAccountName(department);
                            // The matching income uses that same combined name as its category, so
                            // the income category and the transfer source agree.
                            income.setCategoryName(department + " " + fromBank);
                            income.setComment(fromBank);
                            return result;
                        }),
                new MessagePattern("(Тинькофф\\sБанк)?[Пп]еревод\\.\\s([Сс]чет|[Кк]арта)?\\s?" +
                        "(\\*\\d{4}|\\w{3}|Накоп\\.\\sсчет)\\.\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.(\\s(.*[^\\d])\\.)?" +
                        "(\\s[\\d\\.\\s:]+\\.)?\\s([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Outgoing-transfer rule. Groups: 1 optional bank-name prefix, 2
                            // optional card or account word, 3 the account, 4 amount, 5 currency,
                            // 6 optional sentence with the recipient in 7, 8 optional
                            // date-and-time block, 9 available/balance word, 10 account currency.
                            // Group 7 must end in a non-digit before its full stop. So in ".
                            // Получатель. 12.05.2024 14:30. Доступно", group 7 is "Получатель" and
                            // the date block falls into group 8.
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;
                            String department = withPrefix(m.group(3));
                            String name = m.group(7);
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(5));
                            transaction.setAccountCurrencyName(m.group(10));
                            // The transfer and the expense both start at the account from group 3;
                            // the destination and the category stay unset unless a recipient was
                            // captured.
                            transaction.setAccountName(department);
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(5));
                            expense.setAccountCurrencyName(m.group(10));
                            expense.setAccountName(department);
                            // Group 7 is null when the optional sentence is absent. With a
                            // recipient, the handler gets the transaction and expense from the
                            // same holder again and sets destination, category and comment to the
                            // account name plus the recipient.
                            if (name != null && !name.isEmpty()) {
                                TransactionNotification trn = holder.getOrCreate(TransactionNotification.class);
                                trn.setToAccountName(department + " " + name);
                                trn.setComment(name);
                                ExpenseNotification acn = holder.getOrCreate(ExpenseNotification.class);
                                acn.setCategoryName(department + " " + name);
                                acn.setComment(name);
                            }
                            return result;
                        }),
                new MessagePattern("(.+\\s)?[Оо]тмена\\sна\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3}),\\s" +
                        "([Сс]чет|[Кк]арта)\\s(\\*\\d{4})\\s" +
                        "([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Cancellation rule in the on-amount wording. Groups: 1 optional
                            // leading text ending in whitespace, 2 amount, 3 one to three
                            // non-space currency characters, 4 card or account word, 5 card
                            // number, 6 available/balance word, 7 account currency.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(3));
                            income.setAccountCurrencyName(m.group(7));
                            income.setAccountName(withPrefix(m.group(5)));
                            income.setCategoryName("Отмена");
                            // Group 1, the text in front of the cancellation word, is appended to
                            // the fixed comment word, while the category is the fixed word alone,
                            // as in the earlier card-cancellation rule.
                            income.setComment("Отмена " + m.group(1));
                            return result;
                        }),
                new MessagePattern("Выписка\\sот\\s(\\d{2}\\.\\d{2})\\sпо\\sсчету\\s(\\w{3})\\." +
                        "\\sНачислено\\sпроцентов:\\s([\\d\\s\\.]+)\\s(\\w{3})\\.\\sCashback:\\s([\\d\\s\\.]+)\\s" +
                        "(\\w{3})\\.\\sБаланс\\sна\\s(\\d{2}\\.\\d{2}):\\s[\\d\\s\\.]+\\s(\\w{3})\\..*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Statement rule. Groups: 1 statement day and month, 2 the account's
                            // three-character code, 3 accrued interest, 4 its currency, 5 cashback
                            // amount, 6 cashback currency, 7 balance day and month, 8 balance
                            // currency. Only the cashback in group 5 is recorded and the interest
                            // in group 3 is not read, so a statement with interest but zero
                            // cashback returns null.
                            long amount = parseAmount(m.group(5));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            // Only day and month are in the text, so the year comes from the
                            // current clock. A statement dated 31.12 that is processed on 2
                            // January is stored with the year before.
                            income.setDate(parseDate("dd.MM.yyyy", m.group(1) + "." + DateUtils.yearOf(m.group(1))));
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(6));
                            income.setAccountCurrencyName(m.group(8));
                            // The account is named only by the three-character code from group 2,
                            // passed through withPrefix, while group 6, the cashback currency,
                            // becomes the operation currency.
                            income.setAccountName(withPrefix(m.group(2)));
                            income.setCategoryName("Cashback");
                            income.setComment("Cashback");
                            return result;
                        }),
                new MessagePattern("Выписка\\sпо\\s(счету\\s)?Tinkoff\\s(.*)\\sот\\s(\\d{2}\\.\\d{2})." +
                        "\\sВы\\sзаработали\\s([\\d\\s\\.]+)\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Earnings-statement rule. Groups: 1 optional word before the product
                            // name, 2 the product name, 3 day and month, 4 amount earned, 5 its
                            // currency, which is not read. Group 2 is greedy, so it extends to the
                            // last whitespace that is followed by the word от and a date.
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            // Same rule as the cashback statement: the day and month come from
                            // group 3 and the year is the current one, or the one before for a
                            // later month. No currency is set on this income.
                            income.setDate(parseDate("dd.MM.yyyy", m.group(3) + "." + DateUtils.yearOf(m.group(3))));
                            income.setAmount(amount);
                            // Only the amount, the date and an account named from group 2 are set;
                            // no category or comment is assigned.
                            income.setAccountName(withPrefix(m.group(2)));
                            return result;
                        }),
                new MessagePattern("[Пп]ополнение\\.\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4}|\\w*)\\.\\s" +
                        "([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.(\\s(.*)\\.)?\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\." +
                        "\\s([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Top-up rule with a dated line. Groups: 1 card or account word, 2 the
                            // account token (an asterisk number or any word characters, possibly
                            // none), 3 amount, 4 currency, 5 optional sentence with the source
                            // name in 6, 7 date, 8 available/balance word, 9 account currency.
                            long amount = parseAmount(m.group(3));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            String name = m.group(6);
                            String department = withPrefix(m.group(2));
                            // The date is parsed once from group 7 and shared by the income and
                            // the transaction, so both records carry the same instant.
                            long date = parseDate("dd.MM.yyyy", m.group(7));
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(date);
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(4));
                            income.setAccountCurrencyName(m.group(9));
                            income.setAccountName(department);
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(date);
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(4));
                            transaction.setAccountCurrencyName(m.group(9));
                            transaction.setToAccountName(department);
                            // With a source name, the income's category and the transaction's
                            // source account become the account name plus the source, and both
                            // take the source as comment. Otherwise both records keep only the
                            // receiving account.
                            if (name != null && !name.isEmpty()) {
                                IncomeNotification acn = holder.getOrCreate(IncomeNotification.class);
                                acn.setCategoryName(department + " " + name);
                                acn.setComment(name);
                                TransactionNotification trn = holder.getOrCreate(TransactionNotification.class);
                                trn.setAccountName(department + " " + name);
                                trn.setComment(name);
                            }
                            return result;
                        }),
                new MessagePattern("(Тинькофф\\s+)?Снятие\\sна\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}),.*" +
                        "\\s+карта\\s(\\*\\d{4})\\s+Доступно\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, nm) -> {
                            // Cash-withdrawal rule in the on-amount wording. Groups: 1 optional
                            // prefix, 2 amount, 3 currency, 4 card number, 5 account currency.
                            // Everything between the comma after the currency and the card word,
                            // such as the place, is skipped. The normalizers are listed with
                            // newline flattening first and space normalisation second.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String department = withPrefix(m.group(4));
                            TransactionNotification transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(3));
                            transaction.setAccountCurrencyName(m.group(5));
                            transaction.setAccountName(department);
                            // The withdrawal becomes a transfer from the card account to a derived
                            // account named after the card with " WITHDRAW" appended; no income or
                            // expense is created.
                            transaction.setToAccountName(department + " WITHDRAW");
                            return result;
                        }),
                new MessagePattern("Покупка[\\.,]\\s[Кк]арта\\s(\\*\\d{4})\\.\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\." +
                        "\\s(Доступно|Баланс)\\s-?(\\d+\\.*\\d*)\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Purchase rule without spaces in numbers. Groups: 1 card number, 2
                            // amount of digits with an optional dot part, 3 currency, 4 merchant,
                            // 5 available/balance word, 6 the balance figure, which is not read, 7
                            // account currency. An amount written with a thousands space, such as
                            // "1 500.00", does not fit group 2, so this rule does not match such
                            // text.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(3));
                            expense.setAccountCurrencyName(m.group(7));
                            expense.setAccountName(withPrefix(m.group(1)));
                            expense.setCategoryName(m.group(4));
                            expense.setComment(m.group(4));
                            return result;
                        }),
                new MessagePattern("Платеж\\.\\s(Карта|Счет)\\s(\\*\\d{4}|\\w*)\\.\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\." +
                        "\\sБаланс\\s(\\d+\\.*\\d*)\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Payment rule in which the balance follows the payee directly.
                            // Groups: 1 card or account word, 2 account token, 3 amount without
                            // spaces, 4 currency, 5 payee, 6 balance figure, 7 account currency.
                            // The payee is greedy up to the last full stop that is followed by
                            // whitespace and the balance word.
                            long amount = parseAmount(m.group(3));
                            if (amount == 0)
                                return null;
                            String category = m.group(5);
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(4));
                            expense.setAccountCurrencyName(m.group(7));
                            expense.setAccountName(withPrefix(m.group(2)));
                            expense.setCategoryName(category);
                            expense.setComment(category);
                            return result;
                        }),
                new MessagePattern(".*Платеж\\.\\s(Карта|Счет)\\s(\\*\\d{4}|\\w*)\\.\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\." +
                        "\\s[\\d\\.\\s:]+\\.\\s(Доступно|Баланс)\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Payment rule that accepts any leading text and a date-and-time block
                            // before the balance word. Groups 1 to 5 and 7 keep the previous
                            // rule's numbering, while group 6 is the available/balance word. The
                            // handler reads only groups 2 to 5 and 7, so its body is the same.
                            long amount = parseAmount(m.group(3));
                            if (amount == 0)
                                return null;
                            String category = m.group(5);
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(nm.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(4));
                            expense.setAccountCurrencyName(m.group(7));
                            expense.setAccountName(withPrefix(m.group(2)));
                            expense.setCategoryName(category);
                            expense.setComment(category);
                            return result;
                        }),
                new MessagePattern("(Выплата\\sпроцентов\\sна\\sвклад|Выплата\\sпроцентов\\sпо\\sвкладу)(\\sНа\\sвклад)?:" +
                        "\\s([\\d\\s\\.,]+)\\s(\\S{1,3})(\\.\\s[Бб]аланс:\\s[\\d\\s\\.,]+\\s(\\w{3}))?.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Deposit-interest rule. Groups: 1 one of two fixed phrases, 2 an
                            // optional trailing phrase, 3 amount of digits, spaces, dots or
                            // commas, 4 one to three non-space currency characters, 5 optional
                            // balance sentence, 6 its currency. A dot in group 3 selects
                            // parseAmount, as in "1 234.56", while "1 234,56" or "500" goes
                            // through parseDecimal.
                            boolean hasDot = m.group(3).contains(".");
                            String amountText = m.group(3);
                            long amount;
                            if (hasDot) {
                                amount = parseAmount(amountText);
                            } else {
                                amount = parseDecimal(amountText);
                            }
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            // The fixed phrase from group 1 serves as category and comment; no
                            // account name is set.
                            String category = m.group(1);
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCategoryName(category);
                            income.setComment(category);
                            String balanceCurrency = m.group(6);
                            // Group 6 is null when the optional balance sentence is absent. In
                            // that case neither the operation currency nor the account currency is
                            // set, even though group 4 always holds a value on a match.
                            if (balanceCurrency != null && !balanceCurrency.isEmpty()) {
                                income.setCurrencyName(m.group(4));
                                income.setAccountCurrencyName(m.group(6));
                            }
                            return result;
                        }),
                new MessagePattern("Снятие[\\.,]\\s[Кк]арта\\s(\\*\\d{4})\\.\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\." +
                        "\\sДоступно\\s(\\d+\\.*\\d*)\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Cash-withdrawal rule with the place before the balance. Groups: 1
                            // card number, 2 amount without spaces, 3 currency, 4 the place text,
                            // 5 available figure, 6 account currency.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String department = withPrefix(m.group(1));
                            TransactionNotification transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(3));
                            transaction.setAccountCurrencyName(m.group(6));
                            transaction.setAccountName(department);
                            transaction.setToAccountName(department + " WITHDRAW");
                            // Unlike the on-amount withdrawal rule, this one keeps the place from
                            // group 4 as the transfer's comment.
                            transaction.setComment(m.group(4));
                            return result;
                        }),
                new MessagePattern("Конвертация\\s([\\d,]+\\.*\\d*)\\s(\\w{3})\\sв\\s([\\d,]+\\.*\\d*)\\s(\\w{3})\\." +
                        "\\sБаланс\\s([\\d,]+\\.*\\d*)\\s(\\w{3})\\sи\\s([\\d,]+\\.*\\d*)\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Currency-conversion rule. Groups: 1 source amount, 2 source
                            // currency, 3 target amount, 4 target currency, 5 to 8 the two
                            // resulting balances and their currencies, which are not read. Amounts
                            // may contain commas, as in "1,000.00 USD в 90,000.00 RUB".
                            long amount = parseAmount(m.group(1));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            TransactionNotification transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            // Each side's account is named after its currency code, so a
                            // conversion becomes a transfer between two currency accounts with
                            // separate amounts. Only the source amount is checked for zero; the
                            // target amount is stored as parsed.
                            transaction.setAccountName(withPrefix(m.group(2)));
                            transaction.setToAmount(parseAmount(m.group(3)));
                            transaction.setToAccountName(withPrefix(m.group(4)));
                            return result;
                        }),
                new MessagePattern(".*(Перевод|Операция)\\s?[\\d\\.]*[\\.,]\\s([Кк]арта|[Сс]чет)\\s(\\*\\d{4}|\\w*)\\." +
                        "\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s((.*[^:]..)\\.\\s)?([\\d\\s\\.:]+\\.\\s)?" +
                        "(Доступно|Баланс)\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Generic transfer-or-operation rule. Groups: 1 one of the two words,
                            // 2 card or account word, 3 account token, 4 amount, 5 currency, 6
                            // optional sentence with the name in 7, 8 optional date-and-time
                            // block, 9 available/balance word, 10 account currency. The third
                            // character from the end of group 7 may not be a colon, so "14:30"
                            // cannot close the name and falls into group 8.
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;
                            String id = withPrefix(m.group(3));
                            String name = m.group(7);
                            // Instead of filling notifications directly, this handler sets every
                            // field on an OperationBuilder and returns the result of build. Its
                            // byte pair for setOperations differs from the pair used by the top-up
                            // rules below.
                            OperationBuilder builder = new OperationBuilder();
                            builder.setOperations((byte) 2, (byte) 0);
                            builder.setDate(nm.getReceivedAt().getTime());
                            builder.setAmount(amount);
                            builder.setCurrencyName(m.group(5));
                            builder.setAccountCurrencyName(m.group(10));
                            builder.setAccountName(id);
                            // Without a name, only the source account is set. With one, the
                            // destination and the category both become the account name plus the
                            // name.
                            if (name != null && !name.isEmpty()) {
                                builder.setToAccountName(id + " " + name);
                                builder.setCategoryName(id + " " + name);
                                builder.setComment(name);
                            }
                            return builder.build();
                        }),
                new MessagePattern("Popolnenie\\.\\sKarta\\s(\\*\\d{4})\\.\\sSumma\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\.\\sDostupno\\s(\\d+\\.*\\d*)\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        m -> {
                            // Top-up rule for text written in Latin transliteration. Groups: 1
                            // card number, 2 amount without spaces, 3 currency, 4 source name, 5
                            // date, 6 available figure, 7 account currency. The handler receives
                            // only the matcher, so the date has to come from group 5.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            String name = m.group(4);
                            String id = withPrefix(m.group(1));
                            OperationBuilder builder = new OperationBuilder();
                            // This byte pair is shared by all three top-up rules that use
                            // OperationBuilder.
                            builder.setOperations((byte) 1, (byte) 2);
                            builder.setDate(parseDate("dd.MM.yyyy", m.group(5)));
                            builder.setAmount(amount);
                            builder.setCurrencyName(m.group(3));
                            builder.setAccountCurrencyName(m.group(7));
                            // Money flows from a source named after the card plus group 4 into the
                            // card account, and that same combined name is the category.
                            builder.setAccountName(id + " " + name);
                            builder.setToAccountName(id);
                            builder.setCategoryName(id + " " + name);
                            builder.setComment(name);
                            return builder.build();
                        }),
                new MessagePattern("(Тинькофф)?Пополнение[\\.,]\\s([Кк]арта\\s(\\*\\d{4}))?([Сс]чет\\s(\\w{3}))?\\." +
                        "\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s?([а-яА-я.\\s]*)(\\s[\\d.:\\s]+\\.)?" +
                        "\\sДоступно\\s([\\d\\s]+\\.*\\d*) (\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Top-up rule in which either a card (group 2, with its number in 3)
                            // or an account (group 4, with its three-character code in 5) follows
                            // the top-up word. Then come 6 amount, 7 currency, 8 an optional
                            // source of Cyrillic letters, dots and whitespace, 9 optional date
                            // block, 10 available figure, 11 account currency. Group 1 is an
                            // optional fixed word glued directly before.
                            long amount = parseAmount(m.group(6));
                            if (amount == 0)
                                return null;
                            String card = m.group(3);
                            // without a card number the account currency names the account
                            String id = withPrefix(card == null || card.isEmpty() ? m.group(5) : card);
                            OperationBuilder builder = new OperationBuilder();
                            builder.setOperations((byte) 1, (byte) 2);
                            builder.setDate(nm.getReceivedAt().getTime());
                            builder.setAmount(amount);
                            builder.setCurrencyName(m.group(7));
                            builder.setAccountCurrencyName(m.group(11));
                            builder.setToAccountName(id);
                            // Group 8 uses a star quantifier and can match the empty string; the
                            // emptiness check keeps such a match from producing a combined name
                            // that ends in a bare space.
                            String name = m.group(8);
                            if (name != null && !name.isEmpty()) {
                                builder.setAccountName(id + " " + name);
                                builder.setCategoryName(id + " " + name);
                                builder.setComment(name);
                            }
                            return builder.build();
                        }),
                new MessagePattern("Пополнение\\s(вклада|счета)\\sна\\s([\\d\\s,]+\\.*\\d*)\\s(\\w{3}|\\S{3})\\." +
                        "\\s(Баланс|Доступно):\\s([\\d,]+\\.*\\d*)\\s(\\w{3}|\\S{3}).*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Deposit or account top-up in the on-amount wording. Groups: 1
                            // deposit or account word, 2 amount, 3 currency, 4 balance/available
                            // word, 5 balance figure, 6 its currency. Only the byte pair, the date
                            // and the amount reach the builder; no account, currency or name is
                            // set.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            OperationBuilder builder = new OperationBuilder();
                            builder.setOperations((byte) 1, (byte) 2);
                            builder.setDate(nm.getReceivedAt().getTime());
                            builder.setAmount(amount);
                            return builder.build();
                        }),
                new MessagePattern("(Пополнение)?Входящий\\sплатеж:\\s([\\d\\s\\.]+)\\s(\\w{3}), (.*)\\..*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Incoming-payment rule. Groups: 1 optional top-up word, 2 amount, 3
                            // currency, which is not read, 4 sender details up to the last full
                            // stop.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            String sender = m.group(4);
                            // The sender text is cut at the first space-comma-space, so "Клиент ,
                            // счет 123" becomes "Клиент"; without that separator the whole of
                            // group 4 is kept.
                            if (sender != null && sender.contains(" , ")) {
                                sender = sender.substring(0, sender.indexOf(" , "));
                            }
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            // The receiving account is a fixed label passed through withPrefix,
                            // not anything taken from the text. The category uses the same label,
                            // and the comment adds the sender to it.
                            income.setAccountName(withPrefix("T-Business"));
                            income.setCategoryName("T-Business");
                            income.setComment("T-Business: " + sender);
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setToAccountName(withPrefix("T-Business"));
                            // The transfer runs from a source named after the label and the sender
                            // into the fixed account, and this source matches the income's
                            // comment.
                            transaction.setAccountName("T-Business: " + sender);
                            transaction.setComment("T-Business: " + sender);
                            return result;
                        }),
                new MessagePattern("С\\sкарты\\sна\\sкарту\\s+Перевод\\.\\sОт\\s([^.]*)\\.?\\s(Карта|Счет)\\s(\\*\\d{4}|\\w*)\\." +
                        "\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s((.*[^:]..)\\.\\s)?([\\d\\s\\.:]+\\.\\s)?" +
                        "(Доступно|Баланс)\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Card-to-card incoming rule. Groups: 1 sender text containing no full
                            // stop, 2 card or account word, 3 account token, 4 amount, 5 currency,
                            // 6 optional sentence with its text in 7, 8 optional date block, 9
                            // available/balance word, 10 account currency. Because group 1 stops
                            // at the first full stop, "От Отправитель. Карта *1234." gives
                            // "Отправитель".
                            long amount = parseAmount(m.group(4));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            String department = withPrefix(m.group(3));
                            // As in the other incoming-transfer rules, the source account combines
                            // the receiving account name and the sender; groups 7 and 8 are
                            // matched but not read.
                            String fromName = department + " " + m.group(1);
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(department);
                            income.setCategoryName(fromName);
                            income.setComment(m.group(1));
                            income.setCurrencyName(m.group(5));
                            income.setAccountCurrencyName(m.group(10));
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setToAccountName(department);
                            transaction.setAccountName(fromName);
                            transaction.setComment(m.group(1));
                            transaction.setCurrencyName(m.group(5));
                            transaction.setAccountCurrencyName(m.group(10));
                            return result;
                        }),
                new MessagePattern("Пополнение\\sна\\s([\\d\\s\\.]+)\\s(\\w{3}),\\s(накоп\\.\\s)?счет\\.?\\s?([\\w\\d*]+)?\\.?(.*)" +
                        "\\sДоступно\\s[\\d\\s\\.]+\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Top-up rule that names an account. Groups: 1 amount, 2 currency, 3
                            // optional savings-account words, 4 optional account id of word
                            // characters, digits or asterisks, 5 the rest up to the whitespace
                            // before the available word, 6 account currency. For ", счет *1234.
                            // Отправитель Доступно", group 4 is "*1234" and group 5 is "
                            // Отправитель", with the leading space included.
                            long amount = parseAmount(m.group(1));
                            String fullName = null;
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String accountId = m.group(4);
                            // Without an account id, the operation currency from group 2 is used
                            // as the account token.
                            String department = withPrefix(accountId == null || accountId.isEmpty() ? m.group(2) : accountId);
                            String name = m.group(5);
                            // An empty group 5 is turned into null, so both records then get a
                            // null comment and, through fullName, a null combined name instead of
                            // empty text.
                            if (name != null && !name.isEmpty()) {
                                fullName = department + " " + name;
                            } else {
                                name = null;
                            }
                            OperationDataHolder holder = result.addDataSet();
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(2));
                            income.setAccountCurrencyName(m.group(6));
                            income.setAccountName(department);
                            income.setCategoryName(fullName);
                            income.setComment(name);
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(2));
                            transaction.setAccountCurrencyName(m.group(6));
                            transaction.setToAccountName(department);
                            transaction.setAccountName(fullName);
                            transaction.setComment(name);
                            return result;
                        }),
                new MessagePattern("Пополнение\\sна\\s([\\d\\s\\.]+)\\s(\\w{3}),\\sкарта\\s([\\w\\d*]+)\\." +
                        "\\sДоступно\\s[\\d\\s\\.]+\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, nm) -> {
                            // Card top-up in the on-amount wording. Groups: 1 amount, 2 currency,
                            // 3 card token, 4 account currency. Only the receiving card is known,
                            // so the income has no category and the transaction has no source
                            // account.
                            long amount = parseAmount(m.group(1));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String department = withPrefix(m.group(3));
                            OperationDataHolder holder = result.addDataSet();
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(2));
                            income.setAccountCurrencyName(m.group(4));
                            income.setAccountName(department);
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(nm.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(2));
                            transaction.setAccountCurrencyName(m.group(4));
                            transaction.setToAccountName(department);
                            return result;
                        }),
                new MessagePattern("(Пополнение\\sсчета\\sкредита)\\.\\s([\\d\\s\\.]+)\\s(\\w{3})\\..*",
                        MessagePattern.removeNewlines(),
                        (m, nm) -> {
                            // Loan-account top-up rule. Group 1 is the fixed phrase, used as
                            // category and comment, group 2 the amount and group 3 the currency,
                            // which is not read. The account is a fixed token passed through
                            // withPrefix, independent of the text.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(nm.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix("CREDIT"));
                            income.setCategoryName(m.group(1));
                            income.setComment(m.group(1));
                            return result;
                        })
        };
    }
}
