/*
 * Reads bank notification texts by trying a fixed list of regular-expression rules, each paired
 * with a handler that reads the capture groups and builds a ParseResult. Every handler parses the
 * amount and returns null when it is zero. Otherwise it calls addDataSet and uses getOrCreate on
 * the returned holder to attach expense, income or transfer notifications, so notifications taken
 * from one holder are grouped together. Commission amounts are placed under a second addDataSet
 * call. Most handlers stamp the message's receipt time from getReceivedAt, while the two
 * Latin-script transfer and savings rules parse the date out of the text instead.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class PochtaBankParser extends AbstractTransactionParser {
    public PochtaBankParser() {
        super("POCHTABANK");
        setNames("POCHTABANK");
        setCategories("ru.letobank.Prometheus");
    }

    /**
     * Amount groups use the shape [\d\s]+\.*\d*, so an amount written with space-separated
     * thousands such as "12 345.67" is captured whole and passed to parseAmount. Because \.*
     * allows zero dots, a plain "1500" matches too.
     */
    @Override
    protected MessagePattern[] createRules() {
        // Cyrillic card payment or debit, e.g. "Почта Банк Card1234 14:05 Оплата 1 250.00 RUR SHOP
        // NAME Баланс 8 000.00 RUR". Group 1 is "Card1234", 3 is "1 250.00", 4 the operation
        // currency, 5 the greedy merchant text "SHOP NAME" ending before the last " Баланс", and 6
        // the balance currency. Group 2 (Оплата or Списание) only has to match and is never read.
        return new MessagePattern[]{
                new MessagePattern("Почта\\sБанк\\s(\\w+\\d{4})\\s[\\d:]+\\s(Оплата|Списание)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s(.*)\\sБаланс\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // A zero amount rejects the whole message with null instead of recording an
                    // empty operation, and every handler in this table repeats this check.
                    long amount = parseAmount(m.group(3));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(1));

                    ParseResult result = new ParseResult();

                    // The merchant text is used as both category and comment. The operation
                    // currency and the balance currency are stored in separate fields, so a
                    // purchase in one currency against an account in another keeps both.
                    ExpenseNotification exNot = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    exNot.setDate(m2.getReceivedAt().getTime());
                    exNot.setAmount(amount);
                    exNot.setCurrencyName(m.group(4));
                    exNot.setAccountCurrencyName(m.group(6));
                    exNot.setAccountName(account);
                    exNot.setCategoryName(m.group(5));
                    exNot.setComment(m.group(5));

                    return result;
                }),
                new MessagePattern("(Почта\\sБанк\\s)?(Пополнение\\sот\\sПенсионного\\sФонда\\sРФ)\\sна\\s([\\d\\s]+\\.*\\d*)\\s?(\\S{1,3})\\.\\s(Доступно|Баланс)\\s[\\d\\s]+\\.*\\d*\\s?(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // Pension fund top-up, with or without the leading bank name (optional group
                    // 1), e.g. "Пополнение от Пенсионного Фонда РФ на 15 000.00 р. Доступно 20
                    // 000.00 р.". Group 2 is the fixed phrase reused as category and comment, 3 is
                    // "15 000.00", and 4 is its currency of up to three non-space characters,
                    // optionally joined to the number. Group 6 is the currency after the Доступно
                    // or Баланс figure.
                    long amount = parseAmount(m.group(3));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(6));

                    ParseResult result = new ParseResult();

                    IncomeNotification inNot = result.addDataSet().getOrCreate(IncomeNotification.class);
                    inNot.setDate(m2.getReceivedAt().getTime());
                    inNot.setAmount(amount);
                    inNot.setCurrencyName(m.group(4));
                    inNot.setAccountCurrencyName(m.group(6));
                    inNot.setAccountName(account);
                    inNot.setCategoryName(m.group(2));
                    inNot.setComment(m.group(2));

                    return result;
                }),
                new MessagePattern("Почта\\sБанк\\sВыплата\\sвознаграждения\\sпо\\sпрограмме\\s(.*?)\\s(\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*)\\s(\\S{1,3})\\..*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // Reward payout, e.g. "Почта Банк Выплата вознаграждения по программе Bonus 1
                    // 234.50 р.". The lazy group 1 grows one character at a time until an amount
                    // followed by a currency and a dot can match, giving "Bonus". The amount
                    // alternation allows spaces only between three-digit blocks, so group 2 is "1
                    // 234.50". No currency fields are filled in for this rule.
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(3));

                    ParseResult result = new ParseResult();

                    IncomeNotification inNot = result.addDataSet().getOrCreate(IncomeNotification.class);
                    inNot.setDate(m2.getReceivedAt().getTime());
                    inNot.setAmount(amount);
                    inNot.setAccountName(account);
                    inNot.setCategoryName(m.group(1));
                    inNot.setComment(m.group(1));

                    return result;
                }),
                new MessagePattern("Почта\\sБанк\\sУспешный\\sперевод\\sчерез\\sСБП\\sсчет\\s(\\*\\d{4}),\\sсумма\\s([\\d\\s]+\\.*\\d*)\\s?(\\S{1,3})\\,\\s(.*)\\.\\sв\\s.*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // Outgoing SBP transfer, e.g. "... счет *1234, сумма 500 р, RECIPIENT. в BANK
                    // 12:00". Group 1 is "*1234", 2 is "500", and 4 runs greedily up to the last
                    // ". в ", giving "RECIPIENT".
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(1));
                    String details = m.group(4);

                    ParseResult result = new ParseResult();

                    // Both notifications come from this one holder, so the debit and the transfer
                    // are grouped as a single operation. The expense category and the transfer
                    // target both join the account key and the recipient text with a space.
                    OperationDataHolder operation = result.addDataSet();

                    ExpenseNotification exNot = operation.getOrCreate(ExpenseNotification.class);
                    exNot.setDate(m2.getReceivedAt().getTime());
                    exNot.setAmount(amount);
                    exNot.setAccountName(account);
                    exNot.setCategoryName(account + " " + details);
                    exNot.setComment(details);

                    TransactionNotification trNot = operation.getOrCreate(TransactionNotification.class);
                    trNot.setDate(m2.getReceivedAt().getTime());
                    trNot.setAmount(amount);
                    trNot.setAccountName(account);
                    trNot.setToAccountName(account + " " + details);
                    trNot.setComment(details);

                    return result;
                }),
                new MessagePattern("Операция\\sвыполнена\\s[\\d\\.\\s:]+\\sПеревод\\sС\\sкарты\\sна\\sкарту\\.\\sСумма\\s([\\d\\s]+\\.*\\d*)\\s?(\\S{1,3})\\,\\sкомиссия\\s([\\d\\s]+\\.*\\d*)\\s?(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // Card-to-card transfer text ending in "Сумма 1 000 р, комиссия 30 р": group 1
                    // is the transfer sum ("1 000") and group 3 the commission ("30"). The expense
                    // and the transfer record share one holder.
                    long amount = parseAmount(m.group(1));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(2));

                    ParseResult result = new ParseResult();

                    OperationDataHolder operation = result.addDataSet();

                    ExpenseNotification exNot = operation.getOrCreate(ExpenseNotification.class);
                    exNot.setDate(m2.getReceivedAt().getTime());
                    exNot.setAmount(amount);
                    exNot.setAccountName(account);

                    TransactionNotification trNot = operation.getOrCreate(TransactionNotification.class);
                    trNot.setDate(m2.getReceivedAt().getTime());
                    trNot.setAmount(amount);
                    trNot.setAccountName(account);

                    // A positive commission gets its own addDataSet holder with an expense
                    // labelled "Комиссия", so it stays apart from the transfer amount. A zero
                    // commission adds nothing.
                    long commission = parseAmount(m.group(3));
                    if (commission > 0) {
                        exNot = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        exNot.setDate(m2.getReceivedAt().getTime());
                        exNot.setAmount(commission);
                        exNot.setAccountName(account);
                        exNot.setCategoryName("Комиссия");
                        exNot.setComment("Комиссия");
                    }

                    return result;
                }),
                new MessagePattern("(\\w+\\d{4})\\s\\d{2}:\\d{2}\\s(Oplata|Spisanie)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s(.*)\\sBalans\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // Transliterated form of the first rule, with no bank-name prefix and a strict
                    // HH:MM time. The group layout and the resulting expense are the same.
                    long amount = parseAmount(m.group(3));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(1));

                    ParseResult result = new ParseResult();

                    ExpenseNotification exNot = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    exNot.setDate(m2.getReceivedAt().getTime());
                    exNot.setAmount(amount);
                    exNot.setCurrencyName(m.group(4));
                    exNot.setAccountCurrencyName(m.group(6));
                    exNot.setAccountName(account);
                    exNot.setCategoryName(m.group(5));
                    exNot.setComment(m.group(5));

                    return result;
                }),
                new MessagePattern("(\\w+\\d{4})\\s\\d{2}:\\d{2}\\sVydano\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})(,\\skomissiya\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}))?\\s(.*)\\sBalans\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // Cash withdrawal, e.g. "Card1234 09:40 Vydano 5 000.00 RUR, komissiya 50.00
                    // RUR ATM Balans 1 000.00 RUR". Group 4 is the optional commission clause,
                    // holding amount 5 and currency 6. Group 7 ("ATM") becomes the comment and
                    // group 8 is the balance currency.
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(1));

                    ParseResult result = new ParseResult();

                    // The withdrawal is recorded as a transfer, not an expense, with a target
                    // named by the account key plus " WITHDRAW".
                    TransactionNotification trNot = result.addDataSet().getOrCreate(TransactionNotification.class);
                    trNot.setDate(m2.getReceivedAt().getTime());
                    trNot.setAmount(amount);
                    trNot.setCurrencyName(m.group(3));
                    trNot.setAccountCurrencyName(m.group(8));
                    trNot.setAccountName(account);
                    trNot.setToAccountName(account + " WITHDRAW");
                    trNot.setComment(m.group(7));

                    // Groups 5 and 6 take part in the match only when the commission clause is
                    // present. A second holder with an expense in the commission currency is added
                    // only when that commission parses as positive.
                    long commission = parseAmount(m.group(5));
                    if (commission > 0) {
                        ExpenseNotification exNot = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        exNot.setDate(m2.getReceivedAt().getTime());
                        exNot.setAmount(commission);
                        exNot.setCurrencyName(m.group(6));
                        exNot.setAccountCurrencyName(m.group(8));
                        exNot.setAccountName(account);
                        exNot.setCategoryName("WITHDRAW COMMISSION");
                        exNot.setComment("Коммисия при выдачи");
                    }

                    return result;
                }),
                new MessagePattern("(\\w+\\d{4})\\s\\d{2}:\\d{2}\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s(.*)\\sBalans\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // Generic card operation with no keyword between the time and the amount, e.g.
                    // "Card1234 18:20 300.00 RUR CAFE Balans 700.00 RUR". A single-spaced Oplata,
                    // Spisanie or Vydano message cannot match here, because a digit must follow
                    // the time.
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(1));

                    ParseResult result = new ParseResult();

                    // The text names no operation type, so one holder carries both an expense
                    // categorised by the description (group 4) and a transfer whose target is that
                    // same description.
                    OperationDataHolder operation = result.addDataSet();
                    ExpenseNotification exNot = operation.getOrCreate(ExpenseNotification.class);
                    exNot.setDate(m2.getReceivedAt().getTime());
                    exNot.setAmount(amount);
                    exNot.setCurrencyName(m.group(3));
                    exNot.setAccountCurrencyName(m.group(5));
                    exNot.setAccountName(account);
                    exNot.setCategoryName(m.group(4));
                    exNot.setComment(m.group(4));

                    TransactionNotification trNot = operation.getOrCreate(TransactionNotification.class);
                    trNot.setDate(m2.getReceivedAt().getTime());
                    trNot.setAmount(amount);
                    trNot.setCurrencyName(m.group(3));
                    trNot.setAccountCurrencyName(m.group(5));
                    trNot.setAccountName(account);
                    trNot.setToAccountName(m.group(4));
                    trNot.setComment(m.group(4));

                    return result;
                }),
                new MessagePattern("(Договор\\s\\d+)\\.\\sПополнение\\sна\\s([\\d\\s]+\\.*\\d*)(\\S{1,3})\\.\\sДоступно\\s[\\d\\s]+\\.*\\d*(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, m2) -> {
                    // Contract top-up, e.g. "Договор 123456. Пополнение на 2 000р. Доступно 10
                    // 000р". Group 1 is "Договор 123456" and becomes the account key. Groups 3 and
                    // 4 are the currencies written directly after each amount with no space. An
                    // income and a transfer record share one holder.
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(1));

                    ParseResult result = new ParseResult();

                    OperationDataHolder operation = result.addDataSet();
                    IncomeNotification inNot = operation.getOrCreate(IncomeNotification.class);
                    inNot.setDate(m2.getReceivedAt().getTime());
                    inNot.setAmount(amount);
                    inNot.setCurrencyName(m.group(3));
                    inNot.setAccountCurrencyName(m.group(4));
                    inNot.setAccountName(account);
                    inNot.setCategoryName(account);
                    inNot.setComment(m.group(1));

                    TransactionNotification trNot = operation.getOrCreate(TransactionNotification.class);
                    trNot.setDate(m2.getReceivedAt().getTime());
                    trNot.setAmount(amount);
                    trNot.setCurrencyName(m.group(3));
                    trNot.setAccountCurrencyName(m.group(4));
                    trNot.setToAccountName(withPrefix(m.group(4)));
                    trNot.setAccountName(account);
                    trNot.setComment(m.group(1));

                    return result;
                }),
                new MessagePattern("Uspeshny\\sPerevod\\s.*sch\\.(\\*\\d{4}),\\ssumma\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}),\\s([^.]+)\\.\\sv\\s(.*)\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}.*",
                        MessagePattern.flattenNewlinesToSpaces(), m -> {
                    // Latin SBP transfer whose date is parsed from the text with dd.MM.yyyy
                    // instead of the receipt time. Group 4 ([^.]+) stops at the first dot after
                    // "summa ..., ", and group 5 runs greedily up to the last date-shaped token.
                    // The two are joined with a space to form the details used for category,
                    // comment and transfer target.
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(1));

                    long date = parseDate("dd.MM.yyyy", m.group(6));

                    String details = m.group(4) + " " + m.group(5);

                    ParseResult result = new ParseResult();

                    OperationDataHolder operation = result.addDataSet();

                    ExpenseNotification exNot = operation.getOrCreate(ExpenseNotification.class);
                    exNot.setDate(date);
                    exNot.setAmount(amount);
                    exNot.setAccountName(account);
                    exNot.setCategoryName(details);
                    exNot.setComment(details);

                    TransactionNotification trNot = operation.getOrCreate(TransactionNotification.class);
                    trNot.setDate(date);
                    trNot.setAmount(amount);
                    trNot.setAccountName(account);
                    trNot.setToAccountName(details);
                    trNot.setComment(details);

                    return result;
                }),
                new MessagePattern("Popolnenie\\s(Sberegatelnyy\\sschet)\\s.*,\\ssumma\\s([\\d\\s]+\\.*\\d*)(\\S)\\.\\s(.+\\S)\\siz\\s(.*\\S)\\s+(\\d{2}\\.\\d{2}\\.\\d{2}).*",
                        MessagePattern.flattenNewlinesToSpaces(), m -> {
                    // Savings deposit: group 1 is the fixed "Sberegatelnyy schet" used as the
                    // account key, and group 3 is a single-character currency right after the
                    // amount. Group 4 is the sender text before the last " iz ", and group 5 is
                    // the source up to the whitespace before the two-digit-year date. That date is
                    // parsed with dd.MM.yy.
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;

                    String account = withPrefix(m.group(1));

                    long date = parseDate("dd.MM.yy", m.group(6));

                    String details = m.group(4) + " " + m.group(5);

                    ParseResult result = new ParseResult();

                    OperationDataHolder operation = result.addDataSet();

                    // The income record and the transfer below share this holder, and both use the
                    // joined sender and source text as their details.
                    IncomeNotification inNot = operation.getOrCreate(IncomeNotification.class);
                    inNot.setDate(date);
                    inNot.setAmount(amount);
                    inNot.setAccountName(account);
                    inNot.setCategoryName(details);
                    inNot.setComment(details);

                    // the savings account is the target, the sender is the source
                    TransactionNotification trNot = operation.getOrCreate(TransactionNotification.class);
                    trNot.setDate(date);
                    trNot.setAmount(amount);
                    trNot.setToAccountName(account);
                    trNot.setAccountName(details);
                    trNot.setComment(details);

                    return result;
                }),
        };
    }
}
