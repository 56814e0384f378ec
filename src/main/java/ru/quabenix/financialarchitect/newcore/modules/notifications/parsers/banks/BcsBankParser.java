/*
 * Maps a bank's text notifications onto expense, income and transfer notification objects by
 * matching each text against a fixed list of regular expressions. The constructor passes an
 * identifier, alternative names and two application identifiers to AbstractTransactionParser, and
 * createRules supplies the rule list the base class works with. Each rule pairs a regex with a
 * handler lambda that reads capture groups and converts the amount with parseAmount or
 * parseDecimal. The handler then fills one data set of a fresh ParseResult, or returns null for a
 * zero amount. Dates come from a dd.MM.yyyy group in the text or, where the regex captures none,
 * from the message's received time.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Turns BCS Bank notification texts into expense, income and transfer operations.
 */
public class BcsBankParser extends AbstractTransactionParser {

    /**
     * Passes the parser's identifier string to the base constructor, then its two alternative
     * names and two application identifiers to the inherited setters.
     */
    public BcsBankParser() {
        super("BCSBANK");
        setNames("BCS Bank", "BCSBank");
        setCategories("ru.bcs.bcsbank", "ru.broker.my");
    }

    /**
     * Every entry combines a regex, the same MessagePattern.flattenNewlinesToSpaces() option and a
     * handler. Handlers written as matcher -> read every field, date included, from capture
     * groups. Handlers written as (matcher, sms) -> are used only where the regex has no date
     * group. Each regex ends in .*, so balances or other text after the last needed field never
     * stop a match. Amount groups use [\d\s]+\.*\d*, which accepts space-separated thousands such
     * as "1 500.00"; two rules use a comma in place of the dot.
     */
    @Override
    protected MessagePattern[] createRules() {
        // Card and account groups capture one star plus four digits, for example "*1234" out of
        // "KARTA****1234", and that string goes through withPrefix before it becomes an account
        // name.
        return new MessagePattern[]{
            new MessagePattern(
                "(БКС\\sБанк\\s)?Pokupka(\\sv\\sinternete)?\\sSUMMA:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sKARTA\\*\\*\\*(\\*\\d{4})\\s([^>]*)>?,\\s[\\w\\s]+,?\\s+DOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Latin-letter card purchase. Groups 1 and 2 are the optional bank-name prefix
                    // and the optional "v internete" marker, so the amount is group 3, its
                    // currency 4, the card 5, the merchant 6, the balance currency 7 and the date
                    // 8. For "Pokupka SUMMA: 250.00 RUB KARTA****1234 SHOP>, CITY, DOSTUPNO:
                    // 900.00 RUB" plus a date, group 6 is "SHOP", group 5 is "*1234" and group 7
                    // is "RUB".
                    final long amount = parseAmount(matcher.group(3));
                    // A zero amount makes the handler return null instead of a ParseResult; every
                    // rule below repeats this check.
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(5));
                    ParseResult result = new ParseResult();
                    // The trimmed merchant text is used as both category and comment, since the
                    // message carries no other description.
                    String categoryName = matcher.group(6).trim();
                    // addDataSet opens the one data set of this result, and getOrCreate returns
                    // its expense record for the setters below.
                    ExpenseNotification notification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    // Only the day is captured, so parseDate gets the pattern dd.MM.yyyy and no
                    // time of day reaches the record.
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(8)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(4));
                    // The currency after DOSTUPNO is kept apart from the purchase currency in
                    // group 4, so a purchase in another currency carries both codes.
                    notification.setAccountCurrencyName(matcher.group(7));
                    notification.setCategoryName(categoryName);
                    notification.setComment(categoryName);
                    return result;
                }
            ),
            new MessagePattern(
                "(БКС\\sБанк\\s)?Покупка(\\sв\\sинтернете)?\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sКарта\\s\\**(\\*\\d{4})\\s([^>]*)>?,\\s[\\w\\s\\.\\/#]+,?\\s+[Бб]аланс\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                (matcher, sms) -> {
                    // Cyrillic card purchase with no date in the text, so the two-argument handler
                    // dates it from the message. "Карта \**(\*\d{4})" accepts any number of stars
                    // before the captured "*1234". Between merchant and balance only word
                    // characters, spaces, dots, slashes and # are allowed in the location,
                    // followed by an optional comma.
                    final long amount = parseAmount(matcher.group(3));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(5));
                    ParseResult result = new ParseResult();
                    String categoryName = matcher.group(6).trim();
                    ExpenseNotification notification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    // The message's received time supplies the date here.
                    notification.setDate(sms.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(4));
                    notification.setAccountCurrencyName(matcher.group(7));
                    notification.setCategoryName(categoryName);
                    notification.setComment(categoryName);
                    return result;
                }
            ),
            new MessagePattern(
                "(БКС\\sБанк\\s)?Покупка(\\sв\\sинтернете)?\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sКарта\\s\\**(\\*\\d{4})\\s(.*),\\s[\\w\\s-]+,\\s[Бб]аланс\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                (matcher, sms) -> {
                    // Same purchase with a different tail: the merchant group is (.*), so it may
                    // hold '>' or commas. It ends before the last ", location, Баланс" run whose
                    // location is word characters, spaces or hyphens followed by a required comma.
                    // Fields map as in the rule above.
                    final long amount = parseAmount(matcher.group(3));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(5));
                    ParseResult result = new ParseResult();
                    String categoryName = matcher.group(6).trim();
                    ExpenseNotification notification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    notification.setDate(sms.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(4));
                    notification.setAccountCurrencyName(matcher.group(7));
                    notification.setCategoryName(categoryName);
                    notification.setComment(categoryName);
                    return result;
                }
            ),
            new MessagePattern(
                "(БКС\\sБанк\\s)?Списание\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sКарта\\s\\**(\\*\\d{4})\\.\\s+Баланс\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}),\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Plain card debit. With no optional "в интернете" group, the numbers shift
                    // down by one: amount 2, currency 3, card 4, balance currency 5, and the date
                    // after "Баланс …," is 6. No merchant is captured, so category and comment
                    // stay unset.
                    final long amount = parseAmount(matcher.group(2));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(4));
                    ParseResult result = new ParseResult();
                    ExpenseNotification notification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(6)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(3));
                    notification.setAccountCurrencyName(matcher.group(5));
                    return result;
                }
            ),
            new MessagePattern(
                "(БКС\\sБанк\\s)?Зачисление\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(Карта|Счет)\\s(\\*\\d{4})\\.\\sДоступно:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                (matcher, sms) -> {
                    // Credit to a card or an account. Group 4 only chooses between "Карта" and
                    // "Счет" and is not stored; group 5 is the number. One data set gets two
                    // records with the same amount, currencies and received time: a
                    // TransactionNotification naming the account as destination, and an
                    // IncomeNotification naming it as the account.
                    final long amount = parseAmount(matcher.group(2));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    final String accountName = withPrefix(matcher.group(5));
                    OperationDataHolder dataHolder = result.addDataSet();
                    // The transfer side sets only the receiving account; no source account is
                    // named.
                    TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                    transactionNotification.setDate(sms.getReceivedAt().getTime());
                    transactionNotification.setAmount(amount);
                    transactionNotification.setCurrencyName(matcher.group(3));
                    transactionNotification.setAccountCurrencyName(matcher.group(6));
                    transactionNotification.setToAccountName(accountName);
                    // getOrCreate on the same dataHolder puts the income record next to the
                    // transfer record, so both belong to one parsed operation.
                    IncomeNotification incomeNotification = dataHolder.getOrCreate(IncomeNotification.class);
                    incomeNotification.setDate(sms.getReceivedAt().getTime());
                    incomeNotification.setAmount(amount);
                    incomeNotification.setCurrencyName(matcher.group(3));
                    incomeNotification.setAccountCurrencyName(matcher.group(6));
                    incomeNotification.setAccountName(accountName);
                    return result;
                }
            ),
            new MessagePattern(
                "Spisanie\\sso\\sscheta\\skarty\\sSUMMA:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sKARTA\\*\\*\\*(\\*\\d{4})\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Latin-letter card debit. The regex has no optional prefix group, so
                    // numbering starts at 1: amount, currency, card, balance currency and date. It
                    // yields a bare expense without category or comment.
                    final long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(3));
                    ParseResult result = new ParseResult();
                    ExpenseNotification notification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(5)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(2));
                    notification.setAccountCurrencyName(matcher.group(4));
                    return result;
                }
            ),
            new MessagePattern(
                "Spisano\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\ss\\stekushhego\\sscheta\\s(\\*\\d{4})\\.\\s(.*)\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\s(nomer\\sdokumenta:\\s\\d+).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Debit from a current account with free text. Group 4 is the text between the
                    // account number's dot and DOSTUPNO. Group 7 is the "nomer dokumenta: N"
                    // phrase; it becomes the category, and the comment joins group 4 and group 7
                    // with a space.
                    final long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(3));
                    ParseResult result = new ParseResult();
                    ExpenseNotification notification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    // The HH:mm after the date is matched by \d{2}:\d{2} but not captured, so only
                    // the day is parsed.
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(6)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(2));
                    notification.setAccountCurrencyName(matcher.group(5));
                    notification.setCategoryName(matcher.group(7));
                    notification.setComment(matcher.group(4) + " " + matcher.group(7));
                    return result;
                }
            ),
            new MessagePattern(
                "(\\*\\d{4})\\s[Сс]писание\\.\\s[Вв]нешний\\sперевод\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s[Дд]оступно:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                (matcher, sms) -> {
                    // Outgoing external transfer whose text starts with the account number, so the
                    // account is group 1 and the amount group 2. No date or recipient appears, so
                    // the result is an expense dated from the message, with no category.
                    final long amount = parseAmount(matcher.group(2));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(1));
                    ParseResult result = new ParseResult();
                    ExpenseNotification notification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    notification.setDate(sms.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(3));
                    notification.setAccountCurrencyName(matcher.group(4));
                    return result;
                }
            ),
            new MessagePattern(
                "Vnesenie\\snalichnyh\\sSUMMA:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sKARTA\\*\\*\\*(\\*\\d{4})\\s([^>]*).*\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s.*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Cash deposit by card, recorded as a transfer rather than as income. The
                    // source is the card's name with " REFILL" appended and the destination is the
                    // card itself, so with X being withPrefix("*1234") the money moves from "X
                    // REFILL" to "X".
                    long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(3));
                    ParseResult result = new ParseResult();
                    TransactionNotification notification = result.addDataSet().getOrCreate(TransactionNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(6)));
                    notification.setAmount(amount);
                    // The appended suffix gives the deposit a source name different from the
                    // destination, so the transfer does not run from the card to itself.
                    notification.setAccountName(accountName + " REFILL");
                    notification.setCurrencyName(matcher.group(2));
                    notification.setAccountCurrencyName(matcher.group(5));
                    notification.setToAccountName(accountName);
                    // Group 4 is [^>]* followed by .*, both greedy. Unless a '>' occurs, group 4
                    // therefore runs up to the space before DOSTUPNO and the .* stays empty.
                    notification.setComment(matcher.group(4));
                    return result;
                }
            ),
            new MessagePattern(
                "Vneseno\\snalichnymi\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sna\\stekushhij\\sschet\\s*(\\*\\d{4})\\.\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\s(nomer\\sdokumenta:\\s\\d+).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Cash deposit to a current account, with the same REFILL source and account
                    // destination as the rule above; the comment is the document phrase from group
                    // 6. "schet\s*" lets the account number follow with or without a space.
                    long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(3));
                    ParseResult result = new ParseResult();
                    TransactionNotification notification = result.addDataSet().getOrCreate(TransactionNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(5)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName + " REFILL");
                    notification.setCurrencyName(matcher.group(2));
                    notification.setAccountCurrencyName(matcher.group(4));
                    notification.setToAccountName(accountName);
                    notification.setComment(matcher.group(6));
                    return result;
                }
            ),
            new MessagePattern(
                "(Vyplata\\sprocentov)\\sv\\ssumme\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sna(\\snakopitelnyj)?\\sschet\\s*(\\*\\d{4})\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\s(Nomer\\sdokumenta:\\s\\d+).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Interest payout in Latin letters. Group 1 is the literal label: it is the
                    // category, and together with the document phrase of group 7 it forms the
                    // comment. Group 4 only absorbs the optional " nakopitelnyj", so the account
                    // is group 5 and the date group 6.
                    final long amount = parseAmount(matcher.group(2));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(5));
                    ParseResult result = new ParseResult();
                    IncomeNotification notification = result.addDataSet().getOrCreate(IncomeNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(6)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCategoryName(matcher.group(1));
                    notification.setComment(matcher.group(1) + " " + matcher.group(7));
                    return result;
                }
            ),
            new MessagePattern(
                "(Выплата\\sпроцентов)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sна\\s*(\\*\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}.*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Cyrillic interest payout: label 1, amount 2, currency 3, account 4, date 5.
                    // The label alone serves as category and comment.
                    final long amount = parseAmount(matcher.group(2));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(4));
                    ParseResult result = new ParseResult();
                    IncomeNotification notification = result.addDataSet().getOrCreate(IncomeNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(5)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCategoryName(matcher.group(1));
                    notification.setComment(matcher.group(1));
                    return result;
                }
            ),
            new MessagePattern(
                "(Поступление\\sдивиденда)\\sПо\\sакции:(.*);\\sСумма:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                (matcher, sms) -> {
                    // Dividend credit with no account number. The account name is built from the
                    // currency code in group 4, so dividends in the same currency give withPrefix
                    // the same input.
                    final long amount = parseAmount(matcher.group(3));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    IncomeNotification notification = result.addDataSet().getOrCreate(IncomeNotification.class);
                    notification.setDate(sms.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(withPrefix(matcher.group(4)));
                    notification.setCategoryName(matcher.group(1));
                    // Group 2 is everything after "По акции:" up to the last "; Сумма:", appended
                    // to the label with a space.
                    notification.setComment(matcher.group(1) + " " + matcher.group(2));
                    return result;
                }
            ),
            new MessagePattern(
                "([^,]+),\\sVam\\szachisleno\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\spo\\sprogramme\\s([^.]*)\\..*",
                MessagePattern.flattenNewlinesToSpaces(),
                (matcher, sms) -> {
                    // Credit under a programme, addressed by name. Group 1 is the text before the
                    // first comma, and group 4 is the programme name up to the first dot.
                    final long amount = parseAmount(matcher.group(2));
                    if (amount == 0) return null;
                    // The account name joins the currency and the name. For "Name, Vam zachisleno
                    // 100 RUB po programme P. …" withPrefix gets "RUB Name", and "P" becomes
                    // category and comment.
                    final String accountName = withPrefix(matcher.group(3) + " " + matcher.group(1));
                    ParseResult result = new ParseResult();
                    IncomeNotification notification = result.addDataSet().getOrCreate(IncomeNotification.class);
                    notification.setDate(sms.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCategoryName(matcher.group(4));
                    notification.setComment(matcher.group(4));
                    return result;
                }
            ),
            new MessagePattern(
                "Vydacha\\snalichnyh\\sSUMMA:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sKARTA\\*\\*\\*(\\*\\d{4})\\s(.*)\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Latin-letter cash withdrawal, recorded as a transfer from the card to a
                    // derived account named after the card plus " WITHDRAW". Group 4, the (.*)
                    // place text, is greedy: it ends at the last " DOSTUPNO:" that still lets the
                    // rest match, and it becomes the comment.
                    final long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(3));
                    ParseResult result = new ParseResult();
                    TransactionNotification notification = result.addDataSet().getOrCreate(TransactionNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(6)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(2));
                    notification.setAccountCurrencyName(matcher.group(5));
                    // The suffix keeps the cash side apart from the card, as " REFILL" does for
                    // deposits above.
                    notification.setToAccountName(accountName + " WITHDRAW");
                    notification.setComment(matcher.group(4));
                    return result;
                }
            ),
            new MessagePattern(
                "Выдача\\sналичных\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sКарта\\s\\*\\*\\*(\\*\\d{4})\\s(.*)\\sБаланс\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}),\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Cyrillic withdrawal with the same mapping. Here the card part must be
                    // exactly "Карта ***" followed by the captured "*1234", and a comma separates
                    // the balance from the date.
                    final long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    final String accountName = withPrefix(matcher.group(3));
                    ParseResult result = new ParseResult();
                    TransactionNotification notification = result.addDataSet().getOrCreate(TransactionNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(6)));
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(2));
                    notification.setAccountCurrencyName(matcher.group(5));
                    notification.setToAccountName(accountName + " WITHDRAW");
                    notification.setComment(matcher.group(4));
                    return result;
                }
            ),
            new MessagePattern(
                "Vypolnen\\sperevod\\spo\\ssvoim\\sschetam,\\ssumma\\sspisanija\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\spo\\sschetu\\sspisanija\\.\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\spo\\sschetu\\szachislenija\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}\\s(nomer\\sdokumenta:\\s\\d+).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Transfer between the holder's own accounts. The text names no account
                    // numbers, so only currencies are set: group 2 for the debited amount, group 3
                    // after the source balance and group 4 after the destination balance. Group 4
                    // is stored as toAccountCurrencyName, and the document phrase in group 6 is
                    // the comment.
                    final long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    TransactionNotification notification = result.addDataSet().getOrCreate(TransactionNotification.class);
                    notification.setDate(parseDate("dd.MM.yyyy", matcher.group(5)));
                    notification.setAmount(amount);
                    notification.setCurrencyName(matcher.group(2));
                    notification.setAccountCurrencyName(matcher.group(3));
                    notification.setToAccountCurrencyName(matcher.group(4));
                    notification.setComment(matcher.group(6));
                    return result;
                }
            ),
            new MessagePattern(
                "БКС\\sБанк\\sПеревод\\s([\\d\\s]+\\,*\\d*)\\s(\\S|\\w{3})\\sмежду\\sсчетами\\.\\sДоступно:.*",
                MessagePattern.flattenNewlinesToSpaces(),
                (matcher, sms) -> {
                    // Transfer between accounts written with a comma decimal separator, hence
                    // parseDecimal in place of parseAmount. Group 2 accepts one non-space symbol
                    // or a three-character code; it is not stored, and no account is set either.
                    long amount = parseDecimal(matcher.group(1));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    TransactionNotification notification = result.addDataSet().getOrCreate(TransactionNotification.class);
                    notification.setDate(sms.getReceivedAt().getTime());
                    // The record carries only the amount and the received time.
                    notification.setAmount(amount);
                    return result;
                }
            ),
            new MessagePattern(
                "Zachisleno\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sna\\stekushhij\\sschet\\s(\\*\\d{4})\\.\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}\\:\\d{2}\\s(nomer\\sdokumenta:\\s\\d+).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Credit to a current account with a document number. It produces the same
                    // transfer-plus-income pair as the card credit rule, but dated from the text.
                    final long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    final String accountName = withPrefix(matcher.group(3));
                    // The date is parsed once and shared by both records, which also share the
                    // document phrase as comment.
                    final long date = parseDate("dd.MM.yyyy", matcher.group(5));
                    OperationDataHolder dataHolder = result.addDataSet();
                    TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                    transactionNotification.setDate(date);
                    transactionNotification.setAmount(amount);
                    transactionNotification.setCurrencyName(matcher.group(2));
                    transactionNotification.setAccountCurrencyName(matcher.group(4));
                    transactionNotification.setToAccountName(accountName);
                    transactionNotification.setComment(matcher.group(6));
                    IncomeNotification incomeNotification = dataHolder.getOrCreate(IncomeNotification.class);
                    incomeNotification.setDate(date);
                    incomeNotification.setAmount(amount);
                    incomeNotification.setCurrencyName(matcher.group(2));
                    incomeNotification.setAccountCurrencyName(matcher.group(4));
                    incomeNotification.setAccountName(accountName);
                    incomeNotification.setComment(matcher.group(6));
                    return result;
                }
            ),
            new MessagePattern(
                "(\\*\\d{4})\\sЗачисление\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\sДоступно:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Credit text led by the account number: account 1, amount 2, currency 3,
                    // balance currency 4, date 5. It yields the same transfer-plus-income pair as
                    // above, without a comment.
                    final long amount = parseAmount(matcher.group(2));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    final String accountName = withPrefix(matcher.group(1));
                    final long date = parseDate("dd.MM.yyyy", matcher.group(5));
                    OperationDataHolder dataHolder = result.addDataSet();
                    TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                    transactionNotification.setDate(date);
                    transactionNotification.setAmount(amount);
                    transactionNotification.setCurrencyName(matcher.group(3));
                    transactionNotification.setAccountCurrencyName(matcher.group(4));
                    transactionNotification.setToAccountName(accountName);
                    IncomeNotification incomeNotification = dataHolder.getOrCreate(IncomeNotification.class);
                    incomeNotification.setDate(date);
                    incomeNotification.setAmount(amount);
                    incomeNotification.setCurrencyName(matcher.group(3));
                    incomeNotification.setAccountCurrencyName(matcher.group(4));
                    incomeNotification.setAccountName(accountName);
                    return result;
                }
            ),
            new MessagePattern(
                "Vypolnen\\sperevod\\sv\\sdrugoj\\sbank\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\ss\\stekushhego\\sscheta\\s(\\*\\d{4})\\.\\sDOSTUPNO:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}\\:\\d{2}\\s(nomer\\sdokumenta:\\s\\d+).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Outgoing transfer to another bank, the mirror of the credit pair. The
                    // TransactionNotification names the current account as source and sets no
                    // destination. An ExpenseNotification in the same data set records the same
                    // amount, date, currencies and document-phrase comment against that account.
                    final long amount = parseAmount(matcher.group(1));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    final String accountName = withPrefix(matcher.group(3));
                    final long date = parseDate("dd.MM.yyyy", matcher.group(5));
                    OperationDataHolder dataHolder = result.addDataSet();
                    TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                    transactionNotification.setDate(date);
                    transactionNotification.setAmount(amount);
                    transactionNotification.setCurrencyName(matcher.group(2));
                    transactionNotification.setAccountCurrencyName(matcher.group(4));
                    transactionNotification.setAccountName(accountName);
                    transactionNotification.setComment(matcher.group(6));
                    ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(date);
                    expenseNotification.setAmount(amount);
                    expenseNotification.setCurrencyName(matcher.group(2));
                    expenseNotification.setAccountCurrencyName(matcher.group(4));
                    expenseNotification.setAccountName(accountName);
                    expenseNotification.setComment(matcher.group(6));
                    return result;
                }
            ),
            new MessagePattern(
                "Vypolnen\\sperevod\\scherez\\s\\S+\\s([\\d\\s]+\\,*\\d*)\\s(\\w{3})\\sso\\sscheta\\s(\\*\\d{4})\\.\\sPolychatel:\\s(.*)\\sv\\s(.*)\\sDOSTUPNO:\\s[\\d\\s]+\\,*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}\\:\\d{2}\\s(nomer\\sdocumenta:\\s\\d+).*",
                MessagePattern.flattenNewlinesToSpaces(),
                matcher -> {
                    // Transfer through a service named by the uncaptured \S+ word, again with
                    // comma decimals in both the amount and the balance. Group 4 is the recipient
                    // after "Polychatel:" and ends at the last " v " before DOSTUPNO; group 5, the
                    // text after it, is not stored.
                    final long amount = parseDecimal(matcher.group(1));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    final String accountName = withPrefix(matcher.group(3));
                    final long date = parseDate("dd.MM.yyyy", matcher.group(7));
                    OperationDataHolder dataHolder = result.addDataSet();
                    // The comment joins recipient and document phrase with a comma, for example
                    // "Name, nomer documenta: 7", and both records reuse it.
                    String comment = matcher.group(4) + ", " + matcher.group(8);
                    TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                    transactionNotification.setDate(date);
                    transactionNotification.setAmount(amount);
                    transactionNotification.setCurrencyName(matcher.group(2));
                    transactionNotification.setAccountCurrencyName(matcher.group(6));
                    transactionNotification.setAccountName(accountName);
                    // The recipient text becomes the transfer destination, and below it becomes
                    // the expense category.
                    transactionNotification.setToAccountName(matcher.group(4));
                    transactionNotification.setComment(comment);
                    ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(date);
                    expenseNotification.setAmount(amount);
                    expenseNotification.setCurrencyName(matcher.group(2));
                    expenseNotification.setAccountCurrencyName(matcher.group(6));
                    expenseNotification.setAccountName(accountName);
                    expenseNotification.setCategoryName(matcher.group(4));
                    expenseNotification.setComment(comment);
                    return result;
                }
            )
        };
    }
}
