/*
 * Turns bank notification texts into JSON transaction records using regular expressions. The
 * constructor registers one handler per rule key in the inherited handlers map. Each handler takes
 * a MessageDetails and, for multi-line formats, first flattens line breaks with replaceNewlines.
 * It then requires its pattern to match the whole text, converts the captured amount and fills a
 * JSONObject with a date, the amount, operation codes from putOperations and some account,
 * currency, category or comment fields. A handler returns null when the pattern fails, the amount
 * is zero or any step throws. The date formats and patterns are instance fields shared by the
 * handlers.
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

import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

/**
 * Rule provider whose handlers each own one message layout; getPatterns supplies the one extra
 * pattern this provider exposes to its base class.
 */
public class BankSmsParser extends RuleProvider {

    /**
     * Each format parses exactly one date layout captured by a pattern below, and none sets a time
     * zone, so SimpleDateFormat reads the text in the device's default zone; fullDateFormat needs
     * seconds, while minuteDateFormat takes the day.month.year string the ZSKB-style handlers
     * build.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat fullDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    private final DateFormat minuteDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    @SuppressLint("SimpleDateFormat")
    private final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    @SuppressLint("SimpleDateFormat")
    private final DateFormat shortYearDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
    /**
     * Date only, so results parsed with it carry midnight of the parsed day.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yy");

    /**
     * Groups: 1 amount (may hold commas), 2 currency, 3 four-digit card, 4 free text, 5 balance, 6
     * balance currency; "Oplata ?" followed by a space accepts one or two spaces after the word.
     */
    private final Pattern oplataPattern = Pattern.compile("Oplata ? ([\\d\\s,]+\\.*\\d*) (\\w{1,3}) Karta (\\d{4}) (.*) Dostupno ([\\d\\s,]+\\.*\\d*) (\\w{1,3}).*");
    /**
     * Groups: 1 account label, 2 day.month, 3 time, 4 free text, 5 amount before "r,", 6 the whole
     * optional bonus clause, 7 the bonus amount inside it, 8 the remainder amount; 6 and 7 are
     * null when the clause is absent.
     */
    private final Pattern zskbBonusPattern = Pattern.compile("(ZSKB\\s\\d{4})\\s(\\d{2}\\.\\d{2})\\s(\\d{2}:\\d{2})\\s[Oo]plata\\s(.*)\\s(\\d+?\\.*\\d*)r,\\s(iz\\snikh\\soplacheno\\sBONUSAMI\\s(\\d+?\\.*\\d*),\\s)?[Oo]statok\\s(\\d+?\\.*\\d*)r.*");
    /**
     * Group 1 is the whole card label, built from group 2 (four word characters or the Cyrillic
     * prefix) and group 3 ("*" plus four characters); then 4 amount, 5 currency, 6 text before the
     * period, 7 balance, 8 balance currency.
     */
    private final Pattern mirPurchasePattern = Pattern.compile("((\\w{4}|МИР)(\\*\\w{4}))\\s[Оо]плата\\s([\\d]+\\.*\\d*)(\\w{1,3}|р)\\.?([\\w\\s]*)\\.\\s[Дд]оступно\\s([\\d]+\\.*\\d*)(\\w{1,3}|h)\\.?.*");
    /**
     * Needs two spaces before "Доступно:", which replaceNewlines produces from a line break;
     * groups 1 amount, 2 one-character currency, 3 text, 4 balance, 5 balance currency.
     */
    private final Pattern pokupkaPattern = Pattern.compile("Покупка:\\s([\\d\\s]+,*\\d*)\\s(\\S)\\s+(.*)\\s\\s" + "Доступно:\\s" + "([\\d\\s]+,*\\d*)\\s(\\S).*");
    private final Pattern zskbCommissionPattern = Pattern.compile("(ZSKB\\s\\d{4})\\s(\\d{2}\\.\\d{2})\\s(\\d{2}:\\d{2})\\sSpisana\\skomissija\\s(\\d+?\\.*\\d*)r,\\s[Oo]statok\\s(\\d+?\\.*\\d*)r.*");
    /**
     * Seconds are matched but left outside group 4 so isoDateFormat can parse it; the credit limit
     * number is not captured, only its currency in group 6.
     */
    private final Pattern rencreditPattern = Pattern.compile("Карта\\s(\\*\\d{4})\\sСписано\\s([\\d\\s]+\\.*\\d*)\\s(\\S{3})\\s(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}):\\d{2}\\s(.*)\\s" + "Доступно:\\s" + "кредитный\\sлимит\\s[\\d\\s]+\\.*\\d*\\s(\\S{3}).*");
    /**
     * An optional leading minus sits outside group 1, so the amount is captured without sign;
     * group 3 is an optional "+Bonus" marker that no handler reads.
     */
    private final Pattern eubankPattern = Pattern.compile("-?(\\d+\\.*\\d*)\\s(\\S{3})(\\s\\+Bonus)?\\s(.*)\\s(\\d{2}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2})\\sKarta\\s(\\*\\d{4})\\.\\sBalans\\s(\\d+\\.*\\d*)\\s(\\S{3})\\..*");
    /**
     * The leading time is matched but not captured, so only the dd.MM.yy date in group 1 reaches
     * the record; group 2 is a card or account number of at least five digits or asterisks.
     */
    private final Pattern centrinvestPattern = Pattern.compile("\\d{2}:\\d{2}\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\(МСК\\)\\s([\\d\\*]{5,})\\sВыполнен\\sплатёж\\sчерез\\sИнтернет-Банк\\sна\\sсумму\\s([\\d\\s]+\\.*\\d*)(\\S{3})\\sБаланс\\s([\\d\\s]+\\.*\\d*)(\\S{3}).*");
    /**
     * The currency characters after each amount are matched but not captured, so no currency is
     * recorded for this layout.
     */
    private final Pattern emvPattern = Pattern.compile("(МИР\\*\\d{4})\\sСписание\\s([\\d\\s]+\\.*\\d*)\\S\\.\\sДоступно\\s([\\d\\s]+\\.*\\d*)\\S.*");
    /**
     * Group 1 is the text before the first comma, group 2 an optional ", " repeat, group 3 the
     * rest up to the date; the balance amount is matched but not captured.
     */
    private final Pattern debitOnlinePattern = Pattern.compile("Debit\\sonline:\\s([\\w\\s\"]+),(\\s,)?(.*),(\\d{2}\\.\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2},karta\\s(\\*+\\d{4})\\.\\ssumma:(\\d+\\.*\\d*)\\s(\\w{1,3})\\sbalans:\\d+\\.*\\d*\\s(\\w{1,3}).*");
    private final Pattern purchaseCardPattern = Pattern.compile("Покупка\\s([\\d\\s]+\\.*\\d*)(\\S)\\sКарта(\\*\\d{4})\\s(.*)\\s+" + "Доступно:([\\d\\s]+\\.*\\d*)(\\S).*");
    /**
     * Group 1 is the 4 to 11 digit number the transfer went to, group 4 a yyyy-MM-dd HH:mm date
     * and group 5 the balance.
     */
    private final Pattern perervodPattern = Pattern.compile("Perervod\\sna\\snomer\\s(\\d{4,11})\\sotpravlen,\\ssumma\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s?,\\sdate\\s(\\d{4}\\-\\d{2}\\-\\d{2}\\s+\\d{2}:\\d{2}),\\sbalance:\\s([\\d\\s]+\\.*\\d*).*");
    private final Pattern zskbPopolneniePattern = Pattern.compile("(ZSKB\\s\\d{4})\\s(\\d{2}\\.\\d{2})\\s(\\d{2}:\\d{2})\\s[Pp]opolnenie\\s(\\d+?\\.*\\d*)r,\\s[Oo]statok\\s(\\d+?\\.*\\d*)r.*");
    /**
     * Group 1 needs two to four word characters followed by four to six digits.
     */
    private final Pattern postuplenieSchetPattern = Pattern.compile("Postuplenie\\sna\\sschet\\s(\\w{2,4}\\d{4,6})\\sna\\ssummu\\s([\\d\\s]+,*\\d*)\\s(\\w{3}).*");
    /**
     * Same two-space rule as the pattern above; group 3 is the text after "С ".
     */
    private final Pattern popolnenieSPattern = Pattern.compile("Пополнение:\\s([\\d\\s]+,*\\d*)\\s(\\S)\\s+С\\s(.*)\\s\\s" + "Доступно:\\s" + "([\\d\\s]+,*\\d*)\\s(\\S).*");
    /**
     * Groups: 1 amount, 2 currency, 3 four-digit card, 4 free text, 5 balance, 6 balance currency;
     * amounts and balances may contain commas.
     */
    private final Pattern snyatiePattern = Pattern.compile("Snyatie\\s+([\\d\\s\\,]+\\.*\\d*)\\s(\\w{1,3})\\sKarta\\s(\\d{4})\\s(.*)\\sDostupno\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{1,3}).*");
    /**
     * Group 5 is the text after the date and cannot contain '>'; the following .* lets extra text
     * sit before " OSTATOK".
     */
    private final Pattern popolnenieEnglishPattern = Pattern.compile("POPOLNENIE ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}) ([^>]*).* OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3}).*");
    /**
     * Amounts may contain apostrophes, which parseAmountWithoutApostrophes strips; group 5 is the
     * text after "от" up to ". Док.".
     */
    private final Pattern schetPostupleniePattern = Pattern.compile("Счет №(\\*\\d*) Поступление (['\\d]+\\.*\\d*) (\\w{3}) (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2})мск от (.*)\\. Док\\. №\\d*\\. Баланс (['\\d]+\\.*\\d*) (\\w{3}).*");
    private final Pattern zachisleniePattern = Pattern.compile("ZACHISLENIE ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}) OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3}).*");

    /**
     * Each key is a rule name and each lambda returns a JSONObject or null; put replaces any
     * earlier handler under the same key, so keys must stay unique.
     */
    public BankSmsParser() {
        super("BANK");
        handlers.put("expense2", m -> parseOplata(m));
        handlers.put("expense4", m -> parseZskbBonus(m));
        handlers.put("expense5", m -> parseMirPurchase(m));
        handlers.put("expense6", m -> parsePokupka(m));
        handlers.put("expense8", m -> parseZskbCommission(m));
        handlers.put("expense9", m -> parseRencredit(m));
        handlers.put("expense10", m -> parseEubankExpense(m));
        handlers.put("expense12", m -> parseCentrinvestExpense(m));
        handlers.put("expense13", m -> parseEmbExpense(m));
        handlers.put("expense14", m -> parseDebitOnline(m));
        handlers.put("expense15", m -> parsePurchaseCard(m));
        handlers.put("expenseTransfer",m -> parsePerervod(m));
        handlers.put("withdraw2",m -> parseSnyatie(m));
        handlers.put("incomeTransfer",m -> parsePopolnenieEnglish(m));
        handlers.put("incomeTransfer2",m -> parseSchetPostuplenie(m));
        handlers.put("incomeTransfer3",m -> parseZachislenie(m));
        handlers.put("incomeTransfer5",m -> parseZskbPopolnenie(m));
        handlers.put("incomeTransfer6",m -> parsePostuplenie(m));
        handlers.put("incomeTransfer7",m -> parsePopolnenie(m));
    }

    /**
     * The date comes from the message text (group 5) rather than the receive time, and group 4
     * fills both category and comment.
     */
    private JSONObject parseEubankExpense(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = eubankPattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(1));
            // A zero amount is rejected the same way as a failed match, so the handler yields null
            // instead of a zero-value record.
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", shortYearDateFormat.parse(matcher.group(5)).getTime());
            result.put("amount", amount);
            // Card group includes the asterisk, so "*1234" becomes the fixed prefix, a space and
            // "*1234".
            result.put("accountName", "Eubank " + matcher.group(6));
            result.put("categoryName", matcher.group(4));
            result.put("currencyName", matcher.group(2));
            result.put("accountCurrencyName", matcher.group(8));
            result.put("comment", matcher.group(4));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the amount, date, account and currencies are set; no category or comment is filled for
     * this layout.
     */
    private JSONObject parseCentrinvestExpense(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = centrinvestPattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // Only the date part is parsed, so the stored time is midnight of that day in the
            // default time zone.
            result.put("date", shortDateFormat.parse(matcher.group(1)).getTime());
            result.put("amount", amount);
            result.put("accountName", "CENTRINVEST " + matcher.group(2));
            result.put("currencyName", matcher.group(4));
            result.put("accountCurrencyName", matcher.group(6));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text has no date, so the message timestamp is used; this is one of the expense handlers
     * that passes two operation codes, 0 and 2.
     */
    private JSONObject parseEmbExpense(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = emvPattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0, (byte) 2);
            result.put("date", details.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", "EMB " + matcher.group(1));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The account name is the masked card from group 5 as written, with no prefix, and group 1
     * fills both category and comment.
     */
    private JSONObject parseDebitOnline(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = debitOnlinePattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(6));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // Group 4 holds only dd.MM.yy, so the time in the message is dropped.
            result.put("date", shortDateFormat.parse(matcher.group(4)).getTime());
            result.put("amount", amount);
            result.put("accountName", matcher.group(5));
            result.put("currencyName", matcher.group(7));
            result.put("accountCurrencyName", matcher.group(8));
            result.put("categoryName", matcher.group(1));
            result.put("comment", matcher.group(1));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The account is the "*NNNN" card group without prefix, and the balance is converted with
     * parseAmount like the amount.
     */
    private JSONObject parsePurchaseCard(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = purchaseCardPattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(1));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", details.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", matcher.group(3));
            result.put("categoryName", matcher.group(4));
            result.put("currencyName", matcher.group(2));
            result.put("accountBalance", parseAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("comment", matcher.group(4));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text is not flattened, and "." does not match a line break without DOTALL, so only
     * single-line messages can match.
     */
    private JSONObject parseOplata(MessageDetails details) {
        try {
            Matcher matcher = oplataPattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            // Commas are removed before conversion, so "1,234.50" reaches parseAmount as
            // "1234.50".
            long amount = parseAmountWithoutCommas(matcher.group(1));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // The four-digit card number goes through withSourcePrefix to form the account name.
            String sourceName = withSourcePrefix(matcher.group(3));
            result.put("date", details.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", sourceName);
            result.put("currencyName", matcher.group(2));
            result.put("accountBalance", parseAmountWithoutCommas(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("categoryName", matcher.group(4));
            result.put("comment", matcher.group(4));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The stored amount is the total minus any bonus part; with a total of 500 and a bonus of 120,
     * 380 is stored.
     */
    private JSONObject parseZskbBonus(MessageDetails details) {
        try {
            Matcher matcher = zskbBonusPattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(5));
            // The zero check runs on the total before bonuses are taken off.
            if (amount == 0)
                return null;
            String bonusesGroup = matcher.group(7);
            // The bonus group is null when the optional clause did not take part in the match, so
            // subtraction happens only when it did.
            if (bonusesGroup != null && !bonusesGroup.isEmpty()) {
                long bonuses = parseAmount(bonusesGroup);
                amount -= bonuses;
            }
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // ZSKB messages carry only day.month and time, so the current year is inserted, or
            // the year before for a later month. "05.03" and "14:20" become "05.03.<year> 14:20"
            // for minuteDateFormat.
            String datetimeString = matcher.group(2) + "." + DateUtils.yearOf(matcher.group(2)) + " " + matcher.group(3);
            result.put("date", minuteDateFormat.parse(datetimeString).getTime());
            result.put("amount", amount);
            result.put("categoryName", matcher.group(4));
            result.put("comment", matcher.group(4));
            result.put("accountName", matcher.group(1));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text is matched unflattened; the card label, currency and balance currency all come from
     * the text.
     */
    private JSONObject parseMirPurchase(MessageDetails details) {
        try {
            Matcher matcher = mirPurchasePattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(4));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", details.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("categoryName", matcher.group(6));
            result.put("accountName", matcher.group(1));
            result.put("currencyName", matcher.group(5));
            result.put("accountBalance", parseAmount(matcher.group(7)));
            result.put("accountCurrencyName", matcher.group(8));
            result.put("comment", matcher.group(6));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * No account field is set here; the record holds amount, currency, balance and the text from
     * group 3 as category and comment.
     */
    private JSONObject parsePokupka(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = pokupkaPattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(1));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", details.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("categoryName", matcher.group(3));
            result.put("currencyName", matcher.group(2));
            result.put("accountBalance", parseAmount(matcher.group(4)));
            result.put("accountCurrencyName", matcher.group(5));
            result.put("comment", matcher.group(3));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The category is a fixed string rather than text from the message, and the remaining balance
     * in group 5 is matched but not stored.
     */
    private JSONObject parseZskbCommission(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = zskbCommissionPattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(4));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // Same day.month plus year plus time construction as the other ZSKB-style handlers,
            // parsed with minuteDateFormat.
            String datetimeString = matcher.group(2) + "." + DateUtils.yearOf(matcher.group(2)) + " " + matcher.group(3);
            result.put("date", minuteDateFormat.parse(datetimeString).getTime());
            result.put("amount", amount);
            result.put("categoryName", "ZSKB COMMISION");
            result.put("accountName", matcher.group(1));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The date comes from group 4, which already excludes seconds, and group 5 fills category and
     * comment.
     */
    private JSONObject parseRencredit(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = rencreditPattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", isoDateFormat.parse(matcher.group(4)).getTime());
            result.put("amount", amount);
            result.put("accountName", "Rencredit " + matcher.group(1));
            result.put("categoryName", matcher.group(5));
            result.put("currencyName", matcher.group(3));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("comment", matcher.group(5));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expense handler with operation codes 0 and 2; the destination number from group 1 becomes
     * the account name and no currency is stored.
     */
    private JSONObject parsePerervod(MessageDetails details) {
        try {
            Matcher matcher = perervodPattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0, (byte) 2);
            result.put("date", isoDateFormat.parse(matcher.group(4)).getTime());
            result.put("amount", amount);
            result.put("accountName", matcher.group(1));
            result.put("accountBalance", parseAmount(matcher.group(5)));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An income record: codes 1 and 2 are set and the prefixed card goes into toAccountName, not
     * accountName; the date includes seconds.
     */
    private JSONObject parsePopolnenieEnglish(MessageDetails details) {
        try {
            Matcher matcher = popolnenieEnglishPattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(1));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            String accountName = withSourcePrefix(matcher.group(3));
            result.put("date", fullDateFormat.parse(matcher.group(4)).getTime());
            result.put("amount", amount);
            result.put("toAccountName", accountName);
            result.put("currencyName", matcher.group(2));
            result.put("accountBalance", parseAmount(matcher.group(6)));
            result.put("accountCurrencyName", matcher.group(7));
            result.put("comment", matcher.group(5));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both amount and balance drop apostrophes first, so "12'345.00" reaches parseAmount as
     * "12345.00".
     */
    private JSONObject parseSchetPostuplenie(MessageDetails details) {
        try {
            Matcher matcher = schetPostupleniePattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmountWithoutApostrophes(matcher.group(2));
            if (amount == 0)
                return null;
            String accountName = withSourcePrefix(matcher.group(1));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            result.put("date", fullDateFormat.parse(matcher.group(4)).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(3));
            result.put("accountBalance", parseAmountWithoutApostrophes(matcher.group(6)));
            result.put("accountCurrencyName", matcher.group(7));
            result.put("toAccountName", accountName);
            // accountName combines the prefixed account with the sender text from group 5, while
            // toAccountName keeps the prefixed account alone.
            result.put("accountName", accountName + " " + matcher.group(5));
            result.put("categoryName", matcher.group(5));
            result.put("comment", matcher.group(5));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same field layout as the other "KARTA #NNNN DATA" handler, without a comment field.
     */
    private JSONObject parseZachislenie(MessageDetails details) {
        try {
            Matcher matcher = zachisleniePattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(1));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            String accountName = withSourcePrefix(matcher.group(3));
            result.put("date", fullDateFormat.parse(matcher.group(4)).getTime());
            result.put("amount", amount);
            result.put("toAccountName", accountName);
            result.put("currencyName", matcher.group(2));
            result.put("accountBalance", parseAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Income with codes 1 and 2; the account label from group 1 goes into toAccountName and the
     * date is built from day.month, year and time.
     */
    private JSONObject parseZskbPopolnenie(MessageDetails details) {
        try {
            Matcher matcher = zskbPopolneniePattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(4));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            String datetimeString = matcher.group(2) + "." + DateUtils.yearOf(matcher.group(2)) + " " + matcher.group(3);
            result.put("date", minuteDateFormat.parse(datetimeString).getTime());
            result.put("amount", amount);
            result.put("toAccountName", matcher.group(1));
            result.put("accountBalance", parseAmount(matcher.group(5)));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only amount, receive timestamp and toAccountName are stored; the currency captured in group
     * 3 is not written.
     */
    private JSONObject parsePostuplenie(MessageDetails details) {
        try {
            Matcher matcher = postuplenieSchetPattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            result.put("date", details.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", matcher.group(1));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text is flattened first, because the pattern needs the two spaces that replaceNewlines
     * puts in place of a line break.
     */
    private JSONObject parsePopolnenie(MessageDetails details) {
        try {
            String body = replaceNewlines(details.getText());
            Matcher matcher = popolnenieSPattern.matcher(body);
            if (!matcher.matches())
                return null;
            long amount = parseAmount(matcher.group(1));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            result.put("date", details.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(2));
            result.put("accountBalance", parseAmount(matcher.group(4)));
            result.put("accountCurrencyName", matcher.group(5));
            result.put("toAccountName", matcher.group(3));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The only handler here that passes code 2 alone; it writes the prefixed card as accountName
     * and the same name plus " WITHDRAW" as toAccountName.
     */
    private JSONObject parseSnyatie(MessageDetails details) {
        try {
            Matcher matcher = snyatiePattern.matcher(details.getText());
            if (!matcher.matches())
                return null;
            long amount = parseAmountWithoutCommas(matcher.group(1));
            if (amount == 0)
                return null;
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 2);
            String accountName = withSourcePrefix(matcher.group(3));
            result.put("date", details.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", accountName);
            result.put("currencyName", matcher.group(2));
            // The balance goes through parseAmount directly, while the amount had its commas
            // removed first.
            result.put("accountBalance", parseAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("toAccountName", accountName + " WITHDRAW");
            result.put("comment", matcher.group(4));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    // Multi-line messages are flattened so the single-line patterns can match them
    private String replaceNewlines(String value) {
        // "\r\n" must be replaced before "\n"; in the other order "\r\n" would become "\r" plus
        // two spaces. Each line break becomes two spaces, which the "\\s\\s" parts of the patterns
        // rely on.
        return value.replace("\r\n", "  ").replace("\n", "  ");
    }

    @Override
    public List<Pattern> getPatterns() {
        // A fresh list is built on every call, so callers may modify it freely.
        List<Pattern> patterns = new ArrayList<>();
        // Matches text containing "Kod", "kod", "KOD" or the Cyrillic equivalents as a word,
        // preceded by a non-word character or at the start, and always followed by a non-word
        // character.
        patterns.add(Pattern.compile(".*(\\W(Kod|kod|KOD|Код|код|КОД)\\W|^(Kod|kod|KOD|Код|код|КОД)\\W).*"));
        return patterns;
    }

    /**
     * Calls the superclass parseAmount explicitly, so a subclass override of parseAmount does not
     * affect this conversion.
     */
    protected long parseAmountWithoutCommas(String amount) {
        return super.parseAmount(amount.replace(",", ""));
    }

    /**
     * Removes apostrophes used as digit-group separators, then converts through the superclass
     * parseAmount.
     */
    protected long parseAmountWithoutApostrophes(String amount) {
        return super.parseAmount(amount.replace("'", ""));
    }

}
