/*
 * Turns "MInB" notification text into JSON operation records. The constructor registers three
 * handlers in the inherited handlers map. Each handler first replaces line breaks with spaces and
 * matches one pattern against the whole text. It rejects a non-match or a zero amount, then builds
 * a dd.MM.yyyy date from the day and month in the text plus DateUtils.yearOf, and fills a
 * JSONObject. Every handler catches Exception and returns null, so null covers a non-match, a zero
 * amount and any parse or runtime failure.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class MInbSmsParser extends RuleProvider {
    /**
     * The formatter is an instance field reused by every call, and SimpleDateFormat keeps parse
     * state, so one parser instance must not parse on several threads at once. It is lenient by
     * default, so an out-of-range day or month rolls over instead of failing.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Groups: 1 is the amount, which may hold spaces as in "12 345.67". 2 is the currency, written
     * straight after the amount with no space. 3 is the text before the date, used as both
     * category and comment. 4 is the day, 5 the month, 6 the card as "*1234", 7 the balance and 8
     * its currency. Here \\w matches only ASCII letters, digits and underscore, so a Cyrillic
     * currency word does not match.
     */
    private final Pattern expensePattern = Pattern.compile("Покупка\\sСумма\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s(.*)\\s(\\d{2})\\/(\\d{2})\\s\\d{2}:\\d{2}\\sкарта\\s(\\*\\d{4})\\sОстаток\\s([\\d\\s]+\\.*\\d*)(\\w{3}).*");
    /**
     * The \\s\\s pairs expect the double spaces that normalize makes of line breaks. Unlike
     * expensePattern, group 1 takes no spaces inside the amount. The groups are otherwise numbered
     * the same, so the handler reads them by the same indexes.
     */
    private final Pattern transferPattern = Pattern.compile("Perevod\\sna\\skartu\\s\\sSumma\\s(\\d+\\.*\\d*)(\\w{3})\\s\\s(.*)\\s\\s(\\d{2})\\/(\\d{2})\\s\\d{2}:\\d{2}\\skarta\\s(\\*\\d{4})\\s\\sOstatok\\s([\\d\\s]+\\.*\\d*)(\\w{3}).*");
    /**
     * Groups: 1 amount, 2 currency, 3 day, 4 month, 5 account as five digits, an asterisk and
     * three digits, 6 balance, 7 balance currency. The \\s+ runs let the number of spaces left by
     * line breaks vary.
     */
    private final Pattern incomePattern = Pattern.compile("Zachislenie\\s+Summa\\s(\\d+\\.*\\d*)(\\w{3})\\s+(\\d{2})\\/(\\d{2})\\s\\d{2}:\\d{2}\\sschet\\s(\\d{5}\\*\\d{3})\\s+Ostatok\\s(\\d+\\.*\\d*)(\\w{3}).*");

    public MInbSmsParser() {
        super("MInB");
        // The three handlers share one shape and differ only in pattern, operation codes and which
        // fields they fill.
        handlers.put("expense", details -> parseExpense(details));
        handlers.put("expenseTransfer", details -> parseExpenseTransfer(details));
        handlers.put("incomeTransfer", details -> parseIncomeTransfer(details));
    }

    private JSONObject parseExpense(MessageDetails details) {
        try {
            String text = normalize(details.getText());
            Matcher m = expensePattern.matcher(text);

            // matches() needs the whole normalized text to fit the pattern, and the trailing .*
            // takes whatever follows the balance currency.
            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(1));
                // A zero amount is treated like a failed match, so no record is made.
                if (amount == 0) {
                    return null;
                }

                // The message has no year: the current one, or the one before for a later month
                String sDate = m.group(4) + "." + m.group(5) + "." + DateUtils.yearOf(m.group(4) + "." + m.group(5));
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                // Day "07" and month "11" become "07.11." followed by the year, which is then read
                // as dd.MM.yyyy.
                result.put("date", dateFormat.parse(sDate).getTime());
                result.put("amount", amount);
                result.put("accountName", withSourcePrefix(m.group(6)));
                result.put("categoryName", m.group(3));
                result.put("currencyName", m.group(2));
                result.put("accountCurrencyName", m.group(8));
                result.put("comment", m.group(3));

                return result;
            }

        } catch (Exception e) {
            // Any exception ends here the same way as a non-match, for example a
            // NullPointerException from null text in normalize or a ParseException from
            // dateFormat.
            return null;
        }
    }

    private JSONObject parseExpenseTransfer(MessageDetails details) {
        try {
            String text = normalize(details.getText());
            Matcher m = transferPattern.matcher(text);

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(1));
                if (amount == 0) {
                    return null;
                }

                // The message has no year: the current one, or the one before for a later month
                String sDate = m.group(4) + "." + m.group(5) + "." + DateUtils.yearOf(m.group(4) + "." + m.group(5));
                JSONObject result = new JSONObject();
                // The steps are those of parseExpense; only the pattern and the extra operation
                // code passed to putOperations differ.
                putOperations(result, (byte) 0, (byte) 2);

                result.put("date", dateFormat.parse(sDate).getTime());
                result.put("amount", amount);
                result.put("accountName", withSourcePrefix(m.group(6)));
                result.put("categoryName", m.group(3));
                result.put("currencyName", m.group(2));
                result.put("accountCurrencyName", m.group(8));
                result.put("comment", m.group(3));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseIncomeTransfer(MessageDetails details) {
        try {
            String text = normalize(details.getText());
            Matcher m = incomePattern.matcher(text);

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(1));
                if (amount == 0) {
                    return null;
                }

                // The message has no year: the current one, or the one before for a later month
                String sDate = m.group(3) + "." + m.group(4) + "." + DateUtils.yearOf(m.group(3) + "." + m.group(4));
                JSONObject result = new JSONObject();
                // Unlike the expense handlers, this one fills toAccountName instead of accountName
                // and sets no category or comment.
                putOperations(result, (byte) 1, (byte) 2);

                result.put("date", dateFormat.parse(sDate).getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(2));
                result.put("accountCurrencyName", m.group(7));
                result.put("toAccountName", withSourcePrefix(m.group(5)));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }


    // Line breaks become two spaces, as the patterns expect
    private String normalize(String text) {
        // CRLF is replaced first; replacing \n first would leave a stray \r in front of the two
        // spaces.
        return text.replace("\r\n", "  ")
                .replace("\n", "  ");
    }
}
