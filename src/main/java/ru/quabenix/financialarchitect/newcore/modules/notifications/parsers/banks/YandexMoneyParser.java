/*
 * Turns YooMoney wallet messages, in Russian and English, into records. Each pattern pairs a
 * regular expression with a handler. The handler reads the capture groups and returns null when
 * the amount is zero. Otherwise it fills a data set with an expense, an income, a transaction or a
 * pair of them, all dated with the message's receipt time. Russian forms put a comma before the
 * fraction and pass amounts to parseDecimal. English forms use a dot and parseAmount. The two
 * "several transfers" rules sum every listed amount, and only the Russian fee-bearing transfer
 * adds a second data set.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class YandexMoneyParser extends AbstractTransactionParser {

    public YandexMoneyParser() {
        super("Yandex.Money");
        setCategories("ru.yandex.money", "ru.yoo.money");
        setNames();
    }

    @Override
    protected MessagePattern[] createRules() {
        // Currency groups take either three word characters, as in RUB, or one non-space symbol
        // such as ₽. Balance digits may include asterisks, so a masked balance still matches.
        return new MessagePattern[]{
                new MessagePattern(
                        "ЮMoney\\sВы\\sзаплатили\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\s(.*)\\." +
                                "\\sДоступно\\s[\\d\\s\\*]+,*[\\d*]*\\s(\\w{3}|[^\\s\\*]).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Groups: 1 is the paid amount, 2 its currency, 3 the payee and 4 the
                            // balance currency. Because (.*) is greedy, the payee runs up to the
                            // last ". Доступно", so a payee that contains dots stays whole.
                            long amount = parseDecimal(matcher.group(1));

                            if (amount == 0)
                                return null;

                            ParseResult result = new ParseResult();

                            ExpenseNotification ex = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            ex.setDate(message.getReceivedAt().getTime());
                            ex.setAmount(amount);
                            ex.setCurrencyName(matcher.group(2));
                            ex.setAccountCurrencyName(matcher.group(4));
                            // The pattern captures no wallet, so the account name is derived from
                            // the payment currency in group 2.
                            ex.setAccountName(withPrefix(matcher.group(2)));

                            // The payee text is used both as the category and as the comment.
                            ex.setCategoryName(matcher.group(3));
                            ex.setComment(matcher.group(3));

                            return result;

                        }
                ),
                new MessagePattern(
                        "YooMoney\\sYou\\spaid\\s([\\d\\s,]+\\.*\\d*)\\s(\\w{3}|\\S)\\s?(.*)\\." +
                                "\\sYour\\sbalance\\sis\\s[\\d\\s\\*,]+\\.*[\\d*]*\\s(\\w{3}|[^\\s\\*]).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Same layout as the Russian rule, except that the space before the
                            // payee is optional. The amount may also hold commas and a dot.
                            long amount = parseAmount(matcher.group(1));

                            if (amount == 0)
                                return null;

                            ParseResult result = new ParseResult();

                            ExpenseNotification ex = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            ex.setDate(message.getReceivedAt().getTime());
                            ex.setAmount(amount);
                            ex.setCurrencyName(matcher.group(2));
                            ex.setAccountCurrencyName(matcher.group(4));
                            ex.setAccountName(withPrefix(matcher.group(2)));

                            ex.setCategoryName(matcher.group(3));
                            ex.setComment(matcher.group(3));

                            return result;
                        }
                ),
                new MessagePattern(
                        "YooMoney\\sYou\\swithdrew\\s([\\d\\s,]+\\.*\\d*)\\s(\\w{3}|\\S).*(\\(.*\\))\\." +
                                "\\s.*\\sBalance\\s[\\d\\s\\*,]+\\.*[\\d*]*\\s(\\w{3}|[^\\s\\*]).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Group 3 is a parenthesised text that ends right before a dot. The
                            // greedy .* ahead of it makes it start at the last opening parenthesis
                            // that still lets the rest match. Group 4 is the currency after
                            // "Balance".
                            long amount = parseAmount(matcher.group(1));

                            if (amount == 0)
                                return null;

                            ParseResult result = new ParseResult();

                            String accountName = withPrefix(matcher.group(2));

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification tr =
                                    result.addDataSet().getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            tr.setDate(message.getReceivedAt().getTime());
                            tr.setAmount(amount);
                            tr.setCurrencyName(matcher.group(2));
                            tr.setAccountCurrencyName(matcher.group(4));
                            tr.setAccountName(accountName);
                            // A withdrawal is recorded as a transfer from the currency-named
                            // account to a companion account. If withPrefix gives X, the
                            // to-account is "X WITHDRAW".
                            tr.setToAccountName(accountName + " WITHDRAW");
                            tr.setComment(matcher.group(3));

                            return result;
                        }
                ),
                new MessagePattern(
                        "Деньги\\sсписаны\\sВы\\sзаплатили\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\sиз\\sкошелька\\s(\\d+).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Group 3 is the wallet number, digits only. The currency in group 2
                            // is matched but not stored, and neither record gets a category.
                            long amount = parseDecimal(matcher.group(1));

                            if (amount == 0)
                                return null;

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            String accountName = withPrefix(matcher.group(3));

                            // The expense and the transaction are taken from the same holder ds,
                            // one per class, and share the date, the amount and the account.
                            ExpenseNotification ex = ds.getOrCreate(ExpenseNotification.class);
                            ex.setDate(message.getReceivedAt().getTime());
                            ex.setAmount(amount);
                            ex.setAccountName(accountName);

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification tr =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            tr.setDate(message.getReceivedAt().getTime());
                            tr.setAmount(amount);
                            tr.setAccountName(accountName);

                            return result;
                        }
                ),
                new MessagePattern(
                        "Debited\\sYou've\\spaid\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}|\\S)\\sfrom\\sthe\\s[Ww]allet\\s(\\d+).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // English counterpart of the rule above: "Wallet" may be capitalised,
                            // and the amount may hold commas and a dot before parseAmount reads
                            // it.
                            long amount = parseAmount(matcher.group(1));

                            if (amount == 0)
                                return null;

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            String accountName = withPrefix(matcher.group(3));

                            ExpenseNotification ex = ds.getOrCreate(ExpenseNotification.class);
                            ex.setDate(message.getReceivedAt().getTime());
                            ex.setAmount(amount);
                            ex.setAccountName(accountName);

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification tr =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            tr.setDate(message.getReceivedAt().getTime());
                            tr.setAmount(amount);
                            tr.setAccountName(accountName);

                            return result;
                        }
                ),
                new MessagePattern(
                        "(ЮMoney\\s)?[Вв]ы\\sперевели\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\s(.*)\\.(\\sЕщё\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\s—\\sкомиссия\\.)" +
                                "\\sДоступно\\s[\\d\\s\\*]+,*[\\d*]*\\s(\\w{3}|[^\\s\\*]).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Groups: 2 is the amount, 3 the currency, 4 the recipient text, and 8
                            // the balance currency. Group 5 is the fee sentence, with 6 the fee
                            // amount and 7 the fee currency. The fee sentence is not optional, so
                            // only messages carrying "Ещё … — комиссия." match. Group 1 allows the
                            // ЮMoney header to be present or absent.
                            long amount = parseDecimal(matcher.group(2));

                            if (amount == 0)
                                return null;

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            // The text carries no wallet number, so the account is named from the
                            // balance currency in group 8.
                            String accountName = withPrefix(matcher.group(8));

                            ExpenseNotification ex = ds.getOrCreate(ExpenseNotification.class);
                            ex.setDate(message.getReceivedAt().getTime());
                            ex.setAmount(amount);
                            ex.setAccountCurrencyName(matcher.group(8));
                            ex.setCurrencyName(matcher.group(3));
                            ex.setAccountName(accountName);

                            ex.setCategoryName(matcher.group(4));
                            ex.setComment(matcher.group(4));


                            // The transaction moves the amount from that account to an account
                            // named by the raw recipient text, which does not pass through
                            // withPrefix.
                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification tr =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            tr.setDate(message.getReceivedAt().getTime());
                            tr.setAmount(amount);
                            tr.setAccountCurrencyName(matcher.group(8));
                            tr.setCurrencyName(matcher.group(3));
                            tr.setAccountName(accountName);
                            tr.setToAccountName(matcher.group(4));
                            tr.setComment(matcher.group(4));

                            // The fee becomes its own expense in a second data set, priced in the
                            // transfer currency of group 3 and filed under "Комиссия". For "Вы
                            // перевели 500 ₽ получателю. Ещё 5 ₽ — комиссия. Доступно 1 000 ₽"
                            // group 4 is "получателю". That gives an expense and a transaction for
                            // the 500, plus a fee expense for the 5. A zero fee adds nothing.
                            long feeAmount = parseDecimal(matcher.group(6));

                            if (feeAmount > 0) {
                                ExpenseNotification exFee = result.addDataSet().getOrCreate(ExpenseNotification.class);
                                exFee.setDate(message.getReceivedAt().getTime());
                                exFee.setAmount(feeAmount);
                                exFee.setAccountCurrencyName(matcher.group(8));
                                exFee.setCurrencyName(matcher.group(3));
                                exFee.setAccountName(accountName);
                                exFee.setCategoryName("Комиссия");
                                exFee.setComment("Комиссия");
                            }

                            return result;
                        }
                ),
                new MessagePattern(
                        "[Пп]ришли\\sденьги\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\sв\\sкошелек\\s([\\w|-]*).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Group 3 is the wallet id. Its class [\w|-] also admits the
                            // characters | and -, and it may be empty.
                            long amount = parseDecimal(matcher.group(1));

                            if (amount == 0)
                                return null;

                            String accountName = withPrefix(matcher.group(3));

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            IncomeNotification d = ds.getOrCreate(IncomeNotification.class);
                            d.setDate(message.getReceivedAt().getTime());
                            d.setAmount(amount);
                            d.setAccountName(accountName);
                            // The income is filed under a category made of the account name plus "
                            // INCOME". The transaction gets only a to-account and no source
                            // account.
                            d.setCategoryName(accountName + " INCOME");

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification ut =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            ut.setDate(message.getReceivedAt().getTime());
                            ut.setAmount(amount);
                            ut.setToAccountName(accountName);

                            return result;
                        }
                ),
                new MessagePattern(
                        "[Rr]eceived\\s[Pp]ayment\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\sto\\s([\\w|-]*)'s\\s[Ww]allet.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // English form: the amount takes digits, spaces and a dot but no
                            // comma, and the wallet id comes right before "'s wallet".
                            long amount = parseAmount(matcher.group(1));

                            if (amount == 0)
                                return null;

                            String accountName = withPrefix(matcher.group(3));

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            IncomeNotification d = ds.getOrCreate(IncomeNotification.class);
                            d.setDate(message.getReceivedAt().getTime());
                            d.setAmount(amount);
                            d.setAccountName(accountName);
                            d.setCategoryName(accountName + " INCOME");

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification ut =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            ut.setDate(message.getReceivedAt().getTime());
                            ut.setAmount(amount);
                            ut.setToAccountName(accountName);

                            return result;
                        }
                ),
                new MessagePattern(
                        "[Вв]ы\\sполучили\\sперевод,\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\s[Дд]еньги\\sв\\sкошельке\\s([\\w|-]*)\\.\\s" +
                                "Отправитель\\s—\\s(.*)\\s[Оо]тправлено\\s.*\\.\\s[Дд]анные\\sотправителя:\\s(.*),\\s.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Group 4 is the sender, running up to the last "отправлено" that
                            // still lets the rest match. Group 5 is the sender data, up to the
                            // last comma followed by a space.
                            long amount = parseDecimal(matcher.group(1));

                            if (amount == 0)
                                return null;

                            String accountName = withPrefix(matcher.group(3));
                            // Sender and sender data, joined by a space, form the category. The
                            // same name is also the transaction's source account, so the money
                            // flows from it into the own wallet.
                            String categoryName = matcher.group(4) + " " + matcher.group(5);

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            IncomeNotification d = ds.getOrCreate(IncomeNotification.class);
                            d.setDate(message.getReceivedAt().getTime());
                            d.setAmount(amount);
                            d.setAccountName(accountName);
                            d.setCategoryName(categoryName);
                            d.setComment(matcher.group(4));

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification ut =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            ut.setDate(message.getReceivedAt().getTime());
                            ut.setAmount(amount);
                            ut.setToAccountName(accountName);
                            ut.setAccountName(categoryName);
                            ut.setComment(matcher.group(4));

                            return result;
                        }
                ),
                new MessagePattern(
                        "\\d+\\sперевод(а|ов)\\sдля\\s([\\w|-]*)(\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S))+.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // The amount group repeats, and a Java matcher keeps only the captures
                            // from the last repetition. Every listed amount is therefore read again
                            // from the repeated part and summed: for "2 перевода для abc 100 ₽ 200 ₽"
                            // it is 300. Group 1 holds only the word ending.
                            String amounts = matcher.group().substring(matcher.end(2) - matcher.start(), matcher.end(3) - matcher.start());
                            // Indexes from start(), end(2) and end(3) are positions in the whole
                            // input, so start() is subtracted to cut the same span out of group().
                            // end(3) is the end of the last repetition, so the span covers every
                            // listed amount. The inner pattern is the body of the repeated group,
                            // and each find() yields the next amount.
                            java.util.regex.Matcher am = java.util.regex.Pattern.compile("\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)").matcher(amounts);
                            long amount = 0;
                            while (am.find())
                                amount += parseDecimal(am.group(1));

                            // Only a sum of zero drops the message. A single zero entry among
                            // non-zero ones does not.
                            if (amount == 0)
                                return null;

                            String accountName = withPrefix(matcher.group(2));

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            // Recorded like a single incoming transfer: an income under the
                            // wallet's " INCOME" category, and a transaction into the wallet.
                            IncomeNotification d = ds.getOrCreate(IncomeNotification.class);
                            d.setDate(message.getReceivedAt().getTime());
                            d.setAmount(amount);
                            d.setAccountName(accountName);
                            d.setCategoryName(accountName + " INCOME");

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification ut =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            ut.setDate(message.getReceivedAt().getTime());
                            ut.setAmount(amount);
                            ut.setToAccountName(accountName);

                            return result;
                        }
                ),
                new MessagePattern(
                        "\\d+\\stransfers\\sfor\\s([\\w|-]*)(\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S))+.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // As in the Russian form, every listed amount is read again from the
                            // repeated part and summed.
                            String amounts = matcher.group().substring(matcher.end(1) - matcher.start(), matcher.end(2) - matcher.start());
                            // Here group 1 is the wallet and group 2 the repeated part. Amounts
                            // may hold a dot but no comma, and each goes through parseAmount.
                            java.util.regex.Matcher am = java.util.regex.Pattern.compile("\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)").matcher(amounts);
                            long amount = 0;
                            while (am.find())
                                amount += parseAmount(am.group(1));

                            if (amount == 0)
                                return null;

                            String accountName = withPrefix(matcher.group(1));

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            IncomeNotification d = ds.getOrCreate(IncomeNotification.class);
                            d.setDate(message.getReceivedAt().getTime());
                            d.setAmount(amount);
                            d.setAccountName(accountName);
                            d.setCategoryName(accountName + " INCOME");

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification ut =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            ut.setDate(message.getReceivedAt().getTime());
                            ut.setAmount(amount);
                            ut.setToAccountName(accountName);

                            return result;
                        }
                ),

                new MessagePattern(
                        "Готово,\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\sу\\sполучателя\\sЭто\\s(.*),\\s([\\w|-]*),\\s.*" +
                                "\\.\\sОтправлено\\s.*\\sв\\s\\d+:\\d+\\." +
                                "\\sВаш\\sкошелёк:\\s([\\w|-]*)\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Groups: 1 is the amount, 3 the recipient name, 4 the recipient id
                            // and 5 the own wallet after "Ваш кошелёк:". The send time must appear
                            // as digits, a colon and digits.
                            long amount = parseDecimal(matcher.group(1));

                            if (amount == 0)
                                return null;

                            String accountName = withPrefix(matcher.group(5));
                            String categoryName = matcher.group(3) + " " + matcher.group(4);

                            ParseResult result = new ParseResult();

                            OperationDataHolder ds = result.addDataSet();

                            // Recorded as an expense from the own wallet. The recipient-based name
                            // is the category and also the transaction's to-account.
                            ExpenseNotification d = ds.getOrCreate(ExpenseNotification.class);
                            d.setDate(message.getReceivedAt().getTime());
                            d.setAmount(amount);
                            d.setAccountName(accountName);
                            d.setCategoryName(categoryName);
                            d.setComment(matcher.group(3));

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification ut =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            ut.setDate(message.getReceivedAt().getTime());
                            ut.setAmount(amount);
                            ut.setToAccountName(categoryName);
                            ut.setAccountName(accountName);
                            ut.setComment(matcher.group(3));

                            return result;
                        }
                ),

                new MessagePattern(
                        "ЮMoney\\s(Вернулось|Возвращаем)\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\sпо\\s(операции|платежу)\\s(.*)",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // Both "Вернулось" and "Возвращаем", and both "операции" and
                            // "платежу", lead here. Group 5, the rest of the text, names the
                            // operation and is kept as the comment.
                            long amount = parseDecimal(matcher.group(2));

                            if (amount == 0)
                                return null;

                            // The account is named from the currency in group 3. Only an income is
                            // recorded, with no transaction and no category.
                            String accountName = withPrefix(matcher.group(3));

                            ParseResult result = new ParseResult();

                            IncomeNotification d = result.addDataSet().getOrCreate(IncomeNotification.class);
                            d.setDate(message.getReceivedAt().getTime());
                            d.setAmount(amount);
                            d.setAccountName(accountName);
                            d.setComment(matcher.group(5));

                            return result;
                        }
                ),
        };
    }
}
