/*
 * Turns bank notification texts into JSON operation records by matching them against a set of
 * regular expressions, one per known message layout. The constructor registers each parse method
 * under a string key in the inherited handlers map. Each method matches the whole text against one
 * pattern, copies the captured groups into a new JSONObject, and returns null when the text does
 * not fit, the amount comes out as zero, or any step throws. Layouts with no date in the text use
 * the message timestamp instead, and multi-line layouts are flattened by normalizeText before
 * matching. The compiled patterns and the four date formatters are instance state reused by every
 * call; only the Matchers are created per call.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

/**
 * The byte codes passed to putOperations vary by family. Expense parsers use 0, debit transfers
 * use 0 and 2, and withdrawals use 2. Incoming transfers use 1 and 2, salaries use 1, and the
 * income and refill parsers use 1, 2 or the pair (2, 1), depending on the layout.
 */
public class VtbSmsParser extends RuleProvider {
    /**
     * Silences the lint warning about SimpleDateFormat without an explicit Locale; this pattern
     * has only numeric fields. SimpleDateFormat places a two-digit year in a century window around
     * the formatter's creation, so '01.02.24 13:45' becomes a 2024 instant in the default time
     * zone.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * Four-digit year with minutes, as in '01.02.2024 13:45'. This formatter, like the others, is
     * kept as a field and reused for every message this instance parses.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Used only by parseIncome, parseIncomeTransfer4 and parseSalary, whose layouts give times
     * with seconds, such as '01.02.2024 13:45:10'.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateTimeSecondsFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * Used by parseExpense3 and parseExpense6; parse() gives midnight of the stated day in the
     * default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateOnlyFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Groups: 1 Schet/Karta, 2 masked number, 3 amount, 4 currency, 5 free text, 6 date, 7
     * available balance, 8 its currency. 'Karta *1234: Oplata 250.50 RUB; SHOP; 01.02.2024 13:45,
     * dostupno 1000.00 RUB' yields 250.50, RUB, SHOP and 1000.00. The amount form \d+\.*\d*
     * accepts '250' or '250.50', but not a comma decimal such as '250,50', so such a text does not
     * match.
     */
    private final Pattern expensePattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [Oo]plata (\\d+\\.*\\d*) (\\w{3}); ?(.*); ?(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2})[,;] ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Group 6 is greedy and the space before the date is optional. So for '... RUB STORE 01.02.24
     * 13:45 MSK Ostatok 500.00 RUB' it captures 'STORE ' with its trailing space, and that value
     * reaches categoryName and comment.
     */
    private final Pattern expense2Pattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}) ([Oo]plata|[Pp]okupka),? (\\d+\\.*\\d*) (\\w{3}) ?(.*) ?(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}) MSK ?[Oo]statok (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * A literal period must follow the date, as in 'Schet *1234: Oplata uslug 150.00 RUB;
     * 01.02.2024. ...'. Group 3 keeps the whole 'Oplata uslug' phrase, and group 6 is a date with
     * no time.
     */
    private final Pattern expense3Pattern = Pattern.compile("(Schet|Karta)\\s(\\*\\d{4}):\\s([Oo]plata\\s.*)\\s(\\d+\\.*\\d*)\\s(\\w{3});\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\..*");
    /**
     * Runs on normalized text, where \s+ absorbs the double spaces left by line breaks. The
     * balance figure is matched but not captured; group 6 is the balance currency and must be
     * followed by whitespace. For 'Oplata 300.00 RUB  Karta *1234 SHOP  Balans 1000.00 RUB
     * 12:30', group 5 is 'SHOP ', because the greedy .* leaves one space for \s+.
     */
    private final Pattern expense4Pattern = Pattern.compile("[Oo]plata\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+(Schet|Karta)\\s(\\*\\d{4})\\s(.*)\\s+Balans\\s\\d+\\.*\\d*\\s(\\w{3})\\s.*");
    /**
     * The card word is lowercase 'karta' and follows a bare HH:MM time that is matched but not
     * captured; group 3 is the text between the currency and that time.
     */
    private final Pattern expense5Pattern = Pattern.compile("[Pp]okupka\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s(.*)\\s+\\d{2}:\\d{2}\\skarta\\s(\\*\\d{4})\\s+Balans\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Group 1 keeps the 'Oplata SMS-paketa ...' phrase up to the amount, group 4 is a date-only
     * field, and the masked number after 'Schet' comes last.
     */
    private final Pattern expense6Pattern = Pattern.compile("(Oplata\\sSMS-paketa\\s.*)\\s(\\d+\\.*\\d*)\\s(\\w{3});\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\sSchet\\s(\\*\\d{4}).*");
    /**
     * The currency alternative (\S|\w{3}) tries one non-space character first. For '100.00₽' it
     * takes the sign. For '100.00 RUB', \S takes 'R', the following \s+ fails on 'U', and the
     * engine falls back to \w{3}, giving 'RUB'. 'Карта' is joined to the masked number without a
     * space.
     */
    private final Pattern expense7Pattern = Pattern.compile("Оплата\\s(\\d+\\.*\\d*)\\s?(\\S|\\w{3})\\s+Карта(\\*\\d{4})\\s(.*)\\s+Баланс\\s(\\d+\\.*\\d*)\\s?(\\S|\\w{3})\\s.*");
    /**
     * Amounts use [\d.]+ and the currency is exactly one character glued to the number, e.g.
     * 'Списание 100.00₽ Карта*1234 SHOP Баланс 900.00₽'.
     */
    private final Pattern expense8Pattern = Pattern.compile("Списание\\s([\\d\\.]+)(\\S)\\sКарта(\\*\\d{4})\\s(.*)\\sБаланс\\s([\\d\\.]+)(\\S).*");

    /**
     * Same frame as expensePattern, but with an optional minus that stays outside group 3, and
     * with no separator between group 5 and the date. For '...Spisanie -500.00 RUB; PEREVOD;
     * 01.02.2024 13:45, dostupno 100.00 RUB', group 3 is '500.00' and group 5 is 'PEREVOD; ',
     * separator included.
     */
    private final Pattern expenseTransferPattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [sS]pisanie -?(\\d+\\.*\\d*) (\\w{3}); ?(.*)(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2})[,;] ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    private final Pattern expenseTransfer2Pattern = Pattern.compile("[sS]pisanie\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+(Schet|Karta)\\s(\\*\\d{4})\\s(.*)\\s+Balans\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Group 4 may be empty, and every part of the balance figure is optional; only the currency
     * after it is captured, as group 5.
     */
    private final Pattern expenseTransfer3Pattern = Pattern.compile("Spisano\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+Schet\\s(\\*\\d{4})\\s?(.*)?\\s+Balans\\s\\d*\\.*\\d*\\s(\\w{3}).*");
    /**
     * The account group [\*\d]+ takes any run of stars and digits, not just '*' plus four digits;
     * the layout has no date and no free text.
     */
    private final Pattern expenseTransfer4Pattern = Pattern.compile("Umenshen\\sbalans\\sscheta\\sna\\s(\\d+\\.*\\d*)\\s(\\w{3})\\skarta\\s([\\*\\d]+)\\sBalans\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Either case is accepted for the first letter of 'Списано', 'Счет' and 'Баланс', and the
     * number follows 'Счет' with no space.
     */
    private final Pattern expenseTransfer5Pattern = Pattern.compile("[Сс]писано\\s(\\d+\\.*\\d*)(\\S|\\w{3})\\s[Сс]чет([\\*\\d]+)\\s[Бб]аланс\\s(\\d+\\.*\\d*)(\\S|\\w{3}).*");

    /**
     * Unlike expenseTransferPattern, a '; ?' stands before the date here, so group 5 stops before
     * that separator.
     */
    private final Pattern withdrawPattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [Ss]nyatie (\\d+\\.*\\d*) (\\w{3}); ?(.*); ?(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2})[,;] ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Accepts either case of the first letter of Schet, Karta and Balans; only the balance
     * currency (group 6) is captured after 'Balans'.
     */
    private final Pattern withdraw2Pattern = Pattern.compile("[Ss]nyatie\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+([Ss]chet|[Kk]arta)\\s(\\*\\d{4})\\s(.*)\\s+[Bb]alans\\s\\d+\\.*\\d*\\s(\\w{3}).*");
    /**
     * The currency is one non-space character placed right after the amount.
     */
    private final Pattern withdraw3Pattern = Pattern.compile("Снятие\\s(\\d+\\.*\\d*)(\\S)\\s+Карта(\\*\\d{4})\\s(.*)\\s+Баланс\\s\\d+\\.*\\d*(\\S).*");

    /**
     * Credit counterpart of expenseTransferPattern: group 5 again runs straight into the date, so
     * it keeps any '; ' before it.
     */
    private final Pattern incomeTransferPattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [Zz]achislenie (\\d+\\.*\\d*) (\\w{3}); ?(.*)(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2})[,;] ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Group 6 sits between two semicolons with nothing trimmed: '...100.00 RUB; PEREVOD;01.02.2024
     * 13:45...' gives ' PEREVOD' with a leading space.
     */
    private final Pattern incomeTransfer2Pattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [Zz]achislenie ot (.*) (\\d+\\.*\\d*) (\\w{3});(.*);(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2})[,;] ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Short-year 'MSK Ostatok' layout; as in expense2Pattern, group 5 keeps a trailing space
     * before the date.
     */
    private final Pattern incomeTransfer3Pattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}) Beznalichnoe popolnenie (\\d+\\.*\\d*) (\\w{3}) (.*) ?(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}) MSK ?[Oo]statok (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * The same text also fits salaryPattern, where group 3 would be 'Postuplenie ot ...'; which
     * result counts depends on how RuleProvider walks the handlers.
     */
    private final Pattern incomeTransfer4Pattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [Pp]ostuplenie ot (.*) (\\d+\\.*\\d*) (\\w{3}); (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2})[,;] ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Needs text between the currency and the date, plus a three-letter word before 'Ostatok'. A
     * message with a single space between currency and date fails here and fits refill2Pattern
     * instead.
     */
    private final Pattern incomeTransfer5Pattern = Pattern.compile("(Schet|Karta)\\s(\\*\\d{4})\\s[Pp]opolnenie,\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s(.*)\\s(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\s\\w{3}\\s[Oo]statok (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * One or more whitespace characters are allowed around the masked number; group 6 captures the
     * balance and group 7 its currency.
     */
    private final Pattern incomeTransfer6Pattern = Pattern.compile("[Zz]achislenie\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+(Schet|Karta)\\s(\\*\\d{4})\\s+(.*)\\s+Balans\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Used by parseIncome5. The amount part \d*\.*\d* can match an empty string, so what
     * parseAmount returns for that decides whether the zero check rejects it. The sender after
     * 'ot' is group 4.
     */
    private final Pattern incomeTransfer7Pattern = Pattern.compile("Postuplenie\\s(\\d*\\.*\\d*)\\s(\\w{3})\\s+Schet\\s(\\*\\d{4})\\sot\\s(.*)\\s+Balans\\s\\d*\\.*\\d*\\s(\\w{3}).*");

    /**
     * Cash deposit in the semicolon layout; group 5 runs into the date, as in
     * expenseTransferPattern.
     */
    private final Pattern refillPattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [Vv]nesenie (\\d+\\.*\\d*) (\\w{3}); ?(.*)(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2})[,;] ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Allows no text before the date, and the zone word is optional (\w{0,3}). Example: 'Schet
     * *1234 Popolnenie, 500.00 RUB 01.02.24 13:45 MSK Ostatok 900.00 RUB'.
     */
    private final Pattern refill2Pattern = Pattern.compile("(Schet|Karta)\\s(\\*\\d{4}) [Pp]opolnenie,\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\s?\\w{0,3}\\s[Oo]statok (\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * As in expense4Pattern, whitespace must follow the balance currency, and the balance figure
     * itself is not captured.
     */
    private final Pattern refill3Pattern = Pattern.compile("[Vv]nesenie\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+(Schet|Karta)\\s(\\*\\d{4})\\s(.*)\\s+Balans\\s\\d+\\.*\\d*\\s(\\w{3})\\s.*");
    /**
     * Group 3 is the text between the currency and a bare HH:MM time; the card word is lowercase
     * 'karta'.
     */
    private final Pattern refill4Pattern = Pattern.compile("[Pp]opolnenie\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s(.*)\\s+\\d{2}:\\d{2}\\skarta\\s(\\*\\d{4})\\s+Balans\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");

    /**
     * Group 3 keeps everything from 'Postuplenie' up to the amount. 'Karta *1234: Postuplenie
     * zarplaty 50000.00 RUB; 01.02.2024 13:45:10, dostupno 60000.00 RUB' gives 'Postuplenie
     * zarplaty'.
     */
    private final Pattern salaryPattern = Pattern.compile("(Schet|Karta)\\s(\\*\\d{4}):\\s([Pp]ostuplenie\\s.*)\\s(\\d+\\.*\\d*)\\s(\\w{3});\\s?(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2})[,;]\\s?[Dd]ostupno\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * The account word must be lowercase 'schet' or 'karta'. Group 1 is greedy and \s+ needs only
     * one space, so a double space before the amount leaves one trailing space in group 1.
     */
    private final Pattern salary2Pattern = Pattern.compile("([Pp]ostuplenie\\s.*)\\s+(\\d+\\.*\\d*)\\s(\\w{3})\\s(schet|karta)\\s(\\*\\d{4})\\s+[Bb]alans\\s\\d+\\.*\\d*\\s(\\w{3}).*");
    /**
     * Matched on the raw text, so each \s here must be exactly one whitespace character.
     */
    private final Pattern salary3Pattern = Pattern.compile("([Зз]арплата)\\s(\\d+\\.*\\d*)(\\S|\\w{3})\\s[Сс]чет\\s(\\*\\d{4})\\s[Бб]аланс\\s\\d+\\.*\\d*(\\S|\\w{3}).*");

    /**
     * Used by parseIncome. An optional '. ' may precede the amount, and the amount part may be
     * empty. Group 6 keeps a trailing space before the date, for the same reason as in
     * expense2Pattern.
     */
    private final Pattern income3PatternA = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [Pp]ostuplenie (\\. )?(\\d*\\.*\\d*) (\\w{3}); ?(.*) ?(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2})[,;] ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Has neither a date nor free text: only the amount and the available balance.
     */
    private final Pattern incomeSimplePattern = Pattern.compile("(Schet|Karta) (\\*\\d{4}): [Uu]velichen balans scheta na (\\d+\\.*\\d*) (\\w{3}); ?[Dd]ostupno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Matched on the raw text: each separator is a single \s, so a CR LF pair between words fails,
     * and the closing .* cannot pass a line break.
     */
    private final Pattern incomeSimple2Pattern = Pattern.compile("Uvelichen\\sbalans\\sscheta\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sKarta\\s([\\*\\d]+)\\sBalans\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Used by parseIncome3; one or more whitespace characters may surround the account word, and
     * the balance figure is not captured.
     */
    private final Pattern income3Pattern = Pattern.compile("[Pp]ostuplenie\\s(\\d*\\.*\\d*)\\s(\\w{3})\\s+(Schet|Karta)\\s(\\*\\d{4})\\s+Balans\\s\\d*\\.*\\d*\\s(\\w{3}).*");

    /**
     * Passes a fixed source label to RuleProvider and fills the inherited handlers map; how and in
     * what order those handlers are tried is decided by RuleProvider.
     */
    public VtbSmsParser() {
        super("VTB");

        handlers.put("expense", this::parseExpense);
        handlers.put("expense2", this::parseExpense2);
        handlers.put("expense3", this::parseExpense3);
        handlers.put("expense4", this::parseExpense4);
        handlers.put("expense5", this::parseExpense5);
        handlers.put("expense6", this::parseExpense6);
        handlers.put("expense7", this::parseExpense7);
        handlers.put("expense8", this::parseExpense8);

        handlers.put("expenseTransfer", this::parseExpenseTransfer);
        handlers.put("expenseTransfer2", this::parseExpenseTransfer2);
        handlers.put("expenseTransfer3", this::parseExpenseTransfer3);
        handlers.put("expenseTransfer4", this::parseExpenseTransfer4);
        handlers.put("expenseTransfer5", this::parseExpenseTransfer5);

        handlers.put("withdraw", this::parseWithdraw);
        handlers.put("withdraw2", this::parseWithdraw2);
        handlers.put("withdraw3", this::parseWithdraw3);

        handlers.put("incomeTransfer", this::parseIncomeTransfer);
        handlers.put("incomeTransfer2", this::parseIncomeTransfer2);
        handlers.put("incomeTransfer3", this::parseIncomeTransfer3);
        handlers.put("incomeTransfer4", this::parseIncomeTransfer4);
        handlers.put("incomeTransfer5", this::parseIncomeTransfer5);
        handlers.put("incomeTransfer6", this::parseIncomeTransfer6);

        handlers.put("refill", this::parseRefill);
        handlers.put("refill2", this::parseRefill2);
        handlers.put("refill3", this::parseRefill3);
        handlers.put("refill4", this::parseRefill4);

        handlers.put("salary", this::parseSalary);
        handlers.put("salary2", this::parseSalary2);
        handlers.put("salary3", this::parseSalary3);

        // Key names here do not follow the pattern field names: 'income' uses income3PatternA,
        // 'income3' uses income3Pattern and 'income5' uses incomeTransfer7Pattern.
        handlers.put("income", this::parseIncome);
        handlers.put("income2", this::parseIncome2);
        handlers.put("income3", this::parseIncome3);
        handlers.put("income4", this::parseIncome4);
        handlers.put("income5", this::parseIncome5);
    }

    /**
     * The date comes from the text, not from the message timestamp, and groups 7 and 8 give the
     * balance left after the payment.
     */
    private JSONObject parseExpense(MessageDetails message) {
        try {
            Matcher matcher = expensePattern.matcher(message.getText());
            // matches() must cover the whole string, so any extra leading text, or a line break
            // the trailing .* cannot cross, gives null.
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            // A zero amount is handled like a mismatch, so no record is built for it.
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0);
            // A date that fits the regex but that the formatter cannot parse throws
            // ParseException, which is caught below, so the whole message yields null.
            json.put("date", dateTimeFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountName", withSourcePrefix(matcher.group(2)));
            json.put("accountCurrencyName", matcher.group(8));
            // The same free text becomes both category and comment.
            json.put("categoryName", matcher.group(5));
            json.put("comment", matcher.group(5));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Short-year variant. Group 3, which holds 'Oplata' or 'Pokupka', is not written to the
     * result.
     */
    private JSONObject parseExpense2(MessageDetails message) {
        try {
            Matcher matcher = expense2Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(4));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0);
            // Two-digit year, e.g. '01.02.24 13:45', read through shortDateFormat.
            json.put("date", shortDateFormat.parse(matcher.group(7)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(5));
            json.put("accountBalance", parseAmount(matcher.group(8)));
            json.put("accountName", withSourcePrefix(matcher.group(2)));
            json.put("accountCurrencyName", matcher.group(9));
            json.put("categoryName", matcher.group(6));
            json.put("comment", matcher.group(6));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes a date without a time from the text and writes no currency or balance; the 'Oplata
     * ...' phrase becomes both category and comment.
     */
    private JSONObject parseExpense3(MessageDetails message) {
        try {
            Matcher matcher = expense3Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(4));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0);
            json.put("date", dateOnlyFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("accountName", withSourcePrefix(matcher.group(2)));
            json.put("categoryName", matcher.group(3));
            json.put("comment", matcher.group(3));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text carries no date the regex captures, so the record uses the message timestamp; no
     * accountBalance is written because the balance figure is not captured.
     */
    private JSONObject parseExpense4(MessageDetails message) {
        try {
            // normalizeText must run first; otherwise the .* groups could not cross line breaks
            // and matches() would fail.
            Matcher matcher = expense4Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0);
            // Epoch value via getTime(), the same call applied to the parsed dates in the other
            // handlers.
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountName", withSourcePrefix(matcher.group(4)));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("categoryName", matcher.group(5));
            json.put("comment", matcher.group(5));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Group 3 becomes category and comment; the HH:MM time in the text is not used, and the
     * message timestamp is used instead.
     */
    private JSONObject parseExpense5(MessageDetails message) {
        try {
            Matcher matcher = expense5Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountName", withSourcePrefix(matcher.group(4)));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("categoryName", matcher.group(3));
            json.put("comment", matcher.group(3));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Date-only value from the text; the account comes from the 'Schet' number at the end, and no
     * currency field is written.
     */
    private JSONObject parseExpense6(MessageDetails message) {
        try {
            Matcher matcher = expense6Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(2));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0);
            json.put("date", dateOnlyFormat.parse(matcher.group(4)).getTime());
            json.put("amount", opAmount);
            json.put("accountName", withSourcePrefix(matcher.group(5)));
            json.put("categoryName", matcher.group(1));
            json.put("comment", matcher.group(1));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * currencyName and accountCurrencyName hold whatever the (\S|\w{3}) groups captured, either a
     * sign or a three-letter code.
     */
    private JSONObject parseExpense7(MessageDetails message) {
        try {
            Matcher matcher = expense7Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountName", withSourcePrefix(matcher.group(3)));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("categoryName", matcher.group(4));
            json.put("comment", matcher.group(4));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This Cyrillic debit uses only code 0, whereas the Latin 'Spisanie' layouts pass codes 0 and
     * 2.
     */
    private JSONObject parseExpense8(MessageDetails message) {
        try {
            Matcher matcher = expense8Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(3));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("accountName", accountName);
            json.put("categoryName", matcher.group(4));
            json.put("comment", matcher.group(4));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A debit transfer that takes its date and balance from the text; when free text exists, it
     * names the destination by joining the text to this account's label.
     */
    private JSONObject parseExpenseTransfer(MessageDetails message) {
        try {
            Matcher matcher = expenseTransferPattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));

            JSONObject json = new JSONObject();
            // Codes 0 and 2 for this family; the destination fields below are written only when
            // there is detail text.
            putOperations(json, (byte) 0, (byte) 2);
            json.put("date", dateTimeFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountCurrencyName", matcher.group(8));
            json.put("accountName", accountName);

            // Group 5 is empty when nothing stands between '; ' and the date, and then only the
            // account fields are set. Detail 'PEREVOD; ' gives categoryName and toAccountName
            // equal to the label plus ' PEREVOD; '.
            String detail = matcher.group(5);
            if (detail != null && !detail.isEmpty()) {
                json.put("categoryName", accountName + " " + detail);
                json.put("toAccountName", accountName + " " + detail);
                json.put("comment", detail);
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseExpenseTransfer2(MessageDetails message) {
        try {
            Matcher matcher = expenseTransfer2Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(4));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0, (byte) 2);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(7));
            json.put("accountName", accountName);

            String detail = matcher.group(5);
            if (detail != null && !detail.isEmpty()) {
                json.put("categoryName", accountName + " " + detail);
                json.put("toAccountName", accountName + " " + detail);
                json.put("comment", detail);
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the other debit transfers, the recipient text is cleaned first, and categoryName
     * receives the bare recipient rather than label plus text.
     */
    private JSONObject parseExpenseTransfer3(MessageDetails message) {
        try {
            Matcher matcher = expenseTransfer3Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(3));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0, (byte) 2);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(5));
            json.put("accountName", accountName);

            String detail = matcher.group(4);
            if (detail != null && !detail.isEmpty()) {
                // trim runs before replace, and replace removes every 'poluchatel ' occurrence,
                // not only a leading one. ' poluchatel SHOP. ' becomes 'poluchatel SHOP.', then
                // 'SHOP.', and the next step turns it into 'SHOP'.
                detail = detail.trim().replace("poluchatel ", "");
                // Only one trailing period is dropped; the isEmpty guard stops charAt from failing
                // when the text was only whitespace.
                if (!detail.isEmpty() && detail.charAt(detail.length() - 1) == '.') {
                    detail = detail.substring(0, detail.length() - 1);
                }
                // A lone '.' leaves an empty string, and then no category or destination is
                // written.
                if (!detail.isEmpty()) {
                    json.put("categoryName", detail);
                    json.put("toAccountName", accountName + " " + detail);
                    json.put("comment", detail);
                }
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * No date or free text: only the amount, the currencies and the account built from the
     * star-and-digit run are written.
     */
    private JSONObject parseExpenseTransfer4(MessageDetails message) {
        try {
            Matcher matcher = expenseTransfer4Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(3));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0, (byte) 2);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(5));
            json.put("accountName", accountName);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the same fields as parseExpenseTransfer4, read from the Cyrillic layout.
     */
    private JSONObject parseExpenseTransfer5(MessageDetails message) {
        try {
            Matcher matcher = expenseTransfer5Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(3));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 0, (byte) 2);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(5));
            json.put("accountName", accountName);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This account is the receiving side (toAccountName); when detail text exists, accountName
     * becomes the label plus that text.
     */
    private JSONObject parseIncome(MessageDetails message) {
        try {
            Matcher matcher = income3PatternA.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(4));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            String detail = matcher.group(6);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 2, (byte) 1);
            // The layout gives seconds, so dateTimeSecondsFormat is needed; the minutes-only
            // formatter would reject ':10'.
            json.put("date", dateTimeSecondsFormat.parse(matcher.group(7)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(5));
            json.put("accountBalance", parseAmount(matcher.group(8)));
            json.put("accountCurrencyName", matcher.group(9));
            json.put("toAccountName", accountName);

            // With empty detail, no accountName, categoryName or comment is written.
            if (detail != null && !detail.isEmpty()) {
                json.put("categoryName", detail);
                json.put("comment", detail);
                json.put("accountName", accountName + " " + detail);
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * No date or text in the layout; categoryName is the account label followed by the literal '
     * INCOME'.
     */
    private JSONObject parseIncome2(MessageDetails message) {
        try {
            Matcher matcher = incomeSimplePattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(5)));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("toAccountName", accountName);
            json.put("categoryName", accountName + " INCOME");
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes only the amount, the currencies and the receiving account, with the message timestamp
     * as the date.
     */
    private JSONObject parseIncome3(MessageDetails message) {
        try {
            Matcher matcher = income3Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(4));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 2, (byte) 1);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(5));
            json.put("toAccountName", accountName);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same output shape as parseIncome2, read from the raw-text layout whose account run may be of
     * any length.
     */
    private JSONObject parseIncome4(MessageDetails message) {
        try {
            Matcher matcher = incomeSimple2Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(3));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountBalance", parseAmount(matcher.group(4)));
            json.put("accountCurrencyName", matcher.group(5));
            json.put("toAccountName", accountName);
            json.put("categoryName", accountName + " INCOME");
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The sender after 'ot' becomes category and comment, and the 'Schet' number is the receiving
     * account.
     */
    private JSONObject parseIncome5(MessageDetails message) {
        try {
            Matcher matcher = incomeTransfer7Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(3));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(5));
            json.put("toAccountName", accountName);
            json.put("categoryName", matcher.group(4));
            json.put("comment", matcher.group(4));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike parseExpenseTransfer, this uses the free text without an empty check: with no text,
     * categoryName and accountName become the label followed by a single space.
     */
    private JSONObject parseIncomeTransfer(MessageDetails message) {
        try {
            Matcher matcher = incomeTransferPattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1, (byte) 2);
            json.put("date", dateTimeFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountCurrencyName", matcher.group(8));
            json.put("toAccountName", accountName);
            json.put("categoryName", accountName + " " + matcher.group(5));
            json.put("accountName", accountName + " " + matcher.group(5));
            json.put("comment", matcher.group(5));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseIncomeTransfer2(MessageDetails message) {
        try {
            Matcher matcher = incomeTransfer2Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(4));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            // Sender and middle text are joined by a space: 'SENDER' and ' PEREVOD' give 'SENDER
            // PEREVOD' with two spaces, because group 6 keeps its leading space.
            String detail = matcher.group(3) + " " + matcher.group(6);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1, (byte) 2);
            json.put("date", dateTimeFormat.parse(matcher.group(7)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(5));
            json.put("accountBalance", parseAmount(matcher.group(8)));
            json.put("accountCurrencyName", matcher.group(9));
            json.put("toAccountName", accountName);
            json.put("categoryName", detail);
            json.put("comment", detail);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Group 5 keeps its trailing space, so 'SENDER ' gives accountName and categoryName equal to
     * the label plus ' SENDER '.
     */
    private JSONObject parseIncomeTransfer3(MessageDetails message) {
        try {
            Matcher matcher = incomeTransfer3Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            String detail = matcher.group(5);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1, (byte) 2);
            json.put("date", shortDateFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountCurrencyName", matcher.group(8));
            json.put("toAccountName", accountName);

            if (detail != null && !detail.isEmpty()) {
                json.put("accountName", accountName + " " + detail);
                json.put("categoryName", accountName + " " + detail);
                json.put("comment", detail);
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The sender name in group 3 becomes both category and comment, and the date carries seconds.
     */
    private JSONObject parseIncomeTransfer4(MessageDetails message) {
        try {
            Matcher matcher = incomeTransfer4Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(4));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            String detail = matcher.group(3);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1, (byte) 2);
            json.put("date", dateTimeSecondsFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(5));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountCurrencyName", matcher.group(8));
            json.put("toAccountName", accountName);
            json.put("categoryName", detail);
            json.put("comment", detail);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text between currency and date is stored only as comment, and no categoryName is set.
     */
    private JSONObject parseIncomeTransfer5(MessageDetails message) {
        try {
            Matcher matcher = incomeTransfer5Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            String detail = matcher.group(5);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1, (byte) 2);
            json.put("date", shortDateFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountCurrencyName", matcher.group(8));
            json.put("toAccountName", accountName);
            json.put("comment", detail);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The JSON is created before the account label, but that order has no effect, because nothing
     * is written until putOperations.
     */
    private JSONObject parseIncomeTransfer6(MessageDetails message) {
        try {
            Matcher matcher = incomeTransfer6Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();

            String accountName = withSourcePrefix(matcher.group(4));

            putOperations(json, (byte) 1, (byte) 2);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(7));
            json.put("toAccountName", accountName);
            json.put("categoryName", accountName + " " + matcher.group(5));
            json.put("accountName", accountName + " " + matcher.group(5));
            json.put("comment", matcher.group(5));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * accountName gets the label plus ' REFILL' and toAccountName the plain label. The text before
     * the date goes only into comment, and no categoryName is set.
     */
    private JSONObject parseRefill(MessageDetails message) {
        try {
            Matcher matcher = refillPattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            String accountName = withSourcePrefix(matcher.group(2));

            putOperations(json, (byte) 2);
            json.put("date", dateTimeFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountCurrencyName", matcher.group(8));
            json.put("toAccountName", accountName);
            json.put("accountName", accountName + " REFILL");
            json.put("comment", matcher.group(5));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The layout has no free text, so accountName and categoryName are both the label plus '
     * REFILL', and no comment is written.
     */
    private JSONObject parseRefill2(MessageDetails message) {
        try {
            Matcher matcher = refill2Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            String accountName = withSourcePrefix(matcher.group(2));

            putOperations(json, (byte) 2, (byte) 1);
            json.put("date", shortDateFormat.parse(matcher.group(5)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(6)));
            json.put("accountCurrencyName", matcher.group(7));
            json.put("toAccountName", accountName);
            json.put("accountName", accountName + " REFILL");
            json.put("categoryName", accountName + " REFILL");
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Multi-line deposit that writes the same fields as parseRefill, but dated by the message
     * timestamp and with no balance.
     */
    private JSONObject parseRefill3(MessageDetails message) {
        try {
            Matcher matcher = refill3Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            String accountName = withSourcePrefix(matcher.group(4));

            putOperations(json, (byte) 2);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("toAccountName", accountName);
            json.put("accountName", accountName + " REFILL");
            json.put("comment", matcher.group(5));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Group 3 is joined to the label for both accountName and categoryName; e.g. 'SHOP ' gives the
     * label plus ' SHOP '.
     */
    private JSONObject parseRefill4(MessageDetails message) {
        try {
            Matcher matcher = refill4Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            JSONObject json = new JSONObject();
            String accountName = withSourcePrefix(matcher.group(4));

            putOperations(json, (byte) 2, (byte) 1);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("toAccountName", accountName);
            json.put("accountName", accountName + " " + matcher.group(3));
            json.put("categoryName", accountName + " " + matcher.group(3));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * categoryName is the label plus the 'Postuplenie ...' phrase, so each distinct phrase yields
     * its own category string.
     */
    private JSONObject parseSalary(MessageDetails message) {
        try {
            Matcher matcher = salaryPattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(4));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            String comment = matcher.group(3);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1);
            json.put("date", dateTimeSecondsFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(5));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountCurrencyName", matcher.group(8));
            json.put("toAccountName", accountName);
            json.put("categoryName", accountName + " " + comment);
            json.put("comment", comment);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same output as parseSalary, but the date is the message timestamp and there is no balance.
     */
    private JSONObject parseSalary2(MessageDetails message) {
        try {
            Matcher matcher = salary2Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(2));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(5));
            String comment = matcher.group(1);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(3));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("toAccountName", accountName);
            json.put("categoryName", accountName + " " + comment);
            json.put("comment", comment);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on the raw text with no normalization; comment holds 'Зарплата' in whichever case the
     * first letter was written.
     */
    private JSONObject parseSalary3(MessageDetails message) {
        try {
            Matcher matcher = salary3Pattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(2));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(4));
            String comment = matcher.group(1);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 1);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(3));
            json.put("accountCurrencyName", matcher.group(5));
            json.put("toAccountName", accountName);
            json.put("categoryName", accountName + " " + comment);
            json.put("comment", comment);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Mirrors parseRefill: the plain label is accountName, label plus ' WITHDRAW' is
     * toAccountName, and the code is 2 only.
     */
    private JSONObject parseWithdraw(MessageDetails message) {
        try {
            Matcher matcher = withdrawPattern.matcher(message.getText());
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(3));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 2);
            json.put("date", dateTimeFormat.parse(matcher.group(6)).getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(7)));
            json.put("accountCurrencyName", matcher.group(8));
            json.put("accountName", accountName);
            json.put("toAccountName", accountName + " WITHDRAW");
            json.put("comment", matcher.group(5));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Multi-line variant; group 5 may carry a trailing space, since \s+ after it needs only one
     * space.
     */
    private JSONObject parseWithdraw2(MessageDetails message) {
        try {
            Matcher matcher = withdraw2Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(4));
            String comment = matcher.group(5);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 2);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("accountName", accountName);
            json.put("toAccountName", accountName + " WITHDRAW");
            json.put("comment", comment);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cyrillic variant; group 4 between the number and 'Баланс' goes into comment.
     */
    private JSONObject parseWithdraw3(MessageDetails message) {
        try {
            Matcher matcher = withdraw3Pattern.matcher(normalizeText(message.getText()));
            if (!matcher.matches()) return null;

            long opAmount = parseAmount(matcher.group(1));
            if (opAmount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(3));
            String comment = matcher.group(4);

            JSONObject json = new JSONObject();
            putOperations(json, (byte) 2);
            json.put("date", message.getTimestamp().getTime());
            json.put("amount", opAmount);
            json.put("currencyName", matcher.group(2));
            json.put("accountCurrencyName", matcher.group(5));
            json.put("accountName", accountName);
            json.put("toAccountName", accountName + " WITHDRAW");
            json.put("comment", comment);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    // Flattens a multi-line message into one line; each line break becomes two spaces.
    private static String normalizeText(String smsText) {
        // CR is removed before LF is replaced, so a CR LF pair also becomes exactly two spaces,
        // while a lone CR vanishes without a space and joins the words around it. The multi-line
        // patterns rely on \s+ to absorb these double spaces.
        return smsText.replace("\r", "").replace("\n", "  ");
    }

    /**
     * Returns a new list holding one newly compiled pattern on each call. The pattern fits texts
     * like 'Karta: 1*2345; SHOP, RUB 100 , text SMS-code: ...', which none of the handler patterns
     * above match.
     */
    @Override
    public List<Pattern> getPatterns() {
        List<Pattern> result = new ArrayList<>();
        result.add(Pattern.compile("(Schet|Karta): \\d\\*\\d{4}; .*, \\w{3} \\d+\\.*\\d* , .*SMS-code: \\d*.*"));
        return result;
    }
}
