/*
 * Turns bank notification texts into transaction records by pairing regular expressions with
 * handlers that read their capture groups. createRules overrides the base-class hook and returns
 * every rule in one array. Handlers that take only the matcher read the date from the message and
 * build one record through OperationBuilder. Handlers that also take the rule date the record at
 * the message's receive time and fill typed notifications (expense, income, transaction) inside a
 * single data set of a new ParseResult. Every handler parses the amount first and returns null
 * when it is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationBuilder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class MkbNotificationParser extends AbstractTransactionParser {

    /**
     * Hands the base class its key, then registers the package string and sender name through
     * setCategories and setNames.
     */
    public MkbNotificationParser() {
        super("MKB");

        setCategories("ru.mkb.mobile");
        setNames("MKB");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Amount groups use [\d\s]+\.*\d*, so thousands written with spaces match; for example "1
        // 250.50" is captured whole and parsed by parseAmount.
        return new MessagePattern[]{
                new MessagePattern("MKB: (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}) ([\\d*]\\*\\d{4}) (POKUPKA|ПОКУПКА): ([\\d\\s]+\\.*\\d*) (\\w{3}) (.*)\\. ([Bb]alance|[Бб]аланс): ([\\d\\s]+\\.*\\d*) (\\w{3}).*", matcher -> {
                    // Latin-keyword purchase with its own timestamp: group 1 is the date, 2 the
                    // card mask (such as "**1234"), 4 the amount, 5 its currency, 6 the merchant
                    // text, 8 and 9 the balance amount and currency.
                    long v = parseAmount(matcher.group(4));
                    // A zero amount yields null instead of a record; every rule below keeps this
                    // same check.
                    if (v == 0) return null;
                    OperationBuilder tx = new OperationBuilder();
                    // Operation code 0, the same code the other OperationBuilder purchase rules
                    // pass.
                    tx.setOperations((byte) 0);
                    // The message carries its own time, so it is parsed with a day.month.year
                    // hour:minute pattern instead of using the receive time.
                    tx.setDate(parseDate("dd.MM.yyyy HH:mm", matcher.group(1)));
                    tx.setAmount(v);
                    tx.setCurrencyName(matcher.group(5));
                    // The account currency comes from the balance (group 9), so a purchase in one
                    // currency on an account in another keeps both.
                    tx.setAccountCurrencyName(matcher.group(9));
                    tx.setAccountName(withPrefix(matcher.group(2)));
                    // The merchant text serves as both category and comment.
                    tx.setCategoryName(matcher.group(6));
                    tx.setComment(matcher.group(6));
                    return tx.build();
                }),
                new MessagePattern("MKB Online: Совершен платеж на сумму ([\\d\\s]+\\.*\\d*) .*", (matcher, rule) -> {
                    // Only the amount is captured here, so the account and comment are fixed to a
                    // literal and the date falls back to the receive time.
                    long v = parseAmount(matcher.group(1));
                    if (v == 0) return null;
                    OperationBuilder tx = new OperationBuilder();
                    tx.setOperations((byte) 0);
                    tx.setDate(rule.getReceivedAt().getTime());
                    tx.setAmount(v);
                    tx.setAccountName("MKB Online");
                    tx.setComment("MKB Online");
                    return tx.build();
                }),
                new MessagePattern("Карта(\\*\\d{4}) Покупка ([\\d\\s]+\\.*\\d*)р \\d* ?([\\dA-Z\\sa-z]*).*", (matcher, rule) -> {
                    // Purchase with the amount followed by "р": the \d* ? step skips an optional
                    // run of digits, then group 3 takes letters, digits and spaces as the
                    // merchant.
                    long v = parseAmount(matcher.group(2));
                    if (v == 0) return null;
                    String categoryName = matcher.group(3);
                    // Group 3 keeps spaces the character class swallowed, so "SHOP  " becomes
                    // "SHOP" before it is stored as category and comment.
                    if (categoryName != null) categoryName = categoryName.trim();

                    OperationBuilder tx = new OperationBuilder();
                    tx.setOperations((byte) 0);
                    tx.setDate(rule.getReceivedAt().getTime());
                    tx.setAmount(v);
                    tx.setAccountName(withPrefix(matcher.group(1)));
                    tx.setCategoryName(categoryName);
                    tx.setComment(categoryName);
                    return tx.build();
                }),
                new MessagePattern("Покупка\\sКарта(\\*\\d{4})\\sПокупка\\s([\\d\\s]+\\.*\\d*)(\\S)\\s(.*)\\s(Баланс|Остаток):?\\s[\\d\\s]+\\.*\\d*(\\S).*", (matcher, rule) -> {
                    // Card purchase with a balance line: group 1 is the card mask, 2 the amount, 3
                    // a one-character currency after it, 4 the merchant text, 5 the balance word
                    // and 6 the balance currency character.
                    long v = parseAmount(matcher.group(2));
                    if (v == 0) return null;
                    ParseResult tx = new ParseResult();
                    // getOrCreate hands back the expense entry of the fresh data set, so this
                    // result holds exactly one expense.
                    ExpenseNotification last = tx.addDataSet().getOrCreate(ExpenseNotification.class);
                    last.setDate(rule.getReceivedAt().getTime());
                    last.setAmount(v);
                    last.setAccountName(withPrefix(matcher.group(1)));
                    last.setCurrencyName(matcher.group(3));
                    last.setComment(matcher.group(6));
                    last.setCategoryName(matcher.group(4));
                    last.setAccountCurrencyName(matcher.group(4));
                    return tx;
                }),
                new MessagePattern("Списание\\sКарта\\s(\\*\\d{4})\\sСписание\\s([\\d\\s]+\\.*\\d*)(\\S)\\s(Баланс|Остаток):?\\s[\\d\\s]+\\.*\\d*(\\S).*", (matcher, rule) -> {
                    // Debit without merchant text, so groups 4 and 5 are the balance word and the
                    // balance currency character.
                    long v = parseAmount(matcher.group(2));
                    if (v == 0) return null;
                    ParseResult tx = new ParseResult();
                    ExpenseNotification last = tx.addDataSet().getOrCreate(ExpenseNotification.class);
                    last.setDate(rule.getReceivedAt().getTime());
                    last.setAmount(v);
                    last.setAccountName(withPrefix(matcher.group(1)));
                    last.setCurrencyName(matcher.group(3));
                    last.setComment(matcher.group(5));
                    return tx;
                }),
                new MessagePattern("(Операция|Начисление\\sпроцентов)\\s+(Начислены\\sпроценты)\\s([\\d\\s]+\\.*\\d*)(\\S)\\.\\sпо\\s.*\\sсчету\\s(\\*\\d{4})\\.\\s(Баланс|Остаток):?\\s[\\d\\s]+\\.*\\d*(\\S).*", (matcher, rule) -> {
                    // Interest credited to an account: group 3 is the amount, 4 its currency, 5
                    // the account mask and 7 the balance currency; it is stored as income.
                    long v = parseAmount(matcher.group(3));
                    if (v == 0) return null;
                    ParseResult tx = new ParseResult();
                    IncomeNotification credit = tx.addDataSet().getOrCreate(IncomeNotification.class);
                    credit.setDate(rule.getReceivedAt().getTime());
                    credit.setAmount(v);
                    credit.setAccountName(withPrefix(matcher.group(5)));
                    credit.setCurrencyName(matcher.group(4));
                    credit.setComment(matcher.group(7));
                    credit.setCategoryName(matcher.group(2));
                    credit.setAccountCurrencyName(matcher.group(2));
                    return tx;
                }),
                new MessagePattern("(Операция|Начисление\\sпроцентов)\\s+(Начислены\\sпроценты)\\sпо\\sвкладу\\s(\\S+\\d+):\\s([\\d\\s]+\\.*\\d*)(\\S).*", (matcher, rule) -> {
                    // Interest on a deposit: the deposit number is group 3 (\S+\d+, such as
                    // "*5678") and the amount group 4; no balance is matched.
                    long v = parseAmount(matcher.group(4));
                    if (v == 0) return null;
                    ParseResult tx = new ParseResult();
                    IncomeNotification credit = tx.addDataSet().getOrCreate(IncomeNotification.class);
                    credit.setDate(rule.getReceivedAt().getTime());
                    credit.setAmount(v);
                    credit.setAccountName(withPrefix(matcher.group(3)));
                    credit.setCategoryName(matcher.group(2));
                    credit.setAccountCurrencyName(matcher.group(2));
                    return tx;
                }),
                new MessagePattern("(Отмена)\\s+Карта(\\*\\d+)\\sОформлена\\sотмена\\sпокупки\\s([\\d\\s]+\\.*\\d*)(\\S).*", (matcher, rule) -> {
                    // A purchase cancellation is stored as income back to the card; the card mask
                    // here allows any number of digits after the asterisk.
                    long v = parseAmount(matcher.group(3));
                    if (v == 0) return null;
                    ParseResult tx = new ParseResult();
                    IncomeNotification credit = tx.addDataSet().getOrCreate(IncomeNotification.class);
                    credit.setDate(rule.getReceivedAt().getTime());
                    credit.setAmount(v);
                    credit.setAccountName(withPrefix(matcher.group(2)));
                    credit.setCategoryName(matcher.group(1));
                    credit.setAccountCurrencyName(matcher.group(1));
                    return tx;
                }),
                new MessagePattern("Пополнение\\s+Пополнение\\s([\\d\\s]+\\.*\\d*)(\\S)\\.?\\sпо(\\s.*)?\\s(счету|вкладу)\\s([\\*\\S]\\d{4,})\\.\\s(Баланс|Остаток):?\\s[\\d\\s]+\\.*\\d*(\\S).*", (matcher, rule) -> {
                    // Top-up of an account or deposit: group 5 takes a mask or prefix character
                    // followed by four or more digits, and the optional group 3 absorbs text
                    // between the prefix word and the account word.
                    long v = parseAmount(matcher.group(1));
                    if (v == 0) return null;
                    final ParseResult tx = new ParseResult();
                    final OperationDataHolder ccd = tx.addDataSet();
                    // Computed once so the income entry and the transfer entry name the same
                    // account.
                    String account = withPrefix(matcher.group(5));
                    {
                        IncomeNotification credit = ccd.getOrCreate(IncomeNotification.class);
                        credit.setDate(rule.getReceivedAt().getTime());
                        credit.setAmount(v);
                        credit.setAccountName(account);
                        credit.setCurrencyName(matcher.group(2));
                        credit.setComment(matcher.group(7));
                    }
                    {
                        // The same data set also gets a transaction whose destination is the
                        // topped-up account; no source account is set.
                        TransactionNotification transfer = ccd.getOrCreate(TransactionNotification.class);
                        transfer.setDate(rule.getReceivedAt().getTime());
                        transfer.setAmount(v);
                        transfer.setToAccountName(account);
                        transfer.setCurrencyName(matcher.group(2));
                        transfer.setComment(matcher.group(7));
                    }
                    return tx;
                }),
                new MessagePattern("Перевод\\s(Карта|Счет)\\s(\\*\\d{4})\\sПеревод\\s([\\d\\s]+\\.*\\d*)(\\S)\\s(.*\\d+\\*\\d+)\\s[\\d\\.\\s:\\w-]+\\s(Баланс|Остаток):?\\s[\\d\\s]+\\.*\\d*(\\S).*", (matcher, rule) -> {
                    // Transfer from a card or account: group 2 is the mask, 3 the amount, 4 its
                    // currency character, 5 the counterpart text ending in digits*digits, followed
                    // by a run of date-like characters before the balance word.
                    long v = parseAmount(matcher.group(3));
                    if (v == 0) return null;
                    ParseResult ccd = new ParseResult();
                    String account = withPrefix(matcher.group(2));
                    OperationDataHolder dataHolder = ccd.addDataSet();
                    {
                        // One data set receives three entries for this one message: an expense, an
                        // income and a transaction.
                        ExpenseNotification payment = dataHolder.getOrCreate(ExpenseNotification.class);
                        payment.setDate(rule.getReceivedAt().getTime());
                        payment.setAmount(v);
                        payment.setAccountName(account);
                        payment.setCurrencyName(matcher.group(4));
                        payment.setComment(matcher.group(7));
                        payment.setCategoryName(matcher.group(5));
                        payment.setAccountCurrencyName(matcher.group(5));
                    }
                    {
                        IncomeNotification credit = dataHolder.getOrCreate(IncomeNotification.class);
                        credit.setDate(rule.getReceivedAt().getTime());
                        credit.setAmount(v);
                        credit.setAccountName(account);
                        credit.setCurrencyName(matcher.group(4));
                        credit.setComment(matcher.group(7));
                        credit.setCategoryName(matcher.group(5));
                        credit.setAccountCurrencyName(matcher.group(5));
                    }
                    {
                        TransactionNotification exchange = dataHolder.getOrCreate(TransactionNotification.class);
                        exchange.setDate(rule.getReceivedAt().getTime());
                        exchange.setAmount(v);
                        exchange.setToAccountName(matcher.group(5));
                        exchange.setCurrencyName(matcher.group(4));
                        exchange.setComment(matcher.group(7));
                        // The card is the transaction's source and the counterpart text its
                        // destination.
                        exchange.setAccountName(account);
                        exchange.setAccountCurrencyName(matcher.group(5));
                    }
                    return ccd;
                }),
                new MessagePattern("Операция\\s(Карта|Счет)\\s(\\*\\d{4})\\sУспешное\\sпополнение\\s([\\d\\s]+\\.*\\d*)(\\S)\\sот\\s(.*\\d+\\*\\d+)\\s[\\d\\.\\s:\\w-]+\\s(Баланс|Остаток):?\\s[\\d\\s]+\\.*\\d*(\\S).*", (matcher, rule) -> {
                    // Incoming top-up from a counterpart: group 5 holds the sender text ending in
                    // digits*digits, group 2 the receiving card or account.
                    long v = parseAmount(matcher.group(3));
                    if (v == 0) return null;
                    ParseResult ccd = new ParseResult();
                    String account = withPrefix(matcher.group(2));
                    OperationDataHolder dataHolder = ccd.addDataSet();
                    {
                        IncomeNotification credit = dataHolder.getOrCreate(IncomeNotification.class);
                        credit.setDate(rule.getReceivedAt().getTime());
                        credit.setAmount(v);
                        credit.setAccountName(account);
                        credit.setCurrencyName(matcher.group(4));
                        credit.setComment(matcher.group(7));
                        credit.setCategoryName(matcher.group(5));
                    }
                    {
                        // Mirrors the outgoing transfer rule: the counterpart is the source and
                        // the own card or account the destination.
                        TransactionNotification exchange = dataHolder.getOrCreate(TransactionNotification.class);
                        exchange.setDate(rule.getReceivedAt().getTime());
                        exchange.setAmount(v);
                        exchange.setToAccountName(account);
                        exchange.setCurrencyName(matcher.group(4));
                        exchange.setComment(matcher.group(7));
                        exchange.setAccountName(matcher.group(5));
                    }
                    return ccd;
                }),
                new MessagePattern("MKB: (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}) ([\\d*]\\*\\d{4}) NALICHNIE: ([\\d\\s]+\\.*\\d*) (\\w{3}) (.*)\\. [Бб]аланс: ([\\d\\s]+\\.*\\d*) (\\w{3}).*", matcher -> {
                    // Latin-keyword cash withdrawal with its own timestamp: group 3 is the amount,
                    // 4 its currency, 5 the place text and 7 the balance currency.
                    long v = parseAmount(matcher.group(3));
                    if (v == 0) return null;

                    String account = withPrefix(matcher.group(2));
                    OperationBuilder tx = new OperationBuilder();
                    // Operation code 2, the code the transfer-style OperationBuilder rules here
                    // pass.
                    tx.setOperations((byte) 2);
                    tx.setDate(parseDate("dd.MM.yyyy HH:mm", matcher.group(1)));
                    tx.setAmount(v);
                    tx.setCurrencyName(matcher.group(4));
                    tx.setAccountCurrencyName(matcher.group(7));
                    tx.setAccountName(account);
                    // Cash is modelled as a move to a derived account: a card name "X" from
                    // withPrefix gives the destination "X WITHDRAW".
                    tx.setToAccountName(account + " WITHDRAW");
                    tx.setComment(matcher.group(5));
                    return tx.build();
                }),
                new MessagePattern("Снятие\\sналичных\\sКарта(\\*\\d{4})\\sНаличные\\s([\\d\\s]+\\.*\\d*)(\\S)\\s(.*)\\s(Баланс|Остаток):?\\s[\\d\\s]+\\.*\\d*(\\S).*", (matcher, rule) -> {
                    // Cash withdrawal with a balance line: a transaction from the card to the same
                    // derived "WITHDRAW" account as the Latin rule, dated at receive time.
                    long v = parseAmount(matcher.group(2));
                    if (v == 0) return null;

                    String account = withPrefix(matcher.group(1));
                    ParseResult tx = new ParseResult();
                    TransactionNotification exchange = tx.addDataSet().getOrCreate(TransactionNotification.class);
                    exchange.setDate(rule.getReceivedAt().getTime());
                    exchange.setAmount(v);
                    exchange.setCurrencyName(matcher.group(3));
                    exchange.setComment(matcher.group(6));
                    exchange.setAccountName(account);
                    exchange.setToAccountName(account + " WITHDRAW");
                    // Group 4 is the text between the amount's currency character and the balance
                    // word.
                    exchange.setAccountCurrencyName(matcher.group(4));
                    return tx;
                }),
                new MessagePattern("MKB: (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}) ([\\d*]\\*\\d{4}) POPOLNENIE: ([\\d\\s]+\\.*\\d*) (\\w{3}) (.*)\\. [Бб]аланс: ([\\d\\s]+\\.*\\d*) (\\w{3}).*", matcher -> {
                    // Latin-keyword top-up, the mirror of the withdrawal rule: money moves from
                    // the derived "REFILL" account into the card.
                    long v = parseAmount(matcher.group(3));
                    if (v == 0) return null;

                    String account = withPrefix(matcher.group(2));
                    OperationBuilder tx = new OperationBuilder();
                    tx.setOperations((byte) 2);
                    tx.setDate(parseDate("dd.MM.yyyy HH:mm", matcher.group(1)));
                    tx.setAmount(v);
                    tx.setCurrencyName(matcher.group(4));
                    tx.setAccountCurrencyName(matcher.group(7));
                    tx.setAccountName(account + " REFILL");
                    tx.setToAccountName(account);
                    tx.setComment(matcher.group(5));
                    return tx.build();
                }),
                new MessagePattern("Карта(\\*\\d{4})\\sПополнение\\s([\\d\\s]+\\.*\\d*)р\\s(.*)\\s[Бб]аланс\\s([\\d\\s]+\\.*\\d*)р.*", (matcher, rule) -> {
                    // Top-up with the amount in "р": group 3 is the text between the amount and
                    // the balance word.
                    long v = parseAmount(matcher.group(2));
                    if (v == 0) return null;

                    String account = withPrefix(matcher.group(1));
                    String comment = matcher.group(3);

                    OperationBuilder tx = new OperationBuilder();
                    // Two operation codes, 2 and 1, are passed here, unlike the single code of the
                    // other builder rules.
                    tx.setOperations((byte) 2, (byte) 1);
                    tx.setDate(rule.getReceivedAt().getTime());
                    tx.setAmount(v);
                    // The source name joins the account and the text with a space, so "A" and
                    // "from X" give "A from X"; the same string is the category.
                    tx.setAccountName(account + " " + comment);
                    tx.setCategoryName(account + " " + comment);
                    tx.setToAccountName(account);
                    tx.setComment(comment);
                    return tx.build();
                }),
                new MessagePattern("Пополнение\\s+Карта\\s(\\*\\d{4})\\sПополнение\\s([\\d\\s]+\\.*\\d*)(\\S)\\s(Баланс|Остаток):?\\s[\\d\\s]+\\.*\\d*(\\S).*", (matcher, rule) -> {
                    // Card top-up with a balance line, built like the account top-up rule: an
                    // income entry plus a transaction whose destination is the card, both in one
                    // data set.
                    long v = parseAmount(matcher.group(2));
                    if (v == 0) return null;

                    final ParseResult ccd = new ParseResult();
                    final OperationDataHolder cd = ccd.addDataSet();
                    final String account = withPrefix(matcher.group(1));
                    {
                        IncomeNotification credit = cd.getOrCreate(IncomeNotification.class);
                        credit.setDate(rule.getReceivedAt().getTime());
                        credit.setAmount(v);
                        credit.setAccountName(account);
                        credit.setCurrencyName(matcher.group(3));
                        credit.setComment(matcher.group(5));
                    }
                    {
                        TransactionNotification transfer = cd.getOrCreate(TransactionNotification.class);
                        transfer.setDate(rule.getReceivedAt().getTime());
                        transfer.setAmount(v);
                        transfer.setToAccountName(account);
                        transfer.setCurrencyName(matcher.group(3));
                        transfer.setComment(matcher.group(5));
                    }
                    return ccd;
                })
        };
    }
}
