/*
 * Turns bank notification text into expense, income and transfer records. createRules supplies ten
 * rules, and each one pairs a regular expression, a chain of two text transforms and a lambda. The
 * lambda reads the capture groups and fills notification objects inside a new ParseResult. Every
 * lambda returns null when the parsed amount is zero. Each one uses the message's receipt time
 * rather than the date printed in the text, and passes each captured currency token through
 * normalizeCurrency. Some rules put an ExpenseNotification or IncomeNotification and a
 * TransactionNotification into one data set; the cash withdrawal rule produces only a
 * TransactionNotification.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Parser for one bank, driven entirely by the rule table that createRules returns; the only
 * per-instance state is the lookup set used by normalizeCurrency.
 */
public class CityBankNotificationParser extends AbstractTransactionParser {
    /**
     * Lowercase ruble abbreviations, compared after one trailing period is removed and the token
     * is lowercased, so "р.", "Руб." and "руб" all count as rubles.
     */
    private final Set<String> rubleSymbols = new HashSet<>(Arrays.asList("р", "руб"));

    /**
     * Passes the bank label to the base class and sets the category and name values it keeps;
     * nothing here depends on the rules built later.
     */
    public CityBankNotificationParser() {
        super("CityBank");

        setCategories("com.citibank.mobile.ru");
        setNames("Citialert");
    }

    /**
     * Returns null for null or empty input, otherwise strips one trailing period and maps ruble
     * tokens to "RUB". Other tokens are returned without the period but in their original case,
     * for example "USD." becomes "USD" and "$" stays "$".
     */
    private String normalizeCurrency(String currency) {
        if (currency == null || currency.length() == 0) {
            return null;
        }
        // Only a single final period is removed, so "руб.." becomes "руб." and then fails the set
        // lookup, returning "руб.".
        int lastIndex = currency.length() - 1;
        if (currency.charAt(lastIndex) == '.')
            currency = currency.substring(0, lastIndex);
        // The lowercased copy is used only for the lookup, which is why a non-ruble currency keeps
        // the case it had in the message.
        final String s = currency.toLowerCase();
        return rubleSymbols.contains(s) ? "RUB" : currency;
    }

    /**
     * Builds the rule array; every rule uses the same chain of flattening newlines to spaces
     * followed by space normalization, so patterns are written against single-line text with \s
     * separators.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[] {

                // Операция по кредитной карте

                new MessagePattern(
                        "Операция\\sпо\\sкредитной\\sкарте\\s" +
                                "Операция\\sпо\\sкредитной\\sкарте\\s" +
                                "(\\*\\*\\d+)\\s" +    // **6754
                                "Сумма:\\s" +
                                "([\\d\\s\\.,]+)\\s?" + // 15 .
                                "(\\S+)\\s+" +         // руб.  3
                                "Торговая\\sточка:\\s" +
                                "(.*)\\s" +            // KUDESNICA
                                "Data:\\s" +
                                "(\\d{2}\\/\\d{2}\\/\\d{2})" + // 26/02/17  5
                                "\\s" +
                                "Доступный\\sлимит:\\s" +
                                "-?[\\d\\s\\.,]+\\s?(\\S+)" +            // 3 , руб.  6
                                ".*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 masked card such as "**6754", 2 amount, 3 amount currency,
                            // 4 merchant, 5 date (captured but not read here), 6 currency of the
                            // available limit. The merchant group is greedy, so it extends to the
                            // last " Data: " in the text.
                            long amount = parseAmount(matcher.group(2));
                            // A zero amount makes the rule produce no result at all, so nothing
                            // partial is recorded.
                            if (amount == 0L) {
                                return null;
                            }

                            ParseResult result = new ParseResult();
                            // addDataSet opens a new data set, and getOrCreate fetches or creates
                            // the expense record within it.
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            // The timestamp comes from when the message was received, not from the
                            // printed date.
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);

                            // The card token keeps its asterisks, and withPrefix is applied before
                            // it becomes the account name.
                            String card = matcher.group(1);
                            expense.setAccountName(withPrefix(card));
                            // Group 3 may carry a trailing period, such as "руб.", which
                            // normalizeCurrency strips before mapping to "RUB".
                            expense.setCurrencyName(normalizeCurrency(matcher.group(3)));
                            // The limit currency may differ from the operation currency, which is
                            // why it is stored separately as the account currency.
                            expense.setAccountCurrencyName(normalizeCurrency(matcher.group(6)));

                            // The merchant text serves as both the category and the comment.
                            expense.setCategoryName(matcher.group(4));
                            expense.setComment(matcher.group(4));

                            return result;
                        }
                ),

                // Оплата

                new MessagePattern(
                        "Оплата\\s" +
                                "([\\d\\s\\.]+)\\s?" + // 8 438.57
                                "(\\S+)\\s" +          // руб
                                "(.*);\\s" +           // Москва
                                "[\\d\\/]+\\s" +       // 26/02/17
                                "Счет" +
                                "(\\*\\d+)\\s" +       // *1472
                                "Баланс\\s" +
                                "[\\d\\s\\.]+\\s?" +   // 1 234.56
                                "(\\S+)" +             // $
                                "\\..*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 amount, 2 currency, 3 place, greedy up to the last "; ", 4
                            // account such as "*1472", 5 balance currency. With "Баланс 1 234.56
                            // руб." the greedy group 5 first takes "руб." and then gives back the
                            // dot, because the pattern needs a literal period after it, so group 5
                            // is "руб".
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }

                            ParseResult result = new ParseResult();

                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);

                            // Here the account comes from the "Счет" marker rather than a card
                            // number, but it is prefixed the same way.
                            String card = matcher.group(4);
                            expense.setAccountName(withPrefix(card));
                            expense.setCurrencyName(normalizeCurrency(matcher.group(2)));
                            // The balance currency becomes the account currency, while group 2 is
                            // the currency of the payment itself.
                            expense.setAccountCurrencyName(normalizeCurrency(matcher.group(5)));

                            expense.setCategoryName(matcher.group(3));
                            expense.setComment(matcher.group(3));

                            return result;
                        }
                ),

                new MessagePattern("Списание:\\s([\\d\\s\\.]+)\\s?(\\S+)\\sсо\\sсчета\\s(\\*+\\d+)\\." +
                        "\\sПлатеж:\\s(.*)\\." +
                        "\\sДата:\\s" +
                        "[\\d/]+\\.\\s" +
                        "Баланс:\\s" +
                        "[\\d\\s,\\.]+\\s(\\S+)\\..*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 amount, 2 currency, 3 account with one or more leading
                            // asterisks, 4 payment description, 5 balance currency. The
                            // description is greedy, so it runs to the last ". Дата: " in the
                            // text, and the balance number may contain commas.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }

                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);

                            // Because the pattern allows several asterisks, for example "**1234"
                            // as well as "*1234", the account token is passed to withPrefix
                            // exactly as it was matched.
                            String card = matcher.group(3);
                            expense.setAccountName(withPrefix(card));
                            expense.setCurrencyName(normalizeCurrency(matcher.group(2)));
                            expense.setAccountCurrencyName(normalizeCurrency(matcher.group(5)));

                            // The payment description is used as both the category and the
                            // comment, as in the other expense rules.
                            expense.setCategoryName(matcher.group(4));
                            expense.setComment(matcher.group(4));

                            return result;
                        }),

                // Погашение кредита

                new MessagePattern(
                        "(Погашение\\sкредита)\\s" +        // Погашение кредита
                                "([\\d\\s]+\\.*\\d*)" +     // 8 438.57
                                "([^\\s\\.]{1,3});\\s" +    // руб,
                                "[\\d/]+\\s" +              // 26/02/17
                                "Счет" +
                                "(\\*\\d+)\\s" +            // *1472
                                "Баланс" +
                                "[\\d\\s]+\\.*\\d*" +       // 1 234.56
                                "([^\\s\\.]{1,3})" +        // $
                                "\\..*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 the literal phrase "Погашение кредита", 2 amount, 3
                            // currency of one to three characters with no space or period,
                            // immediately followed by ";", 4 account, 5 balance currency followed
                            // by a period.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // The prefixed account is computed once and reused for the account
                            // name below.
                            final String s = withPrefix(matcher.group(4));
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(s);
                            expense.setCurrencyName(normalizeCurrency(matcher.group(3)));
                            expense.setAccountCurrencyName(normalizeCurrency(matcher.group(5)));
                            // The captured operation phrase itself becomes the category and the
                            // comment, so every loan repayment gets the same category text.
                            expense.setCategoryName(matcher.group(1));
                            expense.setComment(matcher.group(1));

                            return result;
                        }
                ),
                new MessagePattern(
                        "Снятие\\sналичных\\s" +        // Снятие наличных
                                "([\\d\\s]+\\.*\\d*)" +     // 8 438.57
                                "([^\\s\\.]{1,3});\\s" +    // руб,
                                "[\\d/]+\\s" +              // 26/02/17
                                "Счет" +
                                "(\\*\\d+)\\s" +            // *1472
                                "Баланс" +
                                "[\\d\\s]+\\.*\\d*" +       // 1 234.56
                                "([^\\s\\.]{1,3})" +        // $
                                "\\..*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Same layout as the loan repayment rule but with no phrase group: 1
                            // amount, 2 currency, 3 account, 4 balance currency.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            final String s = withPrefix(matcher.group(3));

                            // Cash withdrawal is recorded only as a transaction, with no expense,
                            // moving money out of the account.
                            TransactionNotification transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(s);
                            transaction.setCurrencyName(normalizeCurrency(matcher.group(2)));
                            transaction.setAccountCurrencyName(normalizeCurrency(matcher.group(4)));
                            // The destination is derived from the source account. For account
                            // "*1472" it is withPrefix("*1472") followed by " WITHDRAW", so each
                            // account gets its own withdrawal target.
                            transaction.setToAccountName(s + " WITHDRAW");

                            return result;
                        }
                ),

                //
                // Исходящий платеж СБП
                //
                new MessagePattern(
                        "Исходящий\\sплатеж\\sСБП\\s" + // Исходящий платеж СБП
                                "(\\S{1,3})\\s?" +      // руб
                                "([\\d\\s\\.]+)" +      // 5060.72
                                ";\\s" +
                                "[/\\d]+;\\s" +         // 29/01/21; 29/01/21
                                "счет" +
                                "\\s" +
                                "(\\*\\d+);?\\s" +      // *0574
                                "Получатель:" +
                                "\\s" +
                                "(.*[^;]);?\\s{2}" +    // получатель и реквизиты платежа
                                "баланс" +
                                "\\s" +
                                "(\\S{1,3})" +          // руб.
                                "\\s" +
                                "[\\d\\s\\.]+" +
                                "\\..*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 currency, which comes before the amount here, 2 amount, 3
                            // account after lowercase "счет", 4 recipient details, 5 balance
                            // currency, which precedes the balance number. The recipient group
                            // must end on a character other than ";" and be followed by exactly
                            // two whitespace characters before "баланс".
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }

                            ParseResult result = new ParseResult();
                            String card = withPrefix(matcher.group(3));
                            // The recipient text is used in the category, the comment and the
                            // transaction destination.
                            String receiver = matcher.group(4);

                            // Both records below are created in this one holder, so the expense
                            // and the transfer describe the same operation within one data set.
                            OperationDataHolder holder = result.addDataSet();

                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(card);
                            expense.setCurrencyName(normalizeCurrency(matcher.group(1)));
                            expense.setAccountCurrencyName(normalizeCurrency(matcher.group(5)));
                            // The category combines the prefixed account and the recipient, for
                            // example the prefixed "*0574" followed by a space and the recipient
                            // text.
                            expense.setCategoryName(card + " " + receiver);
                            expense.setComment(receiver);


                            // getOrCreate is called with a different class, so a second record is
                            // added to the same holder instead of the expense being reused.
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(withPrefix(matcher.group(3)));
                            transaction.setCurrencyName(normalizeCurrency(matcher.group(1)));
                            transaction.setAccountCurrencyName(normalizeCurrency(matcher.group(5)));
                            // The destination string is built exactly like the expense category,
                            // which keeps the two records pointing at the same counterparty text.
                            transaction.setToAccountName(card + " " + receiver);
                            transaction.setComment(receiver);

                            return result;
                        }
                ),

                //
                // Перевод, Автоплатеж
                //
                new MessagePattern(
                        "(Перевод|Автоплатеж)\\s" +               // Автоплатеж
                                "([\\d\\s\\.]+)" +                // 29.3
                                "(\\S{1,3});\\s" +                // руб.
                                "[/\\d]+;?\\s" +                  // 29/01/21
                                "Счет" +
                                "\\s?" +
                                "(\\*\\d+);?\\s" +                // *0574;
                                "Баланс" +
                                "\\s" +
                                "[\\d\\s\\.]+" +                  // 29700.71
                                "(\\S{1,3})" +                    // руб.
                                "\\..*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 the word "Перевод" or "Автоплатеж", which is matched but
                            // not read, 2 amount, 3 currency of one to three non-space characters
                            // directly followed by ";", 4 account, 5 balance currency followed by
                            // a period.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // The prefixed account is stored once for the expense; the transaction
                            // below computes the same value again from group 4.
                            final String s = withPrefix(matcher.group(4));


                            // One data set holds both an expense and a transaction for this
                            // operation.
                            OperationDataHolder holder = result.addDataSet();
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(s);
                            expense.setCurrencyName(normalizeCurrency(matcher.group(3)));
                            expense.setAccountCurrencyName(normalizeCurrency(matcher.group(5)));

                            // Unlike the faster payment rule, this transaction gets no destination
                            // account and no comment, and the expense gets no category.
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setAccountName(withPrefix(matcher.group(4)));
                            transaction.setCurrencyName(normalizeCurrency(matcher.group(3)));
                            transaction.setAccountCurrencyName(normalizeCurrency(matcher.group(5)));

                            return result;
                        }
                ),

                // Карта
                new MessagePattern(
                        "Карта\\s" +
                                "(\\*\\d{4});\\s" +     // *0891
                                "([\\d\\s]+\\.*\\d*)" + // 100.00
                                "\\s?(\\S+);" +         // руб
                                "(.*);" +               // ЭКО-Татнефть
                                "[\\d/]+;\\s" +         // 12/03/17 16:
                                "Доступно" +
                                "[\\d\\s]+\\.*\\d*" +   // 8350.69
                                "\\s?" +                // руб
                                "(\\S+)" +
                                ".*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 an asterisk and exactly four card digits, 2 amount, 3
                            // currency before ";", 4 merchant, greedy up to the last ";" that
                            // precedes a slash-date and "; ", 5 currency after the "Доступно"
                            // balance.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }

                            ParseResult result = new ParseResult();

                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);

                            // The card group always has the form "*" plus four digits, as the
                            // pattern allows nothing else.
                            String card = matcher.group(1);
                            expense.setAccountName(withPrefix(card));
                            expense.setCurrencyName(normalizeCurrency(matcher.group(3)));
                            expense.setAccountCurrencyName(normalizeCurrency(matcher.group(5)));

                            expense.setCategoryName(matcher.group(4));
                            expense.setComment(matcher.group(4));

                            return result;
                        }
                ),

                // Карта(*0891) Зачисление 178.65 RUB Доступно 756345.69 RUB
                new MessagePattern(
                        "Карта" +
                                "(\\*\\d{4})" + // *0891
                                "\\sЗачисление\\s" +
                                "([\\d\\s]+\\.*\\d*)" + // 8 438.57
                                "\\s?" +
                                "(\\S+)" + // RUB
                                "\\s" +
                                "Доступно" +
                                "[\\d\\s]+\\.*\\d*" + // 8 438.57
                                "\\s?" +
                                "(\\S+)" + // RUB
                                ".*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 an asterisk and four card digits written directly after
                            // "Карта", 2 credited amount, 3 its currency, 4 currency of the
                            // available balance.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }

                            ParseResult result = new ParseResult();
                            OperationDataHolder holder = result.addDataSet();
                            // The currencies are normalized once and shared by both records, so
                            // the income and the transaction always agree.
                            final String currencyName = normalizeCurrency(matcher.group(3));
                            final String accountCurrencyName = normalizeCurrency(matcher.group(4));

                            // The credit is recorded as income to the card account.
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(1)));
                            income.setCurrencyName(currencyName);
                            income.setAccountCurrencyName(accountCurrencyName);

                            // The matching transaction has only a destination, the same prefixed
                            // card, with no source account set.
                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            // A destination-only transaction is how this parser expresses money
                            // arriving into an account.
                            transaction.setToAccountName(withPrefix(matcher.group(1)));
                            transaction.setCurrencyName(currencyName);
                            transaction.setAccountCurrencyName(accountCurrencyName);

                            return result;
                        }
                ),

                // 88000 руб.; 04/02/17 Счет*1472 Баланс 102851.43 р.  - Входящий платеж
                // 80000 руб.; 04/02/17; 04/02/17; 11:54 Счет*1472 Сумма авторизации: 80000.00 руб. 	   Баланс 99801.43 руб. - Исходящий платеж

                new MessagePattern(
                        "Входящий\\sплатеж\\s" + // Входящий платеж
                                "([\\d\\s\\.]+)\\s?" + // 86619.20
                                "(\\S+)" + // руб.
                                ";[\\d\\s/]+\\sСчет" +
                                "(\\*\\d+)" + // *1472
                                "\\sБаланс\\s" +
                                "[\\d\\s\\.]+\\s?" + // 286 634.12
                                "(\\S+)" +
                                "\\..*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 amount, 2 currency, 3 account after "Счет", 4 balance
                            // currency. The date part between ";" and " Счет" may contain digits,
                            // spaces and slashes, so "; 04/02/17" matches.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }

                            ParseResult result = new ParseResult();

                            OperationDataHolder holder = result.addDataSet();
                            // As in the card credit rule, the normalized currencies are computed
                            // once and reused by both records.
                            final String currencyName = normalizeCurrency(matcher.group(2));
                            final String accountCurrencyName = normalizeCurrency(matcher.group(4));

                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            // The income goes to the account taken from the "Счет" marker.
                            income.setAccountName(withPrefix(matcher.group(3))); // *1472
                            income.setCurrencyName(currencyName);
                            income.setAccountCurrencyName(accountCurrencyName);

                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            // The transaction again has only a destination, which mirrors the card
                            // credit rule for incoming payments.
                            transaction.setToAccountName(withPrefix(matcher.group(3)));
                            transaction.setCurrencyName(currencyName);
                            transaction.setAccountCurrencyName(accountCurrencyName);

                            return result;
                        }
                ),
        };
    }
}
