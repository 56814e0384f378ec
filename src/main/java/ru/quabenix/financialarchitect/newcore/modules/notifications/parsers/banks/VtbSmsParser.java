/*
 * Turns bank SMS and push-notification texts into structured income, expense and transfer records
 * by supplying regex rules to the shared AbstractTransactionParser base. The constructor registers
 * labels with the base, and createRules builds an array of MessagePattern objects. Each pairs a
 * regex with a text function (most chain newline flattening and space normalising) and a lambda
 * that reads the capture groups. Each lambda parses the amount and returns null when it is zero;
 * otherwise it fills one data set of a new ParseResult with IncomeNotification,
 * ExpenseNotification and/or TransactionNotification entries. The final rule, for declined
 * payments, returns ParseResult.ofMatched() and builds no data set.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

// Parses VTB bank notifications.
public class VtbSmsParser extends AbstractTransactionParser {


    /**
     * The same label goes to the base constructor and to setNames, and setCategories receives one
     * package-style identifier; what the base class does with these values is defined there.
     */
    public VtbSmsParser() {
        super("VTB");
        setNames("VTB");
        setCategories("ru.vtb24.mobilebanking.android");
    }

    /**
     * Returns a new array on every call. In each regex, groups are numbered by their opening
     * parentheses, including optional and nested ones, so adding or removing a group shifts every
     * later matcher.group index used by that rule's lambda. Several patterns can match the same
     * text, for instance the two bare Поступление rules near the end, so editing or reordering one
     * may change which rule handles a message.
     */
    @Override
    protected MessagePattern[] createRules() {
        // Most rules share one skeleton: operation word, amount, currency, account or card word,
        // masked number, then Баланс with a balance amount that is matched but never captured, so
        // only the balance currency reaches the records. Java's \w is ASCII-only by default, so
        // (\w{3}|\S) followed by a space accepts a Latin code such as RUB or one non-space symbol
        // such as ₽, and a multi-letter Cyrillic abbreviation fits neither branch.
        return new MessagePattern[]{

                // Balance increase or refund with resulting balance
                new MessagePattern("ВТБ[-\\s]Онлайн\\s(Увеличен\\sбаланс\\sсчета|Возврат)\\s([\\d\\s]+\\,*\\d*)\\s?(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4})\\s[Бб]аланс\\s[\\d\\s]+\\,*\\d*\\s?(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // This rule requires the online prefix. Its groups are 1 for the
                            // operation phrase, 2 for the amount, 3 for the amount currency, 4 for
                            // the account or card word, 5 for the masked number and 6 for the
                            // balance currency. For '… Возврат 1 500,00 RUB Карта *1234 Баланс 9
                            // 000,00 RUB', group 2 is '1 500,00' because [\d\s]+ stops at the
                            // comma and \,*\d* takes ',00'. Group 3 is 'RUB' and group 5 is
                            // '*1234'.
                            long amount = parseDecimal(matcher.group(2));
                            // parseDecimal receives the amount text as captured, with spaces
                            // between digit groups and an optional fraction. A zero result makes
                            // the lambda return null rather than a ParseResult, so no record is
                            // built. Every rule below repeats this guard.
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // Group 1 only tells a balance increase from a refund, so it ends up
                            // solely in the comment; this rule sets no category name.
                            String categoryName = matcher.group(1);
                            // The masked number keeps its leading asterisk when passed to
                            // withPrefix, e.g. '*1234'.
                            String accountName = withPrefix(matcher.group(5));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            // The record is dated by the message's receive time, not by anything
                            // in the text; only the package-fee rule further down reads a date
                            // from the message itself.
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            // The amount currency (group 3) and the balance currency (group 6) are
                            // stored in separate fields, so a purchase in one currency against an
                            // account held in another keeps both.
                            income.setCurrencyName(matcher.group(3));
                            income.setAccountCurrencyName(matcher.group(6));
                            income.setAccountName(accountName);
                            income.setComment(categoryName);
                            return result;
                        }
                ),
                // Balance increase or refund without balance
                new MessagePattern("ВТБ[-\\s]Онлайн\\s(Увеличен\\sбаланс\\sсчета|Возврат)\\sна\\s([\\d\\s]+\\,*\\d*)\\s?(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4}).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // This shape has на before the amount and no Баланс part, so no
                            // balance currency exists to read. Only date, amount and account are
                            // set here; currency and comment are left untouched. Group 2 is the
                            // amount and group 5 the masked number, as in the rule above.
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(5));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(accountName);
                            return result;
                        }
                ),
                // Social payments, salary and pension
                new MessagePattern("(ВТБ[-\\s]Онлайн|Поступление\\sна\\sсчет)\\s(Зачисление\\sсоциальной\\sвыплаты|" +
                        "Зачисление\\sзаработной\\sплаты|Меры\\sсоциальной\\sподдержки\\sсемей,\\sимеющих\\sдетей|Страховая\\sпенсия):?" +
                        "\\s([\\d\\s]+\\,*\\d*)(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)\\s?(\\*\\d{4})\\s[Бб]аланс\\s[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Group 1 is either the online prefix or the Поступление на счет
                            // heading, and group 2 is one of four fixed payment phrases with an
                            // optional colon, which makes the amount group 3. The currency must
                            // follow the amount directly: '25 000,00₽' matches. '25 000 RUB' also
                            // matches, because the trailing space is absorbed by [\d\s]+ into
                            // group 3. '25 000,00 RUB' does not, since nothing between the
                            // fraction and the currency accepts a space.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(2);
                            String accountName = withPrefix(matcher.group(6));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(7));
                            income.setAccountName(accountName);
                            // The category joins the withPrefix result for the masked number, a
                            // space and the payment phrase, so the same kind of payment arriving
                            // on different cards falls into different categories; the plain phrase
                            // still goes to the comment.
                            income.setCategoryName(accountName + " " + categoryName);
                            income.setComment(categoryName);
                            return result;
                        }
                ),
                // Interest, salary and child benefit payments
                new MessagePattern("(ВТБ[-\\s]Онлайн\\s)?(Выплата\\s%\\sпо\\sсчету|Зарплата|Ежемес\\.пособ\\.на\\sребенка\\sв\\sвозр\\.\\sот\\s\\d+\\sдо\\s\\d+\\sлет)\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)\\s?(\\*\\d{4})\\s[Бб]аланс\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Here the online prefix is an optional group 1, and the amount uses a
                            // dot rather than a comma before the fraction (\.*), so comma amounts
                            // do not fit this rule. The child-benefit phrase accepts any whole
                            // numbers for the age range. Group 2 is the phrase, 3 the amount, 4
                            // its currency, 6 the masked number and 7 the balance currency.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(2);
                            String accountName = withPrefix(matcher.group(6));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(7));
                            income.setAccountName(accountName);
                            // Unlike the salary rule above, the category is the payment phrase
                            // alone, not combined with the account name.
                            income.setCategoryName(categoryName);
                            income.setComment(categoryName);
                            return result;
                        }
                ),
                // Debit from account or card
                new MessagePattern("(ВТБ[-\\s]Онлайн)?(.+)?\\s([Сс]писано|[Сс]писание)\\s([\\d\\s]+\\,*\\d*)(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)" +
                        "\\s(\\*\\d{4})(\\s(.*\\S))?\\s+[Бб]аланс\\s[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Groups: 1 is the optional prefix, 2 is any leading text, 3 is the
                            // verb, 4 the amount, 5 the currency, 7 the masked number, 8 the
                            // optional ' description' with its space, 9 the description and 10 the
                            // balance currency. The verb needs whitespace before it, so it cannot
                            // be the very first character of the matched text. Because (.+)? is
                            // greedy, the last occurrence of the verb that lets the rest match is
                            // the one used.
                            long amount = parseDecimal(matcher.group(4));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // For '… Списание 350,00₽ Карта *1234 SHOP CITY Баланс 1 000,00₽',
                            // group 9 is 'SHOP CITY': (.*\S) ends on a non-space, and \s+ takes
                            // the gap before Баланс. When nothing stands between the number and
                            // Баланс, group 9 is null and that null is passed as category and
                            // comment.
                            String categoryName = matcher.group(9);
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(5));
                            expense.setAccountCurrencyName(matcher.group(10));
                            expense.setAccountName(withPrefix(matcher.group(7)));
                            expense.setCategoryName(categoryName);
                            expense.setComment(categoryName);
                            return result;
                        }
                ),
                // Transfer to a recipient
                new MessagePattern("(.*)\\sПеревод\\s([\\d\\s]+\\,*\\d*)\\s?(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4})\\sполучатель\\s(.*)\\.\\s[Бб]аланс\\s[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Groups: 1 is any text before Перевод, 2 the amount, 3 the currency,
                            // 5 the masked number, 6 the recipient and 7 the balance currency. The
                            // recipient must be followed by a full stop and a space before Баланс,
                            // and that stop is not captured. For '… получатель IP SHOP. Баланс
                            // 500,00₽', greedy (.*) backs off to the last '. Баланс' and yields
                            // 'IP SHOP'.
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String comment = matcher.group(6);
                            OperationDataHolder t = result.addDataSet();
                            ExpenseNotification expense = t.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(3));
                            expense.setAccountCurrencyName(matcher.group(7));
                            expense.setAccountName(withPrefix(matcher.group(5)));
                            expense.setCategoryName(comment);
                            expense.setComment(comment);

                            // Both records come from the same holder t, so the transfer is
                            // described twice in one data set. The expense carries the recipient
                            // as category and comment, and the transaction carries the card as
                            // source and the recipient as destination, with identical amount and
                            // currencies.
                            TransactionNotification transaction = t.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(3));
                            transaction.setAccountCurrencyName(matcher.group(7));
                            transaction.setAccountName(withPrefix(matcher.group(5)));
                            transaction.setToAccountName(comment);
                            transaction.setComment(comment);
                            return result;
                        }
                ),
                // Incoming payment, optionally a transfer from someone
                new MessagePattern("(ВТБ[-\\s]Онлайн|Поступление\\s(на\\sсчет|Cash\\sBack))\\s+[Пп]оступление\\s+([\\d\\s]+\\,*\\d*)(\\w{3}|\\S)\\s+([Сс]чет|[Кк]арта)\\s+" +
                        "(\\*\\d{4})(\\s+перевод\\s+от\\s+)?\\s*(.*\\S)?\\s+[Бб]аланс\\s+[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // The heading alternation holds a nested group 2, so the amount is
                            // group 3, the currency group 4, the masked number group 6, the
                            // optional 'перевод от' phrase group 7, the trailing text group 8 and
                            // the balance currency group 9. At least one whitespace must separate
                            // the account word from the number, so 'Счет*1234' without a space
                            // falls to other rules.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // When 'перевод от' is present, group 7 takes it and group 8 holds
                            // only what follows, e.g. the sender's name. Otherwise group 8 is
                            // whatever stands before Баланс, or null if nothing does, and that
                            // value becomes both category and comment.
                            String categoryName = matcher.group(8);
                            String accountName = withPrefix(matcher.group(6));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(9));
                            income.setAccountName(accountName);
                            income.setCategoryName(categoryName);
                            income.setComment(categoryName);
                            return result;
                        }
                ),
                // Cashback
                new MessagePattern("(Поступление\\sCash\\sBack|ВТБ[-\\s]Онлайн)\\s+(Кешбек\\sпо\\sкарте\\s.*|Кешбэк\\sот\\sМир)\\s+([\\d\\s]+\\,*\\d*)(\\w{3}|\\S)\\s+([Сс]чет|[Кк]арта)\\s+" +
                        "(\\*\\d{4})\\s*[Бб]аланс\\s+[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Group 2 is either a fixed cashback phrase or 'Кешбек по карте'
                            // followed by greedy .*, so in the latter case it extends up to the
                            // last place from which an amount, currency, account word, number and
                            // Баланс still match. The whole phrase, card text included, becomes
                            // the category and comment. Group 3 is the amount, 6 the masked number
                            // and 7 the balance currency.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(2);
                            String accountName = withPrefix(matcher.group(6));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(7));
                            income.setAccountName(accountName);
                            income.setCategoryName(categoryName);
                            income.setComment(categoryName);
                            return result;
                        }
                ),
                // Incoming payment to account
                new MessagePattern("ВТБ[-\\s]Онлайн\\sПоступление\\s([\\d\\s\\.]+)(\\S)\\sСчет(\\*\\d{4})\\s" +
                        "Баланс\\s[\\d\\s\\.]+(\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Matches only 'Счет' with the masked number glued to it (Счет*1234),
                            // which the rule with \s+ before the number does not accept. The
                            // currency is one non-space character right after the amount, and dots
                            // are allowed inside the amount class. For '… Поступление 1 200.50₽
                            // Счет*1234 Баланс 5 000.00₽', group 1 is '1 200.50', group 2 '₽',
                            // group 3 '*1234' and group 4 '₽'.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(3));
                            OperationDataHolder notification = result.addDataSet();
                            IncomeNotification income = notification.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(2));
                            income.setAccountCurrencyName(matcher.group(4));
                            income.setAccountName(accountName);
                            // The transaction gets only a destination account, the one credited;
                            // no source account or comment is set by this rule.
                            TransactionNotification transaction = notification.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(2));
                            transaction.setAccountCurrencyName(matcher.group(4));
                            transaction.setToAccountName(accountName);
                            return result;
                        }
                ),
                // Crediting, optionally with the sender
                new MessagePattern("(ВТБ[-\\s]Онлайн)?(.+\\s)?Зачисление\\s+(от\\s+(.*[^\\d])\\s+)?([\\d\\s]+[\\,\\.]*\\d*)(\\w{3}|\\S)\\s+([Сс]чет|[Кк]арта)\\s*(\\*\\d{4})(\\s+[а-яА-Я\\(\\)\\s]+)?\\s+" +
                        "[Бб]аланс\\s+[\\d\\s]+[\\,\\.]*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Groups: 1 is the optional prefix, 2 the leading text, 3 the optional
                            // 'от … ' part, 4 the sender, 5 the amount, 6 its currency, 8 the
                            // masked number, 9 an optional Cyrillic note and 10 the balance
                            // currency. The sender must end on a non-digit, which keeps the amount
                            // out of group 4. For 'Зачисление от SHOP 2 500,00₽ Карта *1234 Баланс
                            // …', backtracking settles on group 4 'SHOP' and group 5 '2 500,00'.
                            // Both comma and dot decimals are accepted here.
                            long amount = parseDecimal(matcher.group(5));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(8));
                            OperationDataHolder t = result.addDataSet();
                            IncomeNotification income = t.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(6));
                            income.setAccountCurrencyName(matcher.group(10));
                            income.setAccountName(accountName);
                            TransactionNotification transaction = t.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(6));
                            transaction.setAccountCurrencyName(matcher.group(10));
                            transaction.setToAccountName(accountName);
                            // Group 4 is null when the 'от' part is absent, and then no category,
                            // comment or source account is set. Otherwise holder t is asked again
                            // for both record classes, and the sender is written as the income's
                            // category and comment and as the transaction's source account.
                            String fromAccount = matcher.group(4);
                            if (fromAccount != null && !fromAccount.isEmpty()) {
                                IncomeNotification senderIncome = t.getOrCreate(IncomeNotification.class);
                                senderIncome.setCategoryName(fromAccount);
                                senderIncome.setComment(fromAccount);
                                TransactionNotification senderTransaction = t.getOrCreate(TransactionNotification.class);
                                senderTransaction.setAccountName(fromAccount);
                                senderTransaction.setComment(fromAccount);
                            }
                            return result;
                        }
                ),
                // Cash withdrawal
                new MessagePattern("(ВТБ[-\\s]Онлайн)?(.+)?\\sСнятие\\s([\\d\\s]+\\,*\\d*)(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4})\\s(.*)\\s[Бб]аланс\\s[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Groups: 3 is the amount, 4 its currency, 6 the masked number, 7 the
                            // text between the number and Баланс, and 8 the balance currency.
                            // Group 7 needs whitespace on both sides, so with only one space
                            // between the masked number and Баланс this rule does not match.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(6));
                            TransactionNotification data = result.addDataSet().getOrCreate(TransactionNotification.class);
                            data.setDate(message.getReceivedAt().getTime());
                            data.setAmount(amount);
                            data.setCurrencyName(matcher.group(4));
                            data.setAccountCurrencyName(matcher.group(8));
                            data.setAccountName(accountName);
                            // Cash leaving the card is recorded as a transfer rather than an
                            // expense: the source is the prefixed card name and the destination is
                            // the same name with ' WITHDRAW' appended. The deposit rule below
                            // mirrors this, with ' REFILL' as the source.
                            data.setToAccountName(accountName + " WITHDRAW");
                            data.setComment(matcher.group(7));
                            return result;
                        }
                ),
                // Cash deposit
                new MessagePattern("(ВТБ[-\\s]Онлайн)?(.+)?\\sВнесение\\s([\\d\\s]+\\,*\\d*)(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)\\s(\\*\\d{4})\\s(.*)\\s[Бб]аланс\\s[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Same groups as the withdrawal rule above: 3 is the amount, 4 its
                            // currency, 6 the masked number, 7 the location text and 8 the balance
                            // currency; the direction is reversed in the record.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(6));
                            TransactionNotification data = result.addDataSet().getOrCreate(TransactionNotification.class);
                            data.setDate(message.getReceivedAt().getTime());
                            data.setAmount(amount);
                            data.setCurrencyName(matcher.group(4));
                            data.setAccountCurrencyName(matcher.group(8));
                            data.setToAccountName(accountName);
                            // The card is the destination and the appended-name account is the
                            // source, so a deposit reads as money moving from a separate cash
                            // account into the card.
                            data.setAccountName(accountName + " REFILL");
                            data.setComment(matcher.group(7));
                            return result;
                        }
                ),
                // Transliterated payment notification, a trailing link is cut off
                new MessagePattern("[Oo]placheno\\.\\s([\\d\\s]+\\,*\\d*)\\s\\w{3}\\s+"
                        + "([Ss]chet|[Kk]arta)\\s(\\*\\d{4})\\.\\s(.*)\\s+(https:)?.*",
                        (matcher, message) -> {
                            // Unlike its neighbours, this rule passes no text function to
                            // MessagePattern, and the currency after the amount is matched but not
                            // captured, so no currency fields are set. Group 1 is the amount, 3
                            // the masked number and 4 the description. (.*) in group 4 is greedy
                            // and followed only by \s+ and optional parts, so it runs to the last
                            // whitespace in the message and can swallow a link when more words
                            // follow it.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(4);
                            if (categoryName != null && categoryName.contains("https://")) {
                                int linkStart = categoryName.lastIndexOf("https://");
                                categoryName = categoryName.substring(0, linkStart > 0 && categoryName.charAt(linkStart - 1) == ' ' ? linkStart - 1 : linkStart);
                            }

                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(withPrefix(matcher.group(3)));
                            expense.setCategoryName(categoryName);
                            expense.setComment(categoryName);
                            return result;
                        }
                ),
                // Payment
                new MessagePattern("(ВТБ[-\\s]Онлайн)?(.+)?\\s[Оо]плата\\s([\\d\\s]+[,\\.]*\\d*)(\\w{3}|\\S)\\s([Cc]чет|[Кк]арта)\\s?(\\*\\d{4})\\s(.*\\S)\\s+[Бб]аланс\\s[\\d\\s]+[,\\.]*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Groups: 3 is the amount, with a comma or dot fraction, 4 its
                            // currency, 6 the masked number, 7 the merchant text and 8 the balance
                            // currency. The space between the account word and the number is
                            // optional. Group 7 must end on a non-space character, so unlike the
                            // debit rule above it cannot be null or empty when this rule matches.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(7);
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(4));
                            expense.setAccountCurrencyName(matcher.group(8));
                            expense.setAccountName(withPrefix(matcher.group(6)));
                            expense.setCategoryName(categoryName);
                            expense.setComment(categoryName);
                            return result;
                        }
                ),
                // Debit from account
                new MessagePattern("Списано\\s([\\d\\s\\.]+)(\\S)\\sСчет(\\*\\d{4})\\s(.*)\\s"
                        + "Баланс\\s[\\d\\s\\.]+(\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // This shape has no prefix, a capitalised verb and 'Счет' glued to the
                            // number, which the earlier debit rule does not accept because it
                            // requires whitespace between the account word and the number. Dots
                            // may appear in the amount, and the currency is a single character.
                            // Group 4, the text before Баланс, becomes category and comment.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(4);
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(2));
                            expense.setAccountCurrencyName(matcher.group(5));
                            expense.setAccountName(withPrefix(matcher.group(3)));
                            expense.setCategoryName(categoryName);
                            expense.setComment(categoryName);
                            return result;
                        }
                ),
                // Service package payment, dated by the message text
                new MessagePattern("(Оплата\\sпакета\\s\"[^\"]*\")\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S);\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\sСчет\\s(\\*[\\d]+).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        matcher -> {
                            // This lambda takes only the matcher. Group 1 is the whole 'Оплата
                            // пакета' phrase with the quoted package name, quotes included. Group
                            // 2 is the amount with a dot fraction, group 3 its currency before the
                            // semicolon, group 4 a date shaped like dd.MM.yyyy, and group 5 the
                            // account number, which may have any count of digits after the
                            // asterisk. No currency field is set.
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(1);
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            // Only this rule dates the record from the message text. The regex
                            // checks only the digit layout, so parseDate decides what happens with
                            // an impossible day or month.
                            expense.setDate(parseDate("dd.MM.yyyy", matcher.group(4)));
                            expense.setAmount(amount);
                            expense.setAccountName(withPrefix(matcher.group(5)));
                            expense.setCategoryName(categoryName);
                            expense.setComment(categoryName);
                            return result;
                        }
                ),
                // Commission
                new MessagePattern("(Комиссия)\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\sСчет(\\*[\\d]+)\\s(за\\s.*)\\sБаланс\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Group 1 is the fixed word Комиссия, 2 the amount with a dot
                            // fraction, 3 its currency, 4 the account number glued to Счет with
                            // any digit count, 5 the 'за …' reason and 6 the balance currency.
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            // The category joins the fixed word and the reason, so each kind of
                            // fee gets its own category, e.g. Комиссия followed by a space and the
                            // 'за …' text.
                            String categoryName = matcher.group(1) + " " + matcher.group(5);
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(withPrefix(matcher.group(4)));
                            expense.setCurrencyName(matcher.group(3));
                            expense.setAccountCurrencyName(matcher.group(6));
                            expense.setCategoryName(categoryName);
                            expense.setComment(categoryName);
                            return result;
                        }
                ),
                // Funds credited to a brokerage account
                new MessagePattern("[^!]*!\\sНа\\sВаш\\sброкерский\\sсчет\\sпо\\sСоглашению\\s(\\w+)\\sзачислены\\sденежные\\sсредства\\sв\\sсумме\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\sОснование:\\s(.*\\S)\\s*\\..*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // The greeting before the first '!' is skipped by [^!]*. Group 1 is
                            // the agreement identifier (ASCII word characters only), 2 the amount
                            // with a dot fraction, 3 a three-letter currency code and 4 the stated
                            // reason. Group 4 is greedy and ends at the last full stop that
                            // follows a non-space character, so any sentences after the reason are
                            // absorbed into it.
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(4) + " " + matcher.group(1);
                            // The account name is built from the currency code and the agreement
                            // identifier, so different currencies under one agreement become
                            // different accounts. The category puts the reason before the
                            // identifier. The currency is not written to the currency fields.
                            String accountName = withPrefix(matcher.group(3) + " " + matcher.group(1));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(accountName);
                            income.setCategoryName(categoryName);
                            income.setComment(categoryName);
                            return result;
                        }
                ),
                // Incoming payment, optionally with the sender
                new MessagePattern("Поступление\\s([\\d\\s\\.]+)(\\S)\\sСчет(\\*\\d{4})"
                        + "(\\sот\\s([А-Яа-я\\s\\w\\\"!]*))?\\sБаланс\\s[\\d\\s\\.]+(\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Groups: 1 is the amount, 2 its currency, 3 the masked number glued
                            // to Счет, 4 the optional 'от …' part, 5 the sender and 6 the balance
                            // currency. The sender class allows Cyrillic А–я, ASCII word
                            // characters, spaces, quotes and '!', so a sender with a comma or full
                            // stop fails here while the next rule, with an open (.*), still
                            // matches such text.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            OperationDataHolder t = result.addDataSet();
                            String accountName = withPrefix(matcher.group(3));
                            IncomeNotification income = t.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(2));
                            income.setAccountCurrencyName(matcher.group(6));
                            income.setAccountName(accountName);
                            TransactionNotification transaction = t.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(2));
                            transaction.setAccountCurrencyName(matcher.group(6));
                            transaction.setToAccountName(accountName);
                            // Group 5 is null when the 'от' part is absent and may be empty
                            // because its class uses *; both cases skip this block. Otherwise
                            // holder t is asked again for both classes, and the sender becomes the
                            // income's category and comment and the transaction's source account.
                            String categoryName = matcher.group(5);
                            if (categoryName != null && !categoryName.isEmpty()) {
                                IncomeNotification senderIncome = t.getOrCreate(IncomeNotification.class);
                                senderIncome.setCategoryName(categoryName);
                                senderIncome.setComment(categoryName);
                                TransactionNotification senderTransaction = t.getOrCreate(TransactionNotification.class);
                                senderTransaction.setAccountName(categoryName);
                                senderTransaction.setComment(categoryName);
                            }
                            return result;
                        }
                ),
                // Incoming payment with a description
                new MessagePattern("Поступление\\s([\\d\\s\\.]+)(\\S)\\sСчет(\\*\\d{4})\\s(.*)\\sБаланс\\s[\\d\\s\\.]+(\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Everything between the masked number and Баланс becomes category and
                            // comment, including a leading 'от' when present. Text with a plain
                            // sender therefore fits both this rule and the one above, which
                            // records the sender as a transaction source instead.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            OperationDataHolder t = result.addDataSet();
                            String accountNumber = withPrefix(matcher.group(3));
                            IncomeNotification income = t.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(2));
                            income.setAccountCurrencyName(matcher.group(5));
                            income.setAccountName(accountNumber);
                            income.setCategoryName(matcher.group(4));
                            income.setComment(matcher.group(4));
                            return result;
                        }
                ),
                // Pension
                new MessagePattern("(Страховая\\sпенсия)\\s([\\d\\s\\.]+)(\\S)\\sСчет\\s(\\*\\d{4})\\sБаланс\\s[\\d\\s\\.]+(\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Handles the pension phrase at the very start of the text, with a
                            // space between Счет and the number. The earlier salary-and-pension
                            // rule requires the prefix or the Поступление на счет heading before
                            // it. Here the category is the fixed phrase alone, not joined with the
                            // account name.
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            OperationDataHolder t = result.addDataSet();
                            String accountName = withPrefix(matcher.group(4));
                            IncomeNotification income = t.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(3));
                            income.setAccountCurrencyName(matcher.group(5));
                            income.setAccountName(accountName);
                            income.setCategoryName(matcher.group(1));
                            income.setComment(matcher.group(1));
                            return result;
                        }
                ),
                // Refund
                new MessagePattern("(Возврат)\\s([\\d\\s]+\\.*\\d*)\\s?(\\w{3}|\\S)\\s([Сс]чет|[Кк]арта)\\s?(\\*\\d{4})\\s[Бб]аланс\\s[\\d\\s]+\\.*\\d*\\s?(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Refund without the prefix and with a dot fraction (\.*), whereas the
                            // refund branch of the first rule requires the prefix and a comma. As
                            // there, only the comment gets the operation word; no category is set.
                            long amount = parseDecimal(matcher.group(2));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String categoryName = matcher.group(1);
                            String accountName = withPrefix(matcher.group(5));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(3));
                            income.setAccountCurrencyName(matcher.group(6));
                            income.setAccountName(accountName);
                            income.setComment(categoryName);
                            return result;
                        }
                ),
                // Deposit to account or card
                new MessagePattern("Внесение\\s([\\d\\s\\.]+)(\\S)\\s(Счет|Карта)(\\*\\d{4})\\s(.*)\\sБаланс\\s[\\d\\s\\.]+(\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // Groups: 1 is the amount, 2 its currency, 3 the capitalised word Счет
                            // or Карта, 4 the masked number glued to it, 5 the text before Баланс
                            // and 6 the balance currency. The earlier deposit rule instead needs
                            // whitespace before Внесение and a space before the number.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            String comment = matcher.group(5);
                            String accountName = withPrefix(matcher.group(4));

                            TransactionNotification transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(2));
                            transaction.setAccountCurrencyName(matcher.group(6));
                            transaction.setToAccountName(accountName);
                            // As in the earlier deposit rule, the card is the destination and a
                            // source name is formed by appending ' REFILL' to it; the text before
                            // Баланс goes only to the comment.
                            transaction.setAccountName(accountName + " REFILL");
                            transaction.setComment(comment);
                            return result;
                        }
                ),
                // Outgoing transfer, optionally with the recipient
                new MessagePattern("Перевод\\s(\\d+\\.*\\d*)(\\S|\\w{3})\\sСчет([\\*\\d]+)\\s?([\\\"а-яА-я\\w\\s\\.\\(\\)]*)?\\sБаланс\\s\\d+\\.*\\d*(\\S|\\w{3}).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (matcher, message) -> {
                            // The amount here is digits with an optional dot fraction and no
                            // spaces, so '1 000.00' does not match. For the currency, (\S|\w{3})
                            // tries one character first; with '100RUB' the single-character branch
                            // fails at the next \s and the three-letter branch takes 'RUB'. Group
                            // 3 accepts any run of asterisks and digits. Group 4, the optional
                            // recipient, may carry spaces at either end.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0L) {
                                return null;
                            }
                            ParseResult result = new ParseResult();
                            OperationDataHolder t = result.addDataSet();
                            String accountName = withPrefix(matcher.group(3));
                            ExpenseNotification expense = t.getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(2));
                            expense.setAccountCurrencyName(matcher.group(5));
                            expense.setAccountName(accountName);
                            TransactionNotification transaction = t.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(2));
                            transaction.setAccountCurrencyName(matcher.group(5));
                            transaction.setAccountName(accountName);
                            // Group 4 may be null or empty; both skip this block, leaving the
                            // transaction with a source but no destination. Otherwise the
                            // recipient is trimmed before use: for '… Счет*1234 SHOP Баланс …' it
                            // is 'SHOP', and the destination becomes the withPrefix result for
                            // '*1234', a space and 'SHOP'.
                            String categoryName = matcher.group(4);
                            if (categoryName != null && !categoryName.isEmpty()) {
                                categoryName = categoryName.trim();
                                ExpenseNotification recipientExpense = t.getOrCreate(ExpenseNotification.class);
                                recipientExpense.setCategoryName(categoryName);
                                recipientExpense.setComment(categoryName);
                                TransactionNotification recipientTransaction = t.getOrCreate(TransactionNotification.class);
                                recipientTransaction.setToAccountName(accountName + " " + categoryName);
                                recipientTransaction.setComment(categoryName);
                            }
                            return result;
                        }
                ),
                // Declined payment
                new MessagePattern(".*оплата\\sотклонена.*", MessagePattern.flattenNewlinesToSpaces(),
                        matcher -> ParseResult.ofMatched()
                )
        };
    }

}
