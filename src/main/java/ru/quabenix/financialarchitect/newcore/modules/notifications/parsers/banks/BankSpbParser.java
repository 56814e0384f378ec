/*
 * Turns one bank's SMS and push texts into notification objects. createRules returns an array of
 * MessagePattern entries, and each entry pairs a regex, sometimes a text preprocessor, and a
 * handler that reads the regex groups. Some handlers build a single operation through
 * OperationBuilder and date it from the text, completing the day and month with a year from
 * DateUtils.yearOf. Others fill a ParseResult with data sets of expense, income and transaction
 * notifications. Handlers that also take the message date their notifications by its receipt time.
 * Every handler parses the amount first and returns null when it is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import lombok.val;

import java.util.Arrays;

import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationBuilder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class BankSpbParser extends AbstractTransactionParser {
    public BankSpbParser() {
        super("BankSPB");
        setCategories("ru.bspb", "ru.bspb.b2b");
        setNames("BankSPB");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Each handler reads its own group numbers, because the rules capture different fields.
        // The amount pattern [\d]+\.*\d* takes digits, then any number of dots, then optional
        // digits, so both "3.00" and "122000.00" match. The \w{3} right after it takes the
        // currency code, such as "RUR".
        return new MessagePattern[]{
                // mastercard
                // *2039 Перевод 3.00RUR 05.10 20:45 Доступно 92786.40RUR.
                // Счёт *8816 Списано 122000.00RUR 10.10 11:00 Доступно 275928.24RUR.
                new MessagePattern("(БСПБ\\s)?(\\*\\w{4})\\s(Перевод|Списано)\\s([\\d]+\\.*\\d*)(\\w{3})\\s(\\d{2}\\.\\d{2})\\s(\\d{2}:\\d{2})\\sДоступно\\s[\\d]+\\.*\\d*(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher) -> {
                            // For "*2039 Перевод 3.00RUR 05.10 20:45 Доступно 92786.40RUR." the
                            // groups are 2 "*2039", 3 "Перевод", 4 "3.00", 5 "RUR", 6 "05.10", 7
                            // "20:45" and 8 "RUR", the last being the currency of the available
                            // balance.
                            var money = parseAmount(matcher.group(4));
                            if (money == 0) {
                                return null;
                            }
                            // The message has no year, so the current one, or the one before for
                            // a later month, is appended: "05.10" becomes "05.10.<year>" for the
                            // dd.MM.yyyy parse.
                            var date = matcher.group(6)
                                    + "."
                                    + DateUtils.yearOf(matcher.group(6));

                            var accountInfo = matcher.group(2);

                            var result = new OperationBuilder();
                            // This is the same pair of operation codes that the standalone Списано
                            // rule further down uses.
                            result.setOperations((byte) 2, (byte) 0);
                            result.setDate(parseDate("dd.MM.yyyy", date));
                            result.setAmount(money);
                            // The operation currency comes from the suffix after the amount and
                            // the account currency from the suffix after the available balance, so
                            // the two stay separate when the text shows different codes.
                            result.setCurrencyName(matcher.group(5));
                            result.setAccountCurrencyName(matcher.group(8));
                            result.setAccountName(withPrefix(accountInfo));
                            return result.build();
                        }
                ),

                new MessagePattern("(БСПБ\\s)?Исполнен\\sперевод\\sчерез\\sСБП\\.\\sСч[её]т\\s(\\*\\w{4})\\.\\sСумма\\s([\\d]+\\.*\\d*)(\\w{3})(,\\sкомиссия\\s([\\d]+\\.*\\d*)(\\w{3}))?\\.\\sПолучатель\\s(.*)\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s(\\d{2}:\\d{2}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Groups are 2 account, 3 amount, 4 its currency, 5 the whole optional ",
                    // комиссия ..." clause with 6 and 7 as its amount and currency, 8 recipient,
                    // and 9 and 10 the date and time in the text.
                    var money = parseAmount(matcher.group(3));
                    if (money == 0) {
                        return null;
                    }
                    var accountInfo = withPrefix(matcher.group(2));
                    // The recipient group is greedy (.*), so it runs to the last ". " that is
                    // followed by a dd.MM.yyyy date, and a recipient such as "I. P." keeps its
                    // inner dots.
                    var comment = matcher.group(8);

                    var result = new ParseResult();
                    var notificationsHolder = result.addDataSet();

                    // The expense and the transaction share one data set and carry the same
                    // amount, account and comment. The expense's category and the transaction's
                    // target are both built as "<prefixed account> <recipient>".
                    var expenseNotification = notificationsHolder.getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(message.getReceivedAt().getTime());
                    expenseNotification.setAmount(money);
                    expenseNotification.setAccountName(accountInfo);
                    expenseNotification.setCategoryName(accountInfo + " " + comment);
                    expenseNotification.setComment(comment);

                    var transactionNotification = notificationsHolder.getOrCreate(TransactionNotification.class);
                    transactionNotification.setDate(message.getReceivedAt().getTime());
                    transactionNotification.setAmount(money);
                    transactionNotification.setAccountName(accountInfo);
                    transactionNotification.setToAccountName(accountInfo + " " + comment);
                    transactionNotification.setComment(comment);

                    // the commission goes into a separate data set
                    var commission = parseAmount(matcher.group(6));
                    // Group 6 holds a commission amount only when the optional clause matched.
                    // Only a positive value adds the second data set, so a zero commission adds
                    // nothing and the result keeps one data set.
                    if (commission > 0) {
                        var commissionNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        commissionNotification.setDate(message.getReceivedAt().getTime());
                        commissionNotification.setAmount(commission);
                        commissionNotification.setAccountName(accountInfo);
                        commissionNotification.setCategoryName("Комиссия");
                        commissionNotification.setComment("Комиссия " + comment);
                    }
                    return result;
                }),

                new MessagePattern("(БСПБ\\s)?(\\*\\w{4})\\sОплата\\s([a-zA-Z\\s\\-\\_.0-9\\*\\/:'\"&]*):\\s([\\d]+\\.*\\d*)(\\w{3})\\s(\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\sДоступно\\s[\\d]+\\.*\\d*(\\w{3}).*",
                        (matcher) -> {
                            // The merchant class admits Latin letters, digits, spaces and - _ . *
                            // / : ' " &, so a merchant written in Cyrillic fails this pattern. For
                            // "*2039 Оплата KUP. VODOPROVOD: 193.15RUR 18.12 21:53 Доступно
                            // 92786.40RUR." group 3 is "KUP. VODOPROVOD", 4 "193.15", 5 "RUR", 6
                            // "18.12" and 7 "RUR".
                            var money = parseAmount(matcher.group(4));
                            if (money == 0) {
                                return null;
                            }
                            var date = matcher.group(6)
                                    + "."
                                    + DateUtils.yearOf(matcher.group(6));

                            var result = new OperationBuilder();
                            result.setOperations((byte) 0);
                            result.setDate(parseDate("dd.MM.yyyy", date));
                            result.setAmount(money);
                            // Here the merchant name becomes the category, not a target account,
                            // while the card is the source account.
                            result.setAccountName(withPrefix(matcher.group(2)));
                            result.setCurrencyName(matcher.group(5));
                            result.setAccountCurrencyName(matcher.group(7));
                            result.setCategoryName(matcher.group(3));
                            result.setComment(matcher.group(3));
                            return result.build();
                        }
                ),

                // Отмена БСПБ *2039 Оплата KUP. VODOPROVOD: 193.15RUR 18.12 21:53 Доступно 92786.40RUR.
                new MessagePattern("Отмена\\s(БСПБ\\s)?(\\*\\w{4})\\sОплата\\s([a-zA-Z\\s\\-\\_.0-9\\*\\/:]*):\\s([\\d]+\\.*\\d*)(\\w{3})\\s(\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\sДоступно\\s[\\d]+\\.*\\d*(\\w{3}).*",
                        (matcher, message) -> {
                            // This merchant class lacks the ' " and & that the payment rule
                            // accepts, so cancelling a payment to a merchant whose name contains
                            // them does not match this rule. The cancellation is recorded as
                            // income of the same amount on the same card.
                            var money = parseAmount(matcher.group(4));
                            if (money == 0) {
                                return null;
                            }
                            var date = matcher.group(6)
                                    + "."
                                    + DateUtils.yearOf(matcher.group(6));

                            var result = new ParseResult();

                            // For the sample above, both the category and the comment become
                            // "Отмена KUP. VODOPROVOD".
                            var comment = "Отмена " + matcher.group(3);
                            var incomeNotification = result.addDataSet().getOrCreate(IncomeNotification.class);
                            // The income takes the receipt time of the message, not the day and
                            // month that appear in the text.
                            incomeNotification.setDate(message.getReceivedAt().getTime());
                            incomeNotification.setAmount(money);
                            incomeNotification.setAccountName(withPrefix(matcher.group(2)));
                            incomeNotification.setCurrencyName(matcher.group(5));
                            incomeNotification.setAccountCurrencyName(matcher.group(7));
                            incomeNotification.setCategoryName(comment);
                            incomeNotification.setComment(comment);
                            return result;
                        }
                ),

                new MessagePattern("(БСПБ\\s)?(i\\.BSPb\\.\\s)?Счёт\\s(\\*\\w+)\\s(Рег\\.\\sперевод\\s)?(.*)\\sна\\sсумму\\s([\\d]+\\.*\\d*)\\s(\\w{3})\\sисполнен\\s(\\d{1,2}\\.\\d{1,2}\\.\\d{4}).*",
                        (parser) -> {
                            // Matches "Счёт *<id> [Рег. перевод ]<description> на сумму <amount>
                            // <code> исполнен <d.m.yyyy>", where the id takes any number of word
                            // characters and a space separates the amount from its currency.
                            // Because the text carries the year, this is the only rule that parses
                            // a full date straight from the message.
                            var money = parseAmount(parser.group(6));
                            if (money == 0) {
                                return null;
                            }

                            var result = new ParseResult();
                            var expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(parseDate("dd.MM.yyyy", parser.group(8)));
                            expenseNotification.setAmount(money);
                            expenseNotification.setAccountName(withPrefix(parser.group(3)));
                            // The description group is greedy and ends just before " на сумму", so
                            // it serves as both the category and the comment.
                            expenseNotification.setCategoryName(parser.group(5));
                            expenseNotification.setComment(parser.group(5));
                            return result;
                        }),

                // *8816 Снятие 15000.00RUR 10.10 11:31 Доступно 260928.24RUR
                new MessagePattern("(\\*\\w{4}) Снятие ([\\d]+\\.*\\d*)(\\w{3}) (\\d{2}\\.\\d{2}) (\\d{2}:\\d{2}) Доступно ([\\d]+\\.*\\d*)(\\w{3}).*",
                        parser -> {
                            // Literal spaces, not \s, separate the fields, so at the regex level
                            // each gap must be a single space character. For "*8816 Снятие
                            // 15000.00RUR 10.10 11:31 Доступно 260928.24RUR" the groups are 1
                            // "*8816", 2 "15000.00", 3 "RUR", 4 "10.10", 5 "11:31", 6 "260928.24"
                            // and 7 "RUR".
                            final long money = parseAmount(parser.group(2));
                            if (money == 0) {
                                return null;
                            }

                            var date = parser.group(4)
                                    + "."
                                    + DateUtils.yearOf(parser.group(4));
                            var account = withPrefix(parser.group(1));

                            OperationBuilder result = new OperationBuilder();
                            result.setOperations((byte) 2);
                            result.setDate(parseDate("dd.MM.yyyy", date));
                            result.setAmount(money);
                            result.setCurrencyName(parser.group(3));
                            result.setAccountCurrencyName(parser.group(7));
                            result.setAccountName(account);
                            // The target account name is the card's prefixed name with " WITHDRAW"
                            // appended, so every card gets its own withdrawal counterpart.
                            result.setToAccountName(account + " WITHDRAW");
                            return result.build();
                        }
                ),

                // Перевод между счетами 14000.00RUR 03.01 14:17 Доступно 4252.88RUR.
                // To Desc: Перевод между счетами 7800.00RUR 30.03 14:57 Доступно 53855.64RUR.
                new MessagePattern("Перевод\\sмежду\\sсчетами\\s([\\d]+\\.*\\d*)\\w{3}\\s(\\d{2}\\.\\d{2})\\s.*",
                        (matcher) -> {
                            // Only the amount and the day-month date are read. The currency code
                            // after the amount is matched but not captured, and everything after
                            // the date is ignored, so no account or currency names are set on the
                            // built operation.
                            var money = parseAmount(matcher.group(1));
                            if (money == 0) {
                                return null;
                            }
                            var date = matcher.group(2)
                                    + "."
                                    + DateUtils.yearOf(matcher.group(2));

                            OperationBuilder result = new OperationBuilder();
                            result.setOperations((byte) 2);
                            result.setDate(parseDate("dd.MM.yyyy", date));
                            result.setAmount(money);
                            return result.build();
                        }
                ),

                // Mastercard
                // *2039 Списано 20967.00RUR 14.10 21:11 Доступно 247988.64RUR.
                // Mir
                // *6960 Списано 4.90RUR 09.10 11:10 Доступно 319.50RUR. Spend Desc: Комиссия за перевод
                new MessagePattern("(\\*\\w{4})\\sСписано\\s([\\d]+\\.*\\d*)(\\w{3})\\s(\\d{2}\\.\\d{2})\\s(\\d{2}:\\d{2})\\sДоступно\\s([\\d]+\\.*\\d*)(\\w{3}).*",
                        (parser) -> {
                            // A text such as "*2039 Списано 20967.00RUR 14.10 21:11 Доступно
                            // 247988.64RUR." also fits the first rule's pattern, which accepts
                            // Списано with an optional prefix. Both rules set the same fields with
                            // the same codes, with the group numbers here shifted down by one.
                            // Trailing text such as " Spend Desc: ..." is absorbed by the final
                            // .*.
                            var money = parseAmount(parser.group(2));
                            if (money == 0) {
                                return null;
                            }
                            var date = parser.group(4)
                                    + "."
                                    + DateUtils.yearOf(parser.group(4));

                            var accountInfo = parser.group(1);

                            var result = new OperationBuilder();
                            result.setOperations((byte) 2, (byte) 0);
                            result.setDate(parseDate("dd.MM.yyyy", date));
                            result.setAmount(money);
                            result.setCurrencyName(parser.group(3));
                            result.setAccountCurrencyName(parser.group(7));
                            result.setAccountName(withPrefix(accountInfo));
                            return result.build();
                        }
                ),

                new MessagePattern("Зачислено\\s([\\d]+\\.*\\d*)(\\w{3})\\s+[\\d\\.:\\s]+\\sДоступно\\s+[\\d]+\\.*\\d*(\\w{3}).*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces()
                        )),
                        (parser, message) -> {
                            // Handles credits with no card number. For "Зачислено 500.00RUR 05.10
                            // 12:00 Доступно 1500.00RUR" group 1 is "500.00", 2 "RUR" and 3 the
                            // balance currency "RUR". The run [\d\.:\s]+ takes the date and time
                            // with any spacing.
                            var money = parseAmount(parser.group(1));
                            if (money == 0) {
                                return null;
                            }

                            // With no card in the text, the account name is built from the balance
                            // currency code. All such credits in one currency therefore land on
                            // the same account name.
                            var accountInfo = withPrefix(parser.group(3));

                            var result = new ParseResult();
                            var notificationsHolder = result.addDataSet();

                            var incomeNotification = notificationsHolder.getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(message.getReceivedAt().getTime());
                            incomeNotification.setAmount(money);
                            incomeNotification.setCurrencyName(parser.group(2));
                            incomeNotification.setAccountCurrencyName(parser.group(3));
                            incomeNotification.setAccountName(accountInfo);

                            // The transaction shares the income's data set and gets only a target
                            // account, never a source.
                            var transactionNotification = notificationsHolder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(message.getReceivedAt().getTime());
                            transactionNotification.setAmount(money);
                            transactionNotification.setCurrencyName(parser.group(2));
                            transactionNotification.setAccountCurrencyName(parser.group(3));
                            transactionNotification.setToAccountName(accountInfo);
                            return result;
                        }
                ),

                new MessagePattern("(БСПБ\\s)?(\\*\\w{4})\\s+(Зачислено|Взнос)\\s+([\\d]+\\.*\\d*)(\\w{3})\\s+[\\d\\.:\\s]+\\s+Доступно\\s+[\\d]+\\.*\\d*(\\w{3}).*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces()
                        )),
                        (parser, message) -> {
                            // Covers both Зачислено and Взнос after a card number, and \s+
                            // tolerates repeated spaces. The groups are 2 card, 3 the word, 4
                            // amount, 5 its currency and 6 the balance currency.
                            var money = parseAmount(parser.group(4));
                            if (money == 0) {
                                return null;
                            }

                            var accountInfo = withPrefix(parser.group(2));

                            var result = new ParseResult();
                            var notificationsHolder = result.addDataSet();


                            var incomeNotification = notificationsHolder.getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(message.getReceivedAt().getTime());
                            incomeNotification.setAmount(money);
                            incomeNotification.setCurrencyName(parser.group(5));
                            incomeNotification.setAccountCurrencyName(parser.group(6));
                            incomeNotification.setAccountName(accountInfo);
                            incomeNotification.setCategoryName(accountInfo + " INCOME");

                            // As in the card-less credit rule, the transaction names only the
                            // target, here the card that also receives the income.
                            var transactionNotification = notificationsHolder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(message.getReceivedAt().getTime());
                            transactionNotification.setAmount(money);
                            transactionNotification.setCurrencyName(parser.group(5));
                            transactionNotification.setAccountCurrencyName(parser.group(6));
                            transactionNotification.setToAccountName(accountInfo);
                            return result;
                        }
                ),

                // Пополнение через СБП. Счет *6609. Сумма 30000.00RUR. Отправитель .... 24.01.2023 14:50 Доступно 45466.18RUR.
                new MessagePattern("(БСПБ\\s)?Пополнение\\sчерез\\sСБП\\.\\sСчет\\s(\\*\\d+)\\.\\sСумма\\s([\\d]+\\.*\\d*)(\\w{3})\\.\\sОтправитель\\s(.*)\\.\\s[\\d\\s.:]+.*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces()
                        )),
                        (parser, message) -> {
                            // Unlike the outgoing СБП rule, this one accepts only "Счет" spelled
                            // with е and only digits after "*". The sender group is greedy and
                            // ends at the last ". " that is followed by a digit, space, dot or
                            // colon, which is normally the one before the date and time.
                            var money = parseAmount(parser.group(3));
                            if (money == 0) {
                                return null;
                            }

                            var accountInfo = withPrefix(parser.group(2));

                            var result = new ParseResult();
                            var notificationsHolder = result.addDataSet();


                            var incomeNotification = notificationsHolder.getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(message.getReceivedAt().getTime());
                            incomeNotification.setAmount(money);
                            incomeNotification.setAccountName(accountInfo);
                            incomeNotification.setCategoryName(parser.group(5));
                            incomeNotification.setComment(parser.group(5));

                            var transactionNotification = notificationsHolder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(message.getReceivedAt().getTime());
                            transactionNotification.setAmount(money);
                            transactionNotification.setToAccountName(accountInfo);
                            // The sender text becomes the transaction's source account and the
                            // card its target, so the transfer runs from the sender to the card.
                            transactionNotification.setAccountName(parser.group(5));
                            transactionNotification.setComment(parser.group(5));
                            return result;
                        }
                ),

                new MessagePattern("(БСПБ\\s)?(\\*\\w{4})\\s+(Квази\\sналичные\\s.+):\\s+([\\d]+\\.*\\d*)(\\w{3})\\s+[\\d\\.:\\s]+\\s+Доступно\\s+[\\d]+\\.*\\d*(\\w{3}).*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces()
                        )),
                        (parser, message) -> {
                            // Group 3 keeps the words "Квази наличные" together with the
                            // description, up to the last ":" that is followed by whitespace and
                            // an amount. For example, "*1234 Квази наличные SHOP: 100.00RUR 05.10
                            // 12:00 Доступно 50.00RUR" gives "Квази наличные SHOP".
                            var money = parseAmount(parser.group(4));
                            if (money == 0) {
                                return null;
                            }

                            var accountInfo = withPrefix(parser.group(2));

                            var result = new ParseResult();
                            var notificationsHolder = result.addDataSet();

                            var expenseNotification = notificationsHolder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(message.getReceivedAt().getTime());
                            expenseNotification.setAmount(money);
                            expenseNotification.setCurrencyName(parser.group(5));
                            expenseNotification.setAccountCurrencyName(parser.group(6));
                            expenseNotification.setAccountName(accountInfo);
                            expenseNotification.setCategoryName(parser.group(3));
                            expenseNotification.setComment(parser.group(3));

                            // The transaction runs from the card to the description text as its
                            // target, next to an expense that uses the same description as its
                            // category.
                            var transactionNotification = notificationsHolder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(message.getReceivedAt().getTime());
                            transactionNotification.setAmount(money);
                            transactionNotification.setCurrencyName(parser.group(5));
                            transactionNotification.setAccountCurrencyName(parser.group(6));
                            transactionNotification.setAccountName(accountInfo);
                            transactionNotification.setToAccountName(parser.group(3));
                            transactionNotification.setComment(parser.group(3));
                            return result;
                        }
                ),
        };
    }
}
