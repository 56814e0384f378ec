/*
 * Turns a bank's card and account notification texts into notification records. The constructor
 * registers the parser's key, its app package identifiers and its sender names with
 * AbstractTransactionParser. createRules supplies an ordered array of MessagePattern entries, each
 * pairing a regex with a handler that reads the capture groups. Every handler parses the amount
 * and returns null when the result is zero. Otherwise it fills one data set of a new ParseResult
 * with an ExpenseNotification, an IncomeNotification, a TransactionNotification or a pair of them.
 * Account names pass through normalize, which folds dot-style mask marks into stars and adds the
 * prefix through withPrefix.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;

/**
 * Парсер для Альфа банка.
 */
public class AlfaBankParser extends AbstractTransactionParser {

    /**
     * Passes the bank key to the superclass, then registers three app package identifiers and
     * three sender names for this parser.
     */
    public AlfaBankParser() {
        super("ALFABANK");
        setCategories("ru.alfabank.mobile.android", "ru.alfabank.oavdo.amc", "ua.alfabank.mobile.android");
        setNames("Alfa-Bank", "AlfaBank", "A-Business");
    }

    /**
     * Builds a new array on each call. Handlers that take only the matcher read the date from the
     * text with parseDate. Handlers that also take the message stamp their records with its
     * receipt time. Each handler calls addDataSet once, so a match yields a single data set.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Покупка по карте, дата берётся из текста
                new MessagePattern("([\\d*]\\*\\d{4});?\\sPokupka;?\\sUspeshno;?\\sSumma:\\s([\\d\\s]+,*\\d*)\\s(\\w{3});?\\s(Ostatok|Dostupniy\\slimit\\soperacij):\\s([\\d\\s]+,*\\d*)\\s(\\w{3});?\\s(.*\\/)?(.+(?=\\sZadoljen)|[^;]*);?(\\sZadoljen\\.:\\s[\\d\\s]+,*\\d*\\s\\w{3})?\\s(\\d+\\.\\d+\\.\\d+).*", matcher -> {
                    // Group 1 is the card mask: one digit or star, then a star and four digits,
                    // such as "**1234" or "5*1234". Group 7 greedily swallows everything up to the
                    // last slash, so for "RU/MOSCOW/SHOP;" before the date, group 8 is "SHOP".
                    // When a "Zadoljen.:" debt follows, the lookahead ends the merchant in front
                    // of it; otherwise [^;]* stops at the next semicolon.
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    // Group 10 holds only the day, month and four-digit year. Any time of day
                    // after it falls to the trailing .*, so only the date is parsed.
                    long time = parseDate("dd.MM.yyyy", matcher.group(10));

                    // The merchant text is used as both category and comment, so the two local
                    // names hold the same string.
                    String firstNameAccount = matcher.group(8);
                    String expenseName = firstNameAccount;
                    String cardTail = matcher.group(1);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(time);
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(3));
                    // Group 6 is the currency of the balance or operation limit, which can differ
                    // from the payment currency in group 3.
                    expense.setAccountCurrencyName(matcher.group(6));
                    expense.setAccountName(normalize(cardTail));
                    expense.setCategoryName(expenseName);
                    expense.setComment(firstNameAccount);

                    return info;
                }),
                // Списание по карте (Kartka), дата берётся из текста
                new MessagePattern("\\-?([\\d\\s]+\\.*\\d*)(\\w{3}),\\s(.*),\\s.*,\\sKartka\\s(\\d+\\*+\\d{4}),\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*(\\w{3}).*", matcher -> {
                    // The leading minus is optional and sits outside the group, so the amount
                    // string never carries a sign. Group 3 is greedy but must still leave ",
                    // <text>, Kartka" after it. For "SHOP, MALL, CITY, Kartka 1234*5678" it
                    // therefore takes "SHOP, MALL", and only the last field before the card is
                    // dropped.
                    String amount = matcher.group(1);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    // Group 5 has a two-digit year, hence the dd.MM.yy format. The HH:mm that
                    // follows in the text is matched outside the group and is not parsed.
                    long time = parseDate("dd.MM.yy", matcher.group(5));

                    String firstNameAccount = matcher.group(3);
                    String expenseName = firstNameAccount;
                    String cardTail = matcher.group(4);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(time);
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(2));
                    // Group 6 is the currency attached to the Dostupno figure, not the one
                    // attached to the amount.
                    expense.setAccountCurrencyName(matcher.group(6));
                    expense.setAccountName(normalize(cardTail));
                    expense.setCategoryName(expenseName);
                    expense.setComment(firstNameAccount);

                    return info;
                }),
                // Оплата услуг
                new MessagePattern("([\\d*]\\*\\d{4});? Oplata uslug;? Uspeshno;? Summa: ([\\d\\s]+,*\\d*) (\\w{3});? Ostatok: ([\\d\\s]+,*\\d*) (\\w{3});? .*/(.*);? (\\d{2}\\.\\d{2}\\.\\d{4}).*", matcher -> {
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    // Group 7 requires a two-digit day and month and a four-digit year.
                    long time = parseDate("dd.MM.yyyy", matcher.group(7));

                    String firstNameAccount = matcher.group(6);
                    String expenseName = firstNameAccount;
                    String cardTail = matcher.group(1);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(time);
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(3));
                    expense.setAccountCurrencyName(matcher.group(5));
                    expense.setAccountName(normalize(cardTail));
                    expense.setCategoryName(expenseName);
                    expense.setComment(firstNameAccount);

                    return info;
                }),
                // Списание по постановлению судебного пристава
                new MessagePattern("Уважаемый клиент! Списание со счета ([\\d*]\\*\\d{4}) на сумму ([\\d\\s]+\\.*\\d*) (\\w{3}) произведено на основании постановления судебного пристава\\..*", (matcher, message) -> {
                    // Only the account mask and the amount are read. No currency, category or
                    // comment is set, and the date is the receipt time because the text carries
                    // none.
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setAccountName(normalize(matcher.group(1)));

                    return info;
                }),
                // Списание со счёта по платёжному документу
                new MessagePattern("So\\sscheta\\s(\\*\\d{5})\\sspisano\\s([\\d\\s]+,*\\d*)\\.\\s(Dok\\s\\w+\\sot\\s\\d{2}\\.\\d{2}\\.\\d{2})\\spoluchatel\\s(.*)\\sschet\\s\\*\\d{5}\\.\\sOstatok[\\d\\s]+\\.*\\d*.*", (matcher, message) -> {
                    // The account mask here is a star followed by five digits. Group 4, the
                    // recipient, runs up to " schet *" and becomes the category. Group 3 keeps the
                    // whole "Dok … ot dd.MM.yy" reference as the comment, while the record date is
                    // still the receipt time.
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setAccountName(normalize(matcher.group(1)));
                    expense.setCategoryName(matcher.group(4));
                    expense.setComment(matcher.group(3));

                    return info;
                }),
                // Списание комиссии
                new MessagePattern("(Spisanie\\skomissii):\\s([\\d\\s]+,*\\d*)\\s\\w{3}\\sza\\s([\\w\\s\\-]+)\\.(\\sZadoljen.:[\\d\\s]+\\.*\\d*\\s\\w{3})?.*", (matcher, message) -> {
                    // Group 3 is the reason after "za": letters, digits, spaces and hyphens up to
                    // the period. For "Spisanie komissii: 99,00 RUR za SMS-info." the name becomes
                    // "Spisanie komissii SMS-info".
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;
                    // Group 1 is always the fixed phrase, so every name from this rule starts with
                    // it.
                    String expenseName = matcher.group(1) + " " + matcher.group(3);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    // The account name is built from the same reason text in group 3, because the
                    // text carries no card or account mask.
                    expense.setAccountName(normalize(matcher.group(3)));
                    expense.setCategoryName(expenseName);
                    expense.setComment(expenseName);

                    return info;
                }),
                // Выдача наличных
                new MessagePattern("([\\d*]\\*\\d{4});?\\sVydacha nalichnyh;?\\s(Uspeshno)?;?\\s?Summa:\\s([\\d\\s]+,*\\d*)\\s(\\w{3});?\\sOstatok:\\s([\\d\\s]+,*\\d*)\\s(\\w{3});?\\s([^;]*);?\\s\\d{2}\\.\\d{2}\\.\\d{4}.*", (matcher, message) -> {
                    // Group 2, "Uspeshno", is optional, so the amount is in group 3. Cash out is
                    // recorded as a TransactionNotification from the card to a companion account
                    // rather than as an expense.
                    String amount = matcher.group(3);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    // The card is normalized once here and reused for both the source and the
                    // target name.
                    String cardTail = normalize(matcher.group(1));

                    ParseResult info = new ParseResult();
                    TransactionNotification transaction = info.addDataSet().getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(4));
                    transaction.setToAccountCurrencyName(matcher.group(6));
                    transaction.setAccountName(cardTail);
                    // The suffix is appended after normalize and is not prefixed again. This gives
                    // each card its own withdrawal account, separate from the card's own name.
                    transaction.setToAccountName(cardTail + " WITHDRAW");
                    // Group 7 is the place text up to the next semicolon.
                    transaction.setComment(matcher.group(7));

                    return info;
                }),
                // Снятие наличных по карте (Zniattia hotivky)
                new MessagePattern("(Sense\\sSuperApp\\s)?\\-([\\d\\s]+\\.*\\d*)(\\w{3}|\\S{1,3})\\s(Zniattia\\shotivky\\s.*\\S)\\s+,\\s.*,\\sKartka\\s(\\d{4}\\*+\\d{4}),?\\s[\\d\\.\\s:]+\\.\\s(Dostupno|Balans):[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", (matcher, message) -> {
                    // Group 1 is an optional app-name prefix and is not read. The currency may be
                    // three word characters or up to three other non-space characters, which lets
                    // a currency symbol through. The card must be four digits, one or more stars,
                    // and four digits.
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    String cardTail = normalize(matcher.group(5));

                    ParseResult info = new ParseResult();
                    TransactionNotification transaction = info.addDataSet().getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(3));
                    // Unlike the previous cash rule, the balance currency goes to
                    // setAccountCurrencyName here, not to the target account.
                    transaction.setAccountCurrencyName(matcher.group(7));
                    transaction.setAccountName(cardTail);
                    transaction.setToAccountName(cardTail + " WITHDRAW");
                    return info;
                }),
                // Списание со счёта с получателем, дата и время в тексте
                new MessagePattern("Spisanie\\sso\\sscheta\\s(\\d+\\*\\d{4,})\\sna\\ssummu\\s([\\d|,]+\\.*\\d*)\\s(\\w{3});?(,\\spoluchatel\\splatezha)?\\s([^;]*);?\\s?(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2}:\\d{2})\\.?", (matcher) -> {
                    // The amount class here also admits commas, and they are stripped before
                    // parsing, so "1,250.50" reaches parseDecimal as "1250.50". In this rule a
                    // comma is read as a thousands separator, not as a decimal mark.
                    String onlyDigit = matcher.group(2).replace(",", "");
                    long amountInKop = parseDecimal(onlyDigit);
                    if (amountInKop == 0)
                        return null;

                    // Group 6 carries the time of day down to seconds, so the stored date keeps
                    // that precision.
                    long time = parseDate("dd.MM.yyyy HH:mm:ss", matcher.group(6));

                    // Group 5 is a greedy [^;]*, so when no semicolon precedes the date it also
                    // takes the space in front of it, and the optional \s? then matches nothing.
                    // "… RUR SHOP NAME dd.MM.yyyy HH:mm:ss" therefore yields "SHOP NAME " with a
                    // trailing space, which the trim below removes. When the text has no
                    // recipient, the group is empty.
                    String recipientClientName = matcher.group(5);

                    String cardTail = normalize(matcher.group(1));

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(time);
                    expense.setAmount(amountInKop);
                    expense.setAccountName(cardTail);

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setAccountName(cardTail);

                    // With an empty group 5 only the amount-bearing records are filled. The
                    // recipient fields are added only when a name was captured.
                    if ((recipientClientName != null) && !recipientClientName.isEmpty()) {
                        recipientClientName = recipientClientName.trim();
                        // The records are fetched again from the same holder through getOrCreate
                        // instead of reusing the variables above.
                        ExpenseNotification recipientExpense = holder.getOrCreate(ExpenseNotification.class);
                        recipientExpense.setCategoryName(recipientClientName);
                        recipientExpense.setComment(recipientClientName);

                        TransactionNotification recipientTransaction = holder.getOrCreate(TransactionNotification.class);
                        // The target account is normalized from the trimmed name, while the
                        // category and comments keep the name as written.
                        recipientTransaction.setToAccountName(normalize(recipientClientName));
                        recipientTransaction.setComment(recipientClientName);
                    }

                    return info;
                }),
                // Перевод со счёта получателю, дата и время в тексте
                new MessagePattern("Spisanie\\sso\\sscheta\\s(\\d+\\*\\d{4,});\\sPerevod\\sna\\ssummu\\s([\\d|,]+\\.*\\d*)\\s(\\w{3})\\spoluchatel\\s(.*);(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2}:\\d{2}).*", (matcher) -> {
                    // The recipient in group 4 is greedy up to the last semicolon before the date
                    // and time. It is used unchanged as category, target account and comment.
                    // Group 2 reaches parseDecimal as captured, without the comma stripping done
                    // in the rule above.
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    long time = parseDate("dd.MM.yyyy HH:mm:ss", matcher.group(5));

                    String cardTail = normalize(matcher.group(1));
                    String recipientClientName = matcher.group(4);

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(time);
                    expense.setAmount(amountInKop);
                    expense.setAccountName(cardTail);
                    expense.setCategoryName(recipientClientName);
                    expense.setComment(recipientClientName);

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setAccountName(cardTail);
                    transaction.setToAccountName(recipientClientName);
                    transaction.setComment(recipientClientName);

                    return info;
                }),
                // Перевод между своими счетами
                new MessagePattern("Perevod\\s([\\d|,]+\\.*\\d*)\\s(\\w{3})\\sso\\sscheta\\s(\\d+\\*\\d{4,})\\sna\\sschet\\s(\\d+\\*\\d{4,})\\sproveden\\suspeshno.*", (matcher, message) -> {

                    // Both accounts are digits, a star and at least four digits. Only the source
                    // is normalized; the raw target mask is appended to it. So a transfer from
                    // "12*3456" to "12*7890" yields a category and target of the normalized source
                    // followed by " 12*7890".
                    String amount = matcher.group(1);

                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    String fromAccount = normalize(matcher.group(3));
                    String toAccount = matcher.group(4);

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    // The text has no date, so the receipt time is used for both records.
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setAccountName(fromAccount);
                    expense.setCategoryName(fromAccount + " " + toAccount);

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amountInKop);
                    transaction.setAccountName(fromAccount);
                    transaction.setToAccountName(fromAccount + " " + toAccount);

                    return info;
                }),
                // Перевод другому клиенту
                new MessagePattern("Perevod\\s([\\d|,]+\\.*\\d*)\\s(\\w{3})\\sklientu\\sproveden\\suspeshno.*", (matcher, message) -> {

                    String amount = matcher.group(1);

                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    // The text names no account, so normalize is applied to group 2, the currency
                    // code. Both records get that name and no target account.
                    String cardTail = normalize(matcher.group(2));

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setAccountName(cardTail);

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amountInKop);
                    transaction.setAccountName(cardTail);

                    return info;
                }),
                // Поступление на счёт от отправителя платежа
                new MessagePattern("Postupleniye\\sna\\sschet\\s([\\d*]\\*\\d{4})\\ssummu\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}),\\sotpravitel\\splatezha\\s([^.]*)\\.;\\s\\d{2}\\.\\d{2}\\.\\d{4}.*", (matcher, message) -> {
                    // Group 4 is the sender, up to the first period, which must be followed by
                    // ".;" and a date. This rule parses with parseAmount, and the date in the text
                    // is matched but the receipt time is stored.
                    String amount = matcher.group(2);

                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0)
                        return null;

                    String cardTail = normalize(matcher.group(1));
                    // The sender name stays raw. It becomes the income category and comment, and
                    // the transaction's source account.
                    String senderPlatezhaName = matcher.group(4);

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(message.getReceivedAt().getTime());
                    income.setAmount(amountInKop);
                    income.setAccountName(cardTail);
                    income.setCategoryName(senderPlatezhaName);
                    income.setComment(senderPlatezhaName);

                    // The transaction runs from the sender to the card, mirroring the income
                    // record.
                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amountInKop);
                    transaction.setToAccountName(cardTail);
                    transaction.setAccountName(senderPlatezhaName);
                    transaction.setComment(senderPlatezhaName);

                    return info;
                }),
                // Поступление на карту, дата берётся из текста
                new MessagePattern("([\\d*]\\*\\d{4});? Postupleniy[e\u0435];? Summa: ([\\d\\s]+,*\\d*) (\\w{3});? [O\u041e]statok: ([\\d\\s]+,*\\d*) (\\w{3});? (Zadoljen\\.: [\\d\\s]+,*\\d* \\w{3};? )?(\\d{2}\\.\\d{2}\\.\\d{4});?.*", (matcher) -> {
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    long time = parseDate("dd.MM.yyyy", matcher.group(7));

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(time);
                    income.setAmount(amountInKop);
                    // Group 3 is the credited currency and group 5 is the balance currency. The
                    // transaction stores them as its own currency and the target account's
                    // currency.
                    income.setCurrencyName(matcher.group(3));
                    income.setAccountCurrencyName(matcher.group(5));
                    income.setAccountName(normalize(matcher.group(1)));

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(3));
                    transaction.setToAccountCurrencyName(matcher.group(5));
                    // The card is only the transaction's target; no source account is set.
                    transaction.setToAccountName(normalize(matcher.group(1)));

                    return info;
                }),
                // Входящий платёж на счёт (украинские уведомления)
                new MessagePattern("Na\\sVash\\srahunok\\su\\sbanku\\s\u0410\u0422\\s\"Альфа-Банк\"\\s.*\\svidpravleno\\splatizh\\su\\ssumi\\s([\\d\\s]+\\,*\\d*)\\s(\\w{1,3})\\svid\\s(.*\\.).*", (matcher, message) -> {
                    String amount = matcher.group(1);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    // With no account in the text, the normalized currency serves as the account
                    // name. Income in "UAH" is therefore booked to the name normalized from "UAH".
                    String currency = normalize(matcher.group(2));

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(message.getReceivedAt().getTime());
                    income.setAmount(amountInKop);
                    income.setAccountName(currency);
                    // The category and the transaction source are the account name, a space, and
                    // the sender text.
                    income.setCategoryName(currency + " " + matcher.group(3));
                    income.setComment(matcher.group(3));

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amountInKop);
                    transaction.setToAccountName(currency);
                    transaction.setAccountName(currency + " " + matcher.group(3));
                    transaction.setComment(matcher.group(3));

                    return info;
                }),
                // Поступление на счёт с другого счёта
                new MessagePattern("Na\\sschet\\s(\\*\\d+)\\spostupilo\\s([\\d,]+)\\s(.*)\\sschet\\s(\\*\\d+).*", (matcher, message) -> {
                    // Group 2 accepts only digits and commas. Group 3 is greedy and spans the text
                    // between the amount and the last " schet *".
                    String amount = matcher.group(2);

                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    long time = message.getReceivedAt().getTime();

                    // That middle text becomes the comment as written and, after normalize, the
                    // income category.
                    String recipientAccount = matcher.group(3);

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(time);
                    income.setAmount(amountInKop);
                    income.setAccountName(normalize(matcher.group(1)));
                    income.setCategoryName(normalize(recipientAccount));
                    income.setComment(recipientAccount);

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setToAccountName(normalize(matcher.group(1)));
                    // The source account is the second mask, group 4, normalized in the same way
                    // as the target in group 1.
                    transaction.setAccountName(normalize(matcher.group(4)));
                    transaction.setComment(recipientAccount);
                    return info;
                }),
                // Снятие наличных; валюта суммы и остатка должна совпадать
                new MessagePattern("\\-([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S{1,3})\\.\\sСнятие\\sналичных\\s[\u041e\u043e]статок:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S{1,3})[,;.]\\s([\\d*･·][\\*･·]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    String amount = matcher.group(1);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0) return null;

                    ParseResult info = new ParseResult();
                    String cardTail = normalize(matcher.group(4));
                    // Group 2 is the currency after the amount and group 3 is the currency after
                    // the balance; the check below compares them.
                    String currency = matcher.group(2);
                    String balanceCurrency = matcher.group(3);
                    TransactionNotification transaction = info.addDataSet().getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amountInKop);
                    transaction.setAccountName(cardTail);
                    // The target and currencies are set only when the two currencies match. "-5
                    // 000,00 RUR. Снятие наличных Остаток: 10 000,00 RUR; **1234" gets a "
                    // WITHDRAW" target. A USD amount against a RUR balance leaves a transaction
                    // with only a date, an amount and a source.
                    if (currency != null && currency.equals(balanceCurrency)) {
                        transaction.setCurrencyName(currency);
                        transaction.setAccountCurrencyName(balanceCurrency);
                        transaction.setToAccountName(cardTail + " WITHDRAW");
                    }

                    return info;
                }),
                // Списание с необязательным описанием и остатком
                new MessagePattern("\\-([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S{1,3})([,.]\\s(.*))?\\s[\u041e\u043e]статок:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S{1,3})[,;.]\\s([\\d*･·][\\*･·]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // The description group 3 is optional. "-350,00 RUR. SHOP Остаток: 1 000,00
                    // RUR; **1234" gives group 4 "SHOP". "-350,00 RUR Остаток: …" leaves group 4
                    // null.
                    String amount = matcher.group(1);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0) return null;

                    // A null or empty description skips the category and comment, so the expense
                    // then carries only amounts, currencies and the card.
                    String expenseName = matcher.group(4);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(2));
                    expense.setAccountCurrencyName(matcher.group(5));
                    expense.setAccountName(normalize(matcher.group(6)));
                    if ((expenseName != null) && !expenseName.isEmpty()) {
                        expense.setCategoryName(expenseName);
                        expense.setComment(expenseName);
                    }

                    return info;
                }),
                // Списание по карте с балансом (Balans)
                new MessagePattern("\\-(\\d+\\.?\\d*)(\\w{3}),\\s(.*),\\s\\w+,\\sKartka\\s([\\d\\*]+),\\s[\\d\\.\\s:]+\\.\\sBalans:\\s\\d+\\.?\\d*(\\w{3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Amounts here allow no spaces: only digits with an optional decimal point.
                    // Group 3 is greedy and must leave ", <word>, Kartka", so the last single-word
                    // field before the card is dropped. The card in group 4 is any run of digits
                    // and stars.
                    String amount = matcher.group(1);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    String expenseName = matcher.group(3);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(2));
                    expense.setAccountCurrencyName(matcher.group(5));
                    expense.setAccountName(normalize(matcher.group(4)));
                    expense.setCategoryName(expenseName);
                    expense.setComment(expenseName);

                    return info;
                }),
                // Оплата телефона (транслит)
                new MessagePattern(
                        "Уведомление\\s(Oplata\\stelefona\\s\\+?\\d+)\\sna\\ssummu\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sproshla\\suspeshno.*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 1 keeps the whole phrase with the number, so the category reads like
                    // "Oplata telefona +7000".
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    // No account appears in the text, so the normalized currency code from group 3
                    // serves as the account name.
                    String expenseName = matcher.group(1);
                    String currency = matcher.group(3);
                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setAccountName(normalize(currency));
                    if ((expenseName != null) && !expenseName.isEmpty()) {
                        expense.setCategoryName(expenseName);
                        expense.setComment(expenseName);
                    }
                    return info;
                }),
                // Оплата телефона (кириллица)
                new MessagePattern("\\-[\\d\\s]+\\.*\\d*\\s(\\S)\\.\\s" +
                        "Оплата\\sтелефона" + "\\s+(Оплата\\sтелефона\\s\\+?\\d+)\\s" +
                        "на" + "\\s" +
                        "сумму" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s" +
                        "прошла" + "\\sуспешно.*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // The text carries the amount twice. A leading "-amount mark." summary
                    // supplies group 1, a single non-space currency mark. The detailed amount in
                    // group 3 is the one parsed. Group 4, the three-letter currency, is normalized
                    // into the account name.
                    String amount = matcher.group(3);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0)
                        return null;

                    String expenseName = matcher.group(2);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setAccountName(normalize(matcher.group(4)));
                    if ((expenseName != null) && !expenseName.isEmpty()) {
                        expense.setCategoryName(expenseName);
                        expense.setComment(expenseName);
                    }
                    return info;
                }),
                // Покупка по карте (Kartka) с доступным остатком или балансом
                new MessagePattern("(Sense\\sSuperApp\\s)?\\-([\\d\\s]+\\.*\\d*)(\\w{3}|\\S{1,3})\\,\\s([^,]*),\\s.*,\\sKartka\\s(\\d{4}\\*+\\d{4}),?\\s[\\d\\.\\s:]+\\.\\s(Dostupno|Balans):[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    String amount = matcher.group(2);
                    // The merchant in group 4 stops at the first comma. The amount goes through
                    // parseAmount. The card must be four digits, stars and four digits.
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    String expenseName = matcher.group(4);
                    // Group 7 is the currency attached to the Dostupno or Balans figure: three
                    // word characters or a single non-space mark. Group 1, the optional app-name
                    // prefix, is not read.
                    String currency = matcher.group(7);
                    String cardTail = matcher.group(5);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(3));
                    expense.setAccountCurrencyName(currency);
                    expense.setAccountName(normalize(cardTail));
                    expense.setCategoryName(expenseName);
                    expense.setComment(expenseName);

                    return info;
                }),
                // Списание комиссии (кириллица)
                new MessagePattern("\\-[\\d\\s]+,*\\d*\\s(\\w{3}|\\S{1,3})[,.]\\s" +
                        "Списание" + "\\sкомиссии?\\s(Списание\\sкомиссии:)\\s([\\d\\s]+,*\\d*)\\s" +
                        "(\\w{3}|\\S{1,3})" + "\\s" + "за" +
                        "\\s(.*\\S).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // As in the Cyrillic phone rule, the leading "-amount currency" summary is
                    // skipped and the detailed amount in group 3 is parsed. Group 2 holds the
                    // phrase with its colon, and group 5 is the reason through its last non-space
                    // character.
                    String amount = matcher.group(3);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0) return null;

                    // The name therefore reads "Списание комиссии: " followed by the reason, with
                    // the colon kept.
                    String expenseName = matcher.group(2) + " " + matcher.group(5);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    // Group 4, the currency of the detailed amount, is what gets normalized into
                    // the account name.
                    expense.setAccountName(normalize(matcher.group(4)));
                    expense.setCategoryName(expenseName);
                    expense.setComment(expenseName);

                    return info;
                }),
                // Списание комиссии (транслит) с префиксом «Уведомление»
                new MessagePattern("Уведомление\\s(Spisanie\\skomissii):\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\s(za\\s.*)\\..*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 4 keeps the word "za" and runs greedily to the last period in the
                    // text, so any later sentences before that period are included in the name.
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0) return null;

                    // Group 1 is the fixed phrase, so names read "Spisanie komissii za …".
                    String expenseName = matcher.group(1) + " " + matcher.group(4);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    // Group 3, the currency, is normalized into the account name because the text
                    // carries no account.
                    expense.setAccountName(normalize(matcher.group(3)));
                    expense.setCategoryName(expenseName);
                    expense.setComment(expenseName);

                    return info;
                }),
                // Платёж по кредиту
                new MessagePattern("Уведомление\\s+(Платеж\\sпо\\sкредиту)" +
                        "\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S{1,3})\\s" +
                        "успешно" + "\\sпрошел\\s[\\d\\.]*.*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 1 is the fixed phrase and serves as category and comment. Group 3, the
                    // currency, becomes the account name. The date after "прошел" is matched but
                    // not parsed, and the amount goes through parseAmount.
                    String amount = matcher.group(2);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    String expenseName = matcher.group(1);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setAccountName(normalize(matcher.group(3)));
                    expense.setCategoryName(expenseName);
                    expense.setComment(expenseName);
                    return info;
                }),
                // Успешная операция списания по карте (Kartka uspishna operaciya -)
                new MessagePattern("(Sense\\sSuperApp\\s)?Kartka\\s(\\d{4}\\*+\\d{4})\\suspishna\\soperaciya\\s\\-([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\s(.*),.*\\sDostupno:[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 6 is greedy, so the merchant runs to the last comma before "
                    // Dostupno:". For "… 12:30 SHOP, CITY. Dostupno:…" it is "SHOP". The record
                    // date is the receipt time.
                    String amount = matcher.group(3);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0)
                        return null;

                    String expenseName = matcher.group(6);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(4));
                    expense.setAccountCurrencyName(matcher.group(7));
                    // The card mask needs four digits, one or more stars, and four digits.
                    expense.setAccountName(normalize(matcher.group(2)));
                    expense.setCategoryName(expenseName);
                    expense.setComment(expenseName);

                    return info;
                }),
                // Зачисление на карту (Kartka ... +сумма)
                new MessagePattern("(Sense\\sSuperApp\\s)?Kartka\\s(\\d{4}\\*+\\d{4}),\\s(.*)\\s\\+([\\d\\s]+\\.*\\d*)(\\w{3}|\\S{1,3})\\s[\\d\\.\\:\\s]+\\sDostupno:[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 3 is the counterparty text between the card and the "+amount", taken
                    // greedily, so it can contain commas.
                    String amount = matcher.group(4);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0)
                        return null;

                    long time = message.getReceivedAt().getTime();

                    // The receipt time is read once and shared by both records.
                    String expenseName = matcher.group(3);

                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(time);
                    income.setAmount(amountInKop);
                    income.setCurrencyName(matcher.group(5));
                    income.setAccountCurrencyName(matcher.group(6));
                    income.setAccountName(normalize(matcher.group(2)));
                    income.setCategoryName(expenseName);
                    income.setComment(expenseName);

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(5));
                    transaction.setToAccountCurrencyName(matcher.group(6));
                    transaction.setToAccountName(normalize(matcher.group(2)));
                    // The transaction runs from that raw counterparty text to the card.
                    transaction.setAccountName(expenseName);
                    transaction.setComment(expenseName);
                    return info;
                }),
                // Пополнение карты с другой карты
                new MessagePattern("(Sense\\sSuperApp\\s)?Kartka\\s(\\d{4}\\*+\\d{4})\\spopovnennya\\s\\+?([\\d\\s]+\\.*\\d*)(\\w{3}|\\S{1,3})\\s[\\d\\s.:]+\\svid\\skartky\\s(\\d{4}\\*+\\d{4})\\s.*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // The plus sign before the amount is optional. Group 5 is the source card
                    // after "vid kartky", and it is kept raw.
                    String amount = matcher.group(3);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    long time = message.getReceivedAt().getTime();
                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    // The target card is normalized here. The category and transaction source are
                    // that name, a space, and the raw source mask.
                    String recipientName = normalize(matcher.group(2));

                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(time);
                    income.setAmount(amountInKop);
                    income.setAccountName(recipientName);
                    income.setCategoryName(recipientName + " " + matcher.group(5));

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setToAccountName(recipientName);
                    transaction.setAccountName(recipientName + " " + matcher.group(5));

                    return info;
                }),
                // Списание с карты на карту с остатком
                new MessagePattern("\\-([\\d\\s\\,]+\\.*\\d*)\\s(\\S{1,3})\\.\\s(" +
                        "\u0421" + "\\sкарты\\sна\\sкарту\\s)?" + "Остаток:\\s[\\d\\s\\,]+\\.*\\d*\\s" +
                        "(\\S{1,3})[;\\.]\\s([\\d*·･][\\*·･]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    String amount = matcher.group(1);
                    // The amount class includes commas, and it goes through parseAmount.
                    // The "С карты на карту" phrase is optional, so a plain minus-amount text with
                    // a balance also matches.
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    long time = message.getReceivedAt().getTime();
                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    // An expense and a transaction are both recorded against the card in group 5.
                    // The transaction has no target account.
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(time);
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(2));
                    expense.setAccountCurrencyName(matcher.group(4));
                    expense.setAccountName(normalize(matcher.group(5)));

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(2));
                    transaction.setAccountCurrencyName(matcher.group(4));
                    transaction.setAccountName(normalize(matcher.group(5)));
                    return info;
                }),
                // Списание с описанием и остатком, сумма с разделителями тысяч
                new MessagePattern("\\-([\\d\\s,]+\\.*\\d*)\\s(\\w{3}|\\S{1,3})([,.]\\s(.*))?\\s" +
                        "[\u041e\u043e]статок:\\s[\\d\\s,]+\\.*\\d*\\s(\\w{3}|\\S{1,3})[,;.]\\s([\\d*･·][\\*･·]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Matches the same shape as the optional-description rule above, but the
                    // amount and balance classes also admit commas. The amount goes through
                    // parseAmount rather than parseDecimal.
                    String amount = matcher.group(1);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    // As in that rule, a missing description leaves the category and comment
                    // unset.
                    String expenseName = matcher.group(4);

                    ParseResult info = new ParseResult();
                    ExpenseNotification expense = info.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(2));
                    expense.setAccountCurrencyName(matcher.group(5));
                    expense.setAccountName(normalize(matcher.group(6)));
                    if ((expenseName != null) && !expenseName.isEmpty()) {
                        expense.setCategoryName(expenseName);
                        expense.setComment(expenseName);
                    }

                    return info;
                }),
                // Списание со счёта
                new MessagePattern("-([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S{1,3})\\s" +
                                "Списание" + "\\s" +
                                "со\\sсч[ёе]та:?\\s([\\d*･·][\\*･·]\\d{4}|\\d+\\*\\d+).*", MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {
                            // The account is either a mask of one mark plus four digits, or
                            // digits, a star and more digits. The colon after the account word is
                            // optional, and [ёе] accepts both spellings. No currency is stored.
                            String amount = matcher.group(1);
                            long amountInKop = parseDecimal(amount);
                            if (amountInKop == 0) return null;

                            long time = message.getReceivedAt().getTime();
                            ParseResult info = new ParseResult();
                            OperationDataHolder holder = info.addDataSet();
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(time);
                            expense.setAmount(amountInKop);
                            expense.setAccountName(normalize(matcher.group(3)));

                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(time);
                            transaction.setAmount(amountInKop);
                            transaction.setAccountName(normalize(matcher.group(3)));
                            return info;
                        }),
                // Выдача наличных (кириллица)
                new MessagePattern("Выдача\\sналичных:\\s([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S{1,3})[\\,\\.]\\s(.*)\\s[\u041e\u043e]статок:\\s[\\d\\s]+,*\\d*\\s" +
                        "(\\w{3}|\\S{1,3})[,;.]\\s([\\d*･·][\\*･·]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 3 is the place text between the currency and the balance word.
                    String amount = matcher.group(1);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0) return null;

                    long time = message.getReceivedAt().getTime();
                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(time);
                    expense.setAmount(amountInKop);
                    expense.setCurrencyName(matcher.group(2));
                    expense.setAccountCurrencyName(matcher.group(4));
                    expense.setAccountName(normalize(matcher.group(5)));
                    // The place is the expense category, and it is also the transaction's raw
                    // target. This cash withdrawal is therefore booked toward the place name, not
                    // toward a " WITHDRAW" account.
                    expense.setCategoryName(matcher.group(3));
                    expense.setComment(matcher.group(3));

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(2));
                    transaction.setAccountCurrencyName(matcher.group(4));
                    transaction.setAccountName(normalize(matcher.group(5)));
                    transaction.setToAccountName(matcher.group(3));
                    transaction.setComment(matcher.group(3));

                    return info;
                }),
                // Перевод между счетами (кириллица)
                new MessagePattern("(-?[\\d\\s]+\\,*\\d*\\s\\S{1,3}\\s" +
                                "Перевод\\sпроведен|Уведомление)" + "\\s" +
                                "Перевод\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s" +
                                "со\\sсчета\\s([\\d*]*)\\sна\\sсчет\\s([\\d*]*)\\s" +
                                "проведен" + "\\sуспешно.*", MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {
                            // Group 1 accepts either a leading "amount currency Перевод проведен"
                            // summary or the word "Уведомление", followed by the detailed
                            // transfer. The account groups are [\d*]* and can match an empty run.
                            String amount = matcher.group(2);
                            long amountInKop = parseDecimal(amount);
                            if (amountInKop == 0) return null;

                            long time = message.getReceivedAt().getTime();
                            ParseResult info = new ParseResult();
                            OperationDataHolder holder = info.addDataSet();
                            String fromAccount = normalize(matcher.group(4));
                            // Unlike the Latin own-accounts rule, both ends are normalized, and
                            // the target is the destination alone.
                            String toAccount = normalize(matcher.group(5));
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(time);
                            expense.setAmount(amountInKop);
                            expense.setAccountName(fromAccount);
                            expense.setCategoryName(toAccount);
                            expense.setComment(toAccount);

                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(time);
                            transaction.setAmount(amountInKop);
                            transaction.setAccountName(fromAccount);
                            transaction.setToAccountName(toAccount);
                            transaction.setComment(toAccount);
                            return info;
                        }),
                // Перевод клиенту (кириллица)
                new MessagePattern("-?([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S{1,3})\\s" +
                                "Списание" + "\\s" +
                                "Перевод\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sклиенту\\sпроведен\\sуспешно.*", MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {
                            // The leading amount is skipped and the amount after "Перевод" is
                            // parsed.
                            String amount = matcher.group(3);
                            long amountInKop = parseDecimal(amount);
                            if (amountInKop == 0) return null;

                            long time = message.getReceivedAt().getTime();
                            ParseResult info = new ParseResult();
                            OperationDataHolder holder = info.addDataSet();
                            // The text names no account, so group 4, the currency code, is
                            // normalized into the account name for both records.
                            String fromAccount = normalize(matcher.group(4));
                            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                            expense.setDate(time);
                            expense.setAmount(amountInKop);
                            expense.setAccountName(fromAccount);

                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(time);
                            transaction.setAmount(amountInKop);
                            transaction.setAccountName(fromAccount);
                            return info;
                        }),
                // Успешная операция зачисления на карту, дата берётся из текста
                new MessagePattern("(Sense\\sSuperApp\\s)?Kartka\\s(\\d{4}\\*+\\d{4})\\suspishna\\soperaciya\\s\\+([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\s(.*),.*\\sDostupno:[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (matcher) -> {
                    // Income counterpart of the uspishna operaciya debit rule, with a plus sign
                    // before the amount. This handler takes only the matcher, so the date comes
                    // from group 5 in dd.MM.yy form, without the time of day that follows it.
                    String amount = matcher.group(3);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    long time = parseDate("dd.MM.yy", matcher.group(5));

                    String expenseName = matcher.group(6);
                    String currency = matcher.group(7);
                    String cardTail = matcher.group(2);

                    ParseResult info = new ParseResult();
                    IncomeNotification income = info.addDataSet().getOrCreate(IncomeNotification.class);
                    income.setDate(time);
                    income.setAmount(amountInKop);
                    income.setCurrencyName(matcher.group(4));
                    income.setAccountCurrencyName(currency);
                    income.setAccountName(normalize(cardTail));
                    income.setCategoryName(expenseName);
                    income.setComment(expenseName);
                    return info;
                }),
                // Начисление с поздравлением
                new MessagePattern("Уведомление\\s([\u0410-\u042f\\s]+),\\sпоздравляем!\\sВам\\sначислено\\s([\\d\\s]+\\.*\\d*)\\s.*\\s(за\\sто,\\s.*)\\..*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 1 is a run of capital Cyrillic letters and spaces before the comma,
                    // and it is normalized into the account name. Group 3 starts at "за то," and
                    // runs greedily to the last period. The currency between the amount and that
                    // phrase is not captured.
                    String amount = matcher.group(2);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    // The "за то, …" phrase serves as both category and comment.
                    String senderPlatezhaName = matcher.group(3);
                    ParseResult info = new ParseResult();
                    IncomeNotification income = info.addDataSet().getOrCreate(IncomeNotification.class);
                    income.setDate(message.getReceivedAt().getTime());
                    income.setAmount(amountInKop);
                    income.setAccountName(normalize(matcher.group(1)));
                    income.setCategoryName(senderPlatezhaName);
                    income.setComment(senderPlatezhaName);

                    return info;
                }),
                // Возврат средств на основной счёт карты
                new MessagePattern("\\+([\\d\\s]+\\.*\\d*)(\\w{3}|\\S{1,3})\\,\\sPovernenia\\skoshtiv\\sna\\sosnovniy\\srahunok\\skartki\\s(\\d{4}\\*+\\d{4}),\\s[\\d\\.:\\s]+\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Books a refund to the card: the amount has a leading plus, the card is in
                    // group 3 and the balance currency in group 4. Only an income record is made,
                    // with no transaction.
                    String amount = matcher.group(1);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    ParseResult info = new ParseResult();
                    IncomeNotification income = info.addDataSet().getOrCreate(IncomeNotification.class);
                    income.setDate(message.getReceivedAt().getTime());
                    income.setAmount(amountInKop);
                    income.setCurrencyName(matcher.group(2));
                    income.setAccountCurrencyName(matcher.group(4));
                    income.setAccountName(normalize(matcher.group(3)));
                    return info;
                }),
                // Отмена операции с префиксом «Уведомление»
                new MessagePattern("Уведомление\\s+Отмена\\sоперации:\\s(\\*+\\d{4})\\sСумма:\\s([\\d\\s]+,*\\d*)\\s(\\w{3})\\sОстаток:\\s[\\d\\s]+,*\\d*\\s(\\w{3})\\s((.+)\\s)?.*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 1 is one or more stars followed by four digits. Group 5 is optional,
                    // and group 6 inside it is greedy up to the last whitespace. A tail "SHOP
                    // 12:00" therefore yields "SHOP" and the comment "Отмена SHOP".
                    String amount = matcher.group(2);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0) return null;

                    // Without that tail, group 6 is null and the comment is just "Отмена". The
                    // category is "Отмена" either way.
                    String cancelledName = matcher.group(6);
                    ParseResult info = new ParseResult();
                    IncomeNotification income = info.addDataSet().getOrCreate(IncomeNotification.class);
                    income.setDate(message.getReceivedAt().getTime());
                    income.setAmount(amountInKop);
                    income.setCurrencyName(matcher.group(3));
                    income.setAccountCurrencyName(matcher.group(4));
                    income.setAccountName(normalize(matcher.group(1)));
                    income.setCategoryName("Отмена");
                    income.setComment(cancelledName != null ? "Отмена " + cancelledName : "Отмена");
                    return info;
                }),
                // Отмена операции
                new MessagePattern("Отмена\\sоперации\\sна\\s([\\d\\s]+,*\\d*)\\s(\\w{3})\\,\\s(.*)\\sОстаток:\\s[\\d\\s]+,*\\d*\\s(\\S{1,3})\\.\\s([*·･][\\*·･]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 3 is the cancelled operation's name: everything between the currency
                    // and " Остаток:". The card mark must start with a star or dot mark, not a
                    // digit.
                    String amount = matcher.group(1);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0) return null;

                    // Group 3 always takes part in the match, so the comment is "Отмена " followed
                    // by that name, with no null branch.
                    String cancelledName = matcher.group(3);
                    ParseResult info = new ParseResult();
                    IncomeNotification income = info.addDataSet().getOrCreate(IncomeNotification.class);
                    income.setDate(message.getReceivedAt().getTime());
                    income.setAmount(amountInKop);
                    income.setCurrencyName(matcher.group(2));
                    income.setAccountCurrencyName(matcher.group(4));
                    income.setAccountName(normalize(matcher.group(5)));
                    income.setCategoryName("Отмена");
                    income.setComment("Отмена " + cancelledName);
                    return info;
                }),
                // Поступление: пополнение счёта
                new MessagePattern(
                        "\\+([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)\\.\\s" +
                        "[\u041f\u043f]оступление\\s[\u041f\u043f]ополнение\\s" +
                                "счёта:\\s(\\d{3}\\*\\d{5}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                            String amount = matcher.group(1);
                            long amountInKop = parseDecimal(amount);
                            if (amountInKop == 0) return null;

                            long time = message.getReceivedAt().getTime();
                            ParseResult info = new ParseResult();
                            OperationDataHolder holder = info.addDataSet();
                            IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                            income.setDate(time);
                            income.setAmount(amountInKop);
                            income.setAccountName(normalize(matcher.group(3)));

                            TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                            transaction.setDate(time);
                            transaction.setAmount(amountInKop);
                            transaction.setToAccountName(normalize(matcher.group(3)));
                            return info;
                        }),
                // Поступление с остатком, сумма с запятой
                new MessagePattern("\\+([\\d\\s]+,*\\d*)\\s(\\S{1,3})\\.\\s([\u041f\u043f]оступление\\s)?Остаток:\\s[\\d\\s]+,*\\d*\\s(\\S{1,3})[;\\.]\\s([\\d*·･][\\*·･]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Three near-identical income rules share the shape "+amount currency.
                    // [Поступление] Остаток: balance currency; mask". This one allows only a comma
                    // as separator and uses parseDecimal. The next admits commas within the digit
                    // runs and the last a dot, and both use parseAmount.
                    String amount = matcher.group(1);
                    long amountInKop = parseDecimal(amount);
                    if (amountInKop == 0) return null;

                    long time = message.getReceivedAt().getTime();
                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(time);
                    income.setAmount(amountInKop);
                    income.setCurrencyName(matcher.group(2));
                    income.setAccountCurrencyName(matcher.group(4));
                    income.setAccountName(normalize(matcher.group(5)));

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(2));
                    transaction.setAccountCurrencyName(matcher.group(4));
                    // The card is the transaction's target. The balance currency is stored through
                    // setAccountCurrencyName.
                    transaction.setToAccountName(normalize(matcher.group(5)));
                    return info;
                }),
                // Поступление с остатком, сумма с разделителями тысяч
                new MessagePattern("\\+([\\d\\s\\,]+\\.*\\d*)\\s(\\S{1,3})\\.\\s([\u041f\u043f]оступление\\s)?Остаток:\\s[\\d\\s\\,]+\\.*\\d*\\s(\\S{1,3})[;\\.]\\s([\\d*·･][\\*·･]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // "+1,250.00 RUR. Остаток: 3,000.00 RUR; **1234" fits here but not the rule
                    // above, whose amount cannot continue past "1,250" to a period. The string
                    // "1,250.00" reaches parseAmount as captured.
                    String amount = matcher.group(1);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    long time = message.getReceivedAt().getTime();
                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(time);
                    income.setAmount(amountInKop);
                    income.setCurrencyName(matcher.group(2));
                    income.setAccountCurrencyName(matcher.group(4));
                    income.setAccountName(normalize(matcher.group(5)));

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(2));
                    transaction.setAccountCurrencyName(matcher.group(4));
                    transaction.setToAccountName(normalize(matcher.group(5)));
                    return info;
                }),
                // Поступление с остатком, сумма с точкой
                new MessagePattern("\\+([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\.\\s([\u041f\u043f]оступление\\s)?Остаток:\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3})[;\\.]\\s([\\d*·･][\\*·･]\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Dot-decimal variant. "+500.00 RUR. Поступление Остаток: 1 500.00 RUR.
                    // **1234" matches, with the optional Поступление word, and the balance may end
                    // with a period or a semicolon.
                    String amount = matcher.group(1);
                    long amountInKop = parseAmount(amount);
                    if (amountInKop == 0) return null;

                    long time = message.getReceivedAt().getTime();
                    ParseResult info = new ParseResult();
                    OperationDataHolder holder = info.addDataSet();
                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(time);
                    income.setAmount(amountInKop);
                    income.setCurrencyName(matcher.group(2));
                    income.setAccountCurrencyName(matcher.group(4));
                    income.setAccountName(normalize(matcher.group(5)));

                    TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                    transaction.setDate(time);
                    transaction.setAmount(amountInKop);
                    transaction.setCurrencyName(matcher.group(2));
                    transaction.setAccountCurrencyName(matcher.group(4));
                    transaction.setToAccountName(normalize(matcher.group(5)));
                    return info;
                })
        };
    }

    /**
     * Account name from a card or account mask: the mask marks "·" and "･" become "*", and the
     * bank key goes in front, so "·1234" and "*1234" name the same account "ALFABANK *1234".
     */
    protected String normalize(String value) {
        // Both replace calls run before withPrefix. Calling replace on a null value throws
        // NullPointerException, so callers must pass a group that took part in the match.
        return withPrefix(value.replace('·', '*').replace('･', '*'));
    }
}
