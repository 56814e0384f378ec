/*
 * Turns MTBANK notification text into JSON operation records, with two expense handlers and two
 * incoming-money handlers. The short-form handlers match the raw text and read a dd/MM/yy date.
 * The full-form handlers first turn line breaks into spaces and read a yyyy-MM-dd HH:mm:ss date.
 * The plain income notice carries no date, so it takes the message timestamp instead. Each handler
 * rejects a non-match or a zero amount and returns null on any exception.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class MtBankSmsParser extends RuleProvider {
    @SuppressLint("SimpleDateFormat")
    private final DateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
    @SuppressLint("SimpleDateFormat")
    private final DateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Groups: 1 card as "1234*5678", 2 the date and time such as "05/03/24 09:15", read whole by
     * shortDateFormat, 3 amount, 4 currency, 5 merchant up to the first comma, 6 balance, 7
     * balance currency. The single literal spaces mean text containing line breaks does not match
     * here.
     */
    private final Pattern expensePattern = Pattern.compile("KARTA:(\\d{4}\\*\\d{4}) (\\d{2}\\/\\d{2}\\/\\d{2} \\d{2}:\\d{2}) OPLATA (\\d+\\.*\\d*) (\\w{3}) ([^,]*).* OSTATOK (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * The \\s+ runs absorb the double spaces that normalize leaves. The card is one digit, an
     * asterisk and four digits, as in "4*1234". Group 2 holds a date such as "2024-03-05
     * 09:15:00", and the merchant in group 5 stops at a comma or a slash.
     */
    private final Pattern expenseFullPattern = Pattern.compile("KARTA\\s+(\\d\\*\\d{4})\\s+(\\d{4}\\-\\d{2}\\-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2})\\s+OPLATA\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+([^,/]*).*\\s+OSTATOK (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Only the account in group 1 (which may be empty) and the amount in group 2 are read, because
     * the text has no date.
     */
    private final Pattern incomePattern = Pattern.compile("Uvazhaemyi klient! Na Vash schet ([\\d\\w]*) zachisleno (\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Same layout as expenseFullPattern with ZACHISLENIE PEREVOD in place of OPLATA, so the groups
     * keep the same numbers.
     */
    private final Pattern incomeTransferPattern = Pattern.compile("KARTA\\s+(\\d\\*\\d{4})\\s+(\\d{4}\\-\\d{2}\\-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2})\\s+ZACHISLENIE\\sPEREVOD\\s(\\d+\\.*\\d*)\\s(\\w{3})\\s+([^,/]*).*\\s+OSTATOK (\\d+\\.*\\d*) (\\w{3}).*");

    public MtBankSmsParser() {
        super("MTBANK");
        handlers.put("expense", details -> parseExpense(details));
        handlers.put("expense2", details -> parseExpenseFull(details));
        handlers.put("incomeTransfer", details -> parseIncomeTransfer(details));
        handlers.put("incomeTransfer2", details -> parseIncomeTransferFull(details));
    }

    private JSONObject parseExpense(MessageDetails details) {
        try {
            // There is no normalize here, and . does not match a line break by default, so
            // multi-line text fails this match.
            Matcher m = expensePattern.matcher(details.getText());

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(3));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                result.put("date", shortDateFormat.parse(m.group(2)).getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(4));
                // The balance goes through the same parseAmount as the amount and is stored as a
                // long.
                result.put("accountBalance", parseAmount(m.group(6)));
                result.put("accountName", withSourcePrefix(m.group(1)));
                result.put("accountCurrencyName", m.group(7));
                result.put("categoryName", m.group(5));
                result.put("comment", m.group(5));


                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseExpenseFull(MessageDetails details) {
        try {
            String text = normalize(details.getText());
            Matcher m = expenseFullPattern.matcher(text);

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(3));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                result.put("date", fullDateFormat.parse(m.group(2)).getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(4));
                result.put("accountBalance", parseAmount(m.group(6)));
                result.put("accountName", withSourcePrefix(m.group(1)));
                result.put("accountCurrencyName", m.group(7));
                result.put("categoryName", m.group(5));
                result.put("comment", m.group(5));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseIncomeTransfer(MessageDetails details) {
        try {
            Matcher m = incomePattern.matcher(details.getText());

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(2));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 1, (byte) 2);

                // The notice has no date of its own, so the time comes from the message timestamp.
                result.put("date", details.getTimestamp().getTime());
                result.put("amount", amount);
                result.put("toAccountName", withSourcePrefix(m.group(1)));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseIncomeTransferFull(MessageDetails details) {
        try {
            String text = normalize(details.getText());
            Matcher m = incomeTransferPattern.matcher(text);

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(3));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 1, (byte) 2);

                result.put("date", fullDateFormat.parse(m.group(2)).getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(4));
                result.put("accountBalance", parseAmount(m.group(6)));
                result.put("accountCurrencyName", m.group(7));
                // The card goes to toAccountName rather than accountName, and no category or
                // comment is set.
                result.put("toAccountName", withSourcePrefix(m.group(1)));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    // Line breaks become two spaces, as the patterns expect
    private String normalize(String text) {
        // \r\n is handled before \n so that a CRLF yields two spaces rather than a \r followed by
        // two spaces.
        return text.replace("\r\n", "  ")
                .replace("\n", "  ");
    }

}
