/*
 * Turns notification texts from the bank's Android apps into parse results. The constructor gives
 * AbstractTransactionParser an identifier, two app package names and a display name. createRules
 * returns an array of MessagePattern rules, each pairing a regex with a lambda that reads the
 * capture groups. Each rule that extracts data returns null when parseAmount gives 0; otherwise it
 * builds a ParseResult with one data set holding expense, income and/or transaction notifications.
 * Dates come from the message's received time unless the matched text carries a dd.MM.yyyy date.
 * The last two rules return ParseResult.ofMatched() and fill no data.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import java.util.regex.Matcher;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Holds no state of its own: all behaviour lives in the rules built by createRules and in the
 * helpers inherited from AbstractTransactionParser (parseAmount, parseDate, withPrefix).
 */
public class HomeCreditNotificationParser extends AbstractTransactionParser {

    /**
     * Registers the parser with the base class: the "HOMECREDIT" identifier, two Android package
     * names through setCategories, and one display name through setNames.
     */
    public HomeCreditNotificationParser() {
        super("HOMECREDIT");

        setCategories(
                "com.idamobile.android.hcb",
                "ru.homecredit.mycredit"
        );
        setNames("HomeCredit");
    }

    /**
     * Builds a fresh rule array on every call. Java's \w is ASCII-only unless the
     * UNICODE_CHARACTER_CLASS flag is set, so patterns that must accept Cyrillic words list а-яА-Я
     * explicitly. The alternative (\w{3}|\S) lets a currency be either a three-letter code such as
     * RUB or one non-space symbol such as ₽. A trailing .* lets any text follow the parsed part
     * without breaking the match.
     */
    @Override
    protected MessagePattern[] createRules() {
        // Mixes Cyrillic texts and their Latin transliterations, with a separate pattern for each
        // spelling. The final two entries, a notice containing "budet obrabotan na sleduyushiy
        // rabochiy den" and messages starting with "Code:", yield ParseResult.ofMatched() with no
        // data set.
        return new MessagePattern[]{
                new MessagePattern(
                        "(Хоум\\sКредит\\s)?Popolnenie:\\s([\\d]+\\.*\\d*)\\s?(\\w{3})\\.\\s(Karta|Schet)\\s(\\*?\\d*\\*\\d+)\\.?" +
                                "(\\s(Vozvrat\\stovara\\s[\\w,\\s]*)\\.)?" +
                                "(\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}:\\d{2}\\.)?" +
                                "(\\sDostupno:\\s[\\d]+\\.*\\d*\\s(\\w{3}))?.*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Transliterated top-up. Groups: 2 amount, 3 operation currency, 4
                            // "Karta" or "Schet", 5 account mask, 7 optional "Vozvrat tovara"
                            // text, 9 optional dd.MM.yyyy date, 11 optional currency after
                            // "Dostupno:". Group 5, (\*?\d*\*\d+), accepts both "*1234" and
                            // "4081*1234". For "Popolnenie: 1500.00 RUB. Karta *1234. Dostupno:
                            // 9000.00 RUB", group 2 is "1500.00", group 5 "*1234", group 11 "RUB",
                            // and groups 7 and 9 are null.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // The received time is the fallback. It is replaced only when the
                            // optional date clause captured group 9; the time part of that clause
                            // is matched but never read.
                            long transactionDateMillis = message.getReceivedAt().getTime();
                            String transactionDate = matcher.group(9);
                            if (transactionDate != null && !transactionDate.isEmpty()) {
                                transactionDateMillis = parseDate("dd.MM.yyyy", matcher.group(9));
                            }
                            IncomeNotification income;
                            TransactionNotification transaction = null;
                            // Both notifications share one data set, so a plain top-up is reported
                            // as an income together with a transaction into the same account.
                            OperationDataHolder dataSet = result.addDataSet();
                            income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(transactionDateMillis);
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(5)));
                            String comment = matcher.group(7);
                            // A refund ("Vozvrat tovara ...") stays a lone income, with the refund
                            // text as category and comment. Any other top-up also gets a
                            // TransactionNotification that points at the account through
                            // setToAccountName.
                            if (comment != null && !comment.isEmpty() && comment.startsWith("Vozvrat tovara")) {
                                income.setCategoryName(comment);
                                income.setComment(comment);
                            } else {
                                transaction = dataSet.getOrCreate(TransactionNotification.class);
                                transaction.setDate(transactionDateMillis);
                                transaction.setAmount(amount);
                                transaction.setToAccountName(withPrefix(matcher.group(5)));
                            }
                            // Group 3 always supplies the operation currency. The account currency
                            // is set only when the "Dostupno" clause supplies group 11.
                            income.setCurrencyName(matcher.group(3));
                            if (transaction != null) {
                                transaction.setCurrencyName(matcher.group(3));
                            }
                            // Group 11 is null when the "Dostupno" clause is absent, and the
                            // account currency is then left unset on both notifications.
                            String toAccountCurrencyName = matcher.group(11);
                            if (toAccountCurrencyName != null && !toAccountCurrencyName.isEmpty()) {
                                income.setAccountCurrencyName(matcher.group(11));
                                if (transaction != null) {
                                    transaction.setAccountCurrencyName(matcher.group(11));
                                }
                            }
                            return result;
                        }
                ),
                new MessagePattern(
                        "(Новое\\sуведомление|Хоум\\sКредит)\\s(Списание|Оплата):\\s" +
                                "([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)(\\s((?:(?!\\s(?:[Сс]чет|[Кк]арта)\\s\\*)[\\w\\sа-яА-Я])+))?\\.?(\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4}))?.*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Cyrillic debit or payment, prefixed by either header. The amount
                            // group [\d\s]+ admits thousands separators: for "1 500 RUB" the
                            // greedy class first takes "1 500 ", then backs off so that \s can
                            // match before "RUB", leaving group 3 as "1 500". That string goes
                            // unchanged to parseAmount. Group 4 is the currency, group 6 an
                            // optional description, group 9 an optional "*NNNN" mask.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);

                            // Group 6 takes letters, digits and spaces up to the "Счет/Карта *"
                            // clause, with or without a dot before it. In "Хоум Кредит Оплата: 100
                            // RUB MAGAZIN Карта *1234", group 6 becomes "MAGAZIN" and group 9
                            // "*1234".
                            String comment = matcher.group(6);
                            if (comment != null && !comment.isEmpty()) {
                                expense.setCategoryName(comment);
                                expense.setComment(comment);
                            }

                            // With no "Счет/Карта *NNNN" clause, the currency token becomes the
                            // account name. For "Хоум Кредит Списание: 250 ₽", group 9 is null, so
                            // withPrefix receives "₽" (matched by \S because ₽ is not an ASCII
                            // \w).
                            String account = matcher.group(9);
                            if (account == null || account.isEmpty()) {
                                account = matcher.group(4);
                            }
                            expense.setAccountName(withPrefix(account));

                            return result;
                        }
                ),
                new MessagePattern(
                        "Хоум\\sКредит\\s+-\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s([\\w\\sа-яА-Я\\.]+[^\\.])\\.\\.?\\s" +
                                "Доступно\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Short debit with a balance, such as "Хоум Кредит - 100 RUB MAGAZIN.
                            // Доступно 900 RUB". Group 1 is "100", group 2 "RUB", group 3
                            // "MAGAZIN" and group 4 the currency after "Доступно". Group 3's class
                            // allows inner dots, but its last character must not be a dot, so the
                            // description ends right before the ". Доступно" separator.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);

                            // Group 4, the currency named after "Доступно", feeds both the account
                            // name (through withPrefix) and the account currency. Group 2 supplies
                            // the operation currency, and group 3 serves as both category and
                            // comment.
                            expense.setAccountName(withPrefix(matcher.group(4)));
                            expense.setCurrencyName(matcher.group(2));
                            expense.setAccountCurrencyName(matcher.group(4));
                            expense.setCategoryName(matcher.group(3));
                            expense.setComment(matcher.group(3));

                            return result;
                        }
                ),
                new MessagePattern(
                        "(Новое\\sуведомление|Хоум\\sКредит)\\sSpisanie:\\s([\\d\\s]+\\.*\\d*)\\s" +
                                "(\\w{3}|\\S)\\.\\sKarta\\s(\\*\\d{4})\\.\\sPerevod\\spoluchatelu:\\s" +
                                "([\\w\\sа-яА-Я\\-\"']+)\\.\\sDostupno:\\s[\\d]+\\.*\\d*\\s*\\s(\\w{3}|\\S).*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Transfer to a named recipient, with the header in Cyrillic and the
                            // body transliterated. It needs the "Dostupno:" clause; a later rule
                            // accepts the same transfer without the header or the balance clause.
                            // Group 5, the recipient, allows letters, spaces, hyphens and quotes
                            // but not dots, so it stops at ". Dostupno". Group 6 is the currency
                            // after the balance.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);

                            expense.setCurrencyName(matcher.group(3));
                            expense.setAccountCurrencyName(matcher.group(6));
                            expense.setAccountName(withPrefix(matcher.group(4)));
                            expense.setCategoryName(matcher.group(5));
                            expense.setComment(matcher.group(5));

                            return result;
                        }
                ),
                new MessagePattern(
                        "(Новое\\sуведомление|Хоум\\sКредит)\\sПеревод\\sна\\sсумму\\s([\\d\\s]+\\.*\\d*)\\s" +
                                "(\\w{3}|\\S)\\s.*исполнен.*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // A completed "Перевод на сумму" produces three notifications in one
                            // data set: expense, income and transaction. All three carry the same
                            // amount, the received time, and an account name built from the
                            // currency token in group 3. The text between the currency and
                            // "исполнен" is matched by .* and not read.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String account = withPrefix(matcher.group(3));
                            OperationDataHolder dataSet = result.addDataSet();
                            ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(account);

                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(account);

                            TransactionNotification transaction = dataSet.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(account);

                            return result;
                        }
                ),
                new MessagePattern(
                        "(Новое\\sуведомление|Хоум\\sКредит)\\s(Баллы\\sпользы)\\sпереведены\\sв\\sрубли,\\sна\\sвашу\\sкарту\\s" +
                                "(\\*\\d{4})\\sзачислено\\s([\\d\\s]+\\.*\\d*)\\sрублей\\..*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Bonus points converted to rubles. The currency is fixed in the text
                            // ("рублей"), so no currency name is set. Group 2, the literal phrase
                            // "Баллы пользы", becomes both category and comment; group 3 is the
                            // card mask.
                            long amount = parseAmount(matcher.group(4));
                            if (amount == 0) {
                                return null;
                            }
                            String comment = matcher.group(2);
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(3)));
                            income.setCategoryName(comment);
                            income.setComment(comment);
                            return result;
                        }
                ),
                new MessagePattern(
                        "(Новое\\sуведомление|Хоум\\sКредит)\\s(Успешный\\sвозврат)\\s(.*)\\sЗачислено\\s" +
                                "([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\..*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Successful refund. Group 3 is greedy, so it runs to the last "
                            // Зачислено " in the text. For "Хоум Кредит Успешный возврат MAGAZIN
                            // Зачислено 300 RUB.", the comment becomes "Возврат MAGAZIN", the
                            // category is the fixed "Возврат", and the account is
                            // withPrefix("RUB"). Group 5, \S{1,3}, also accepts a symbol such as
                            // ₽.
                            long amount = parseAmount(matcher.group(4));
                            if (amount == 0) {
                                return null;
                            }
                            String returnText = matcher.group(3);
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(5)));
                            income.setCategoryName("Возврат");
                            income.setComment("Возврат " + returnText);
                            return result;
                        }
                ),
                new MessagePattern(
                        "Хоум\\sКредит\\sПоступление\\sна\\sсумму\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}).*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Incoming funds with no card or account mask in the text: only an
                            // income is produced, and its account name comes from the currency in
                            // group 2. Since group 2 is \w{3}, a currency symbol such as ₽ does
                            // not match this rule.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(2)));
                            return result;
                        }
                ),
                new MessagePattern(
                        "Хоум\\sКредит\\sПополнение:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}).*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Cyrillic top-up without a card mask. Like the plain branch of the
                            // transliterated top-up, it pairs an income with a transaction whose
                            // target account is set through setToAccountName. Both use withPrefix
                            // of the currency code as the account name.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            String account = withPrefix(matcher.group(2));
                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(account);
                            TransactionNotification transaction = dataSet.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setToAccountName(account);

                            return result;
                        }
                ),
                new MessagePattern(
                        "Хоум\\sКредит\\sPerevod\\sna\\ssummu\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s(v\\s.*)\\sispolnen.*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Transliterated completed transfer. Group 3 keeps the leading "v "
                            // and everything up to the last " ispolnen". It becomes the comment on
                            // both the expense and the transaction, and the transaction takes the
                            // account through setAccountName rather than setToAccountName.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            String account = withPrefix(matcher.group(2));
                            ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(account);
                            expense.setComment(matcher.group(3));

                            TransactionNotification transaction = dataSet.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(account);
                            transaction.setComment(matcher.group(3));

                            return result;
                        }
                ),
                new MessagePattern(
                        "(Platez\\s)([\\d]+\\.*\\d*)\\s" +
                                "(\\w{3})\\s(po\\sdogovoru\\skredita\\s.*)\\sispolnen.*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Loan payment. Group 1 keeps its trailing space, so joining it with
                            // group 4 gives readable text: for "Platez 5000 RUB po dogovoru
                            // kredita 12345 ispolnen", the category and comment are "Platez po
                            // dogovoru kredita 12345". No account or currency is set. The amount
                            // group here has no \s, so "5 000" does not match.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            String category = matcher.group(1) + matcher.group(4);
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCategoryName(category);
                            expense.setComment(category);
                            return result;
                        }
                ),
                new MessagePattern(
                        "(Oplata|Spisanie):\\s([\\d]+\\.*\\d*)\\s*(\\w{3})\\.\\sKarta\\s(\\*\\w{4})(\\s(.*))?\\." +
                                "\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}:\\d{2}\\.\\sDostupno:\\s" +
                                "[\\d]+\\.*\\d*\\s*(\\w{3}).*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher) -> {
                            // This lambda takes only the Matcher, because the date comes from the
                            // text itself: group 7 is parsed as dd.MM.yyyy, and the received time
                            // is never used. Group 6 is greedy, so the merchant text extends to
                            // the last "." that is followed by a space and the date. The "*\w{4}"
                            // mask in group 4 also accepts letters.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(parseDate("dd.MM.yyyy", matcher.group(7)));
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(3));
                            expense.setAccountCurrencyName(matcher.group(8));
                            expense.setAccountName(withPrefix(matcher.group(4)));

                            // Group 6 is null when the card mask is followed directly by the dot,
                            // and the expense then keeps no category or comment.
                            String category = matcher.group(6);
                            if (category != null && !category.isEmpty()) {
                                expense.setCategoryName(matcher.group(6));
                                expense.setComment(matcher.group(6));
                            }

                            return result;
                        }
                ),
                new MessagePattern(
                        "(Хоум\\sКредит\\s)?Spisanie:\\s([\\d]+\\.*\\d*)\\s*(\\w{3})\\.\\sKarta\\s(\\*\\w{4})\\.\\sPerevod\\spoluchatelu:" +
                                "\\s(.*)\\..*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Transfer variant with an optional "Хоум Кредит " prefix and no
                            // balance requirement. Only the amount, the received time, the card
                            // account from group 4, and, when group 5 is non-empty, the recipient
                            // text as category and comment are filled. No currency is set.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(withPrefix(matcher.group(4)));

                            String category = matcher.group(5);
                            if (category != null && !category.isEmpty()) {
                                expense.setCategoryName(matcher.group(5));
                                expense.setComment(matcher.group(5));
                            }

                            return result;
                        }
                ),
                new MessagePattern(
                        "(Хоум\\sКредит\\s)?Покупка\\sоплачена\\sчерез\\s(.*)\\sСписано\\s([\\d]+\\.*\\d*)\\s*(\\S{1,3})\\..*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Purchase paid through a named method. Group 2, the text between
                            // "через" and " Списано", is passed to withPrefix as the account name.
                            // For "Хоум Кредит Покупка оплачена через SBP Списано 500 RUB.", the
                            // account comes from "SBP". The currency in group 4 is matched but not
                            // stored.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(withPrefix(matcher.group(2)));
                            return result;
                        }
                ),
                new MessagePattern(
                        "Новое\\sуведомление\\s(Баллы\\sпользы)\\sпереведены\\sв\\sрубли,\\sна\\sвашу\\sкарту\\s" +
                                "(\\*\\d{4})\\sзачислено\\s([\\d\\s]+\\.*\\d*)\\sрублей\\..*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Same message shape as the earlier bonus-points rule, but this
                            // pattern only admits the "Новое уведомление" header and does not
                            // capture it. Each group index is therefore one lower: the phrase is
                            // group 1, the card group 2 and the amount group 3.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0) {
                                return null;
                            }
                            String comment = matcher.group(1);
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(2)));
                            income.setCategoryName(comment);
                            income.setComment(comment);
                            return result;
                        }
                ),
                new MessagePattern(
                        "(Хоум\\sКредит\\s)?(Выплата\\sпроцентов)\\sпо\\sсчёту\\s([\\d*]+)\\sза\\sпериод\\sс\\s[\\d.]+\\s" +
                                "по\\s[\\d\\.]+\\s-\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\..*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Interest payout. Group 3, [\d*]+, accepts masked account numbers
                            // such as "40817*1234". The two period dates are matched by [\d.]+ and
                            // discarded; the notification uses the received time. The currency in
                            // group 5 is matched but not stored.
                            long amount = parseAmount(matcher.group(4));
                            if (amount == 0) {
                                return null;
                            }
                            String comment = matcher.group(2);
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(3)));
                            income.setCategoryName(comment);
                            income.setComment(comment);
                            return result;
                        }
                ),
                new MessagePattern(
                        "(.*),\\sna\\sVashu\\skartu\\s(\\*\\d{4})\\szachisleno\\s" +
                                "([\\d\\.]+)\\s(\\w+)\\.(\\sDostupno:\\s[\\d\\.]+\\s(\\w+)\\.)?.*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Card credit whose cause precedes ", na Vashu kartu". Group 1 is
                            // greedy, so it holds everything before the last such phrase, and that
                            // text becomes category and comment. Group 4, \w+, can be any length.
                            // Group 6 is null when the "Dostupno" clause is missing, and that null
                            // is passed to setAccountCurrencyName as it stands.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0) {
                                return null;
                            }
                            String comment = matcher.group(1);
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(2)));
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(6));
                            income.setCategoryName(comment);
                            income.setComment(comment);
                            return result;
                        }
                ),
                new MessagePattern(
                        "(Viplata\\sprocentov)\\spo\\sschetu\\s(\\d+\\*\\d+)\\sza\\speriod\\ss\\s[\\d\\.]+\\spo\\s" +
                                "[\\d\\.]+\\s-\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}|\\S).*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher, NotificationMessage message) -> {
                            // Transliterated interest payout. Unlike the Cyrillic one, its amount
                            // group also admits commas and spaces, as in "1 234,56", and hands
                            // them unchanged to parseAmount. The account mask must have digits on
                            // both sides of the asterisk (\d+\*\d+). The currency in group 4 is
                            // matched but not stored.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0) {
                                return null;
                            }
                            String comment = matcher.group(1);
                            ParseResult result = new ParseResult();
                            OperationDataHolder dataSet = result.addDataSet();
                            IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(2)));
                            income.setCategoryName(comment);
                            income.setComment(comment);
                            return result;
                        }
                ),
                new MessagePattern(
                        "Хоум\\sКредит\\s.*budet\\sobrabotan\\sna\\ssleduyushiy\\srabochiy\\sden.*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher) -> ParseResult.ofMatched()
                ),
                new MessagePattern(
                        "Code:\\s\\d+,.*",
                        MessagePattern.noPreprocessing(),
                        (Matcher matcher) -> ParseResult.ofMatched()
                )
        };
    }
}
