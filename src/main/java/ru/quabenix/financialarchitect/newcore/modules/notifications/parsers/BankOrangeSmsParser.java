/*
 * Turns bank SMS text into JSON transaction records for three message shapes: an authorization
 * with a description, a bare authorization amount, and a balance-change notice. The constructor
 * registers one handler per shape under a key in the inherited handlers map. Each handler folds
 * line breaks into double spaces, matches its whole pattern, and reads fixed group numbers. It
 * returns null when the match fails, the amount parses to zero or any step throws, so no partial
 * record is produced.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;

public class BankOrangeSmsParser extends RuleProvider {

    /**
     * Only the date part is parsed; the time of day the patterns match is not captured, so each
     * record is stamped at the start of that day in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Groups: 1 amount, 2 three-letter currency, 3 card mask plus any text up to the last double
     * space before BAL:, 4 balance, 5 optional credit-limit block, 6 date.
     */
    private final Pattern authPattern = Pattern.compile("Auth:\\s\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s\\sCard[_?]N(\\*\\*\\w{4}\\s\\s.*)\\s\\sBAL:([\\d\\s]+\\.*\\d*)\\s\\s(\\(Kredit:\\s[\\d\\s]+\\.*\\d*\\)\\s\\s)?(\\d{4}-\\d{2}-\\d{2})\\s\\d{2}:\\d{2}:\\d{2}.*");
    /**
     * Same layout as the bare authorization but with a description group first, so every later
     * group moves up by one: amount 2, card 4, date 7.
     */
    private final Pattern changePattern = Pattern.compile("Izmenenie ostatka:\\s(.*)\\s\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s\\sCard[_?]N(\\*\\*\\w{4}\\s\\s.*)\\s\\sBAL:([\\d\\s]+\\.*\\d*)\\s\\s(\\(Kredit:\\s[\\d\\s]+\\.*\\d*\\)\\s\\s)?(\\d{4}-\\d{2}-\\d{2})\\s\\d{2}:\\d{2}:\\d{2}.*");
    /**
     * Differs from the balance-change pattern only in its Auth: prefix, so the group numbers match
     * it.
     */
    private final Pattern authTransferPattern = Pattern.compile("Auth:\\s(.*)\\s\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s\\sCard[_?]N(\\*\\*\\w{4}\\s\\s.*)\\s\\sBAL:([\\d\\s]+\\.*\\d*)\\s\\s(\\(Kredit:\\s[\\d\\s]+\\.*\\d*\\)\\s\\s)?(\\d{4}-\\d{2}-\\d{2})\\s\\d{2}:\\d{2}:\\d{2}.*");

    public BankOrangeSmsParser() {
        super("BankOrange");
        handlers.put("incomeTransfer", this::parseIncomeTransfer);
        handlers.put("incomeTransfer2", this::parseIncomeTransfer2);
        handlers.put("expenseTransfer", this::parseExpenseTransfer);
    }

    private JSONObject parseExpenseTransfer(MessageDetails message) {
        try {
            String text = normalizeText(message.getText());
            Matcher m = authTransferPattern.matcher(text);
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(2));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                putOperations(json, (byte) 0, (byte) 2);
                String to = m.group(1);
                // The description group can match an empty string, and a transfer without
                // description text is dropped.
                if (to == null || to.isEmpty())
                    return null;
                final String fromAccount = withSourcePrefix(m.group(4));
                json.put("date", dateFormat.parse(m.group(7)).getTime());
                json.put("amount", amount);
                json.put("accountName", fromAccount);
                // The target is the prefixed card name followed by a space and the description, so
                // each description gets its own target under that card.
                json.put("toAccountName", fromAccount + " " + to);
                json.put("categoryName", to);
                json.put("comment", to);
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private JSONObject parseIncomeTransfer(MessageDetails message) {
        try {
            String text = normalizeText(message.getText());
            Matcher m = authPattern.matcher(text);
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(1));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                putOperations(json, (byte) 1, (byte) 2);
                final String name = withSourcePrefix(m.group(3));
                json.put("date", dateFormat.parse(m.group(6)).getTime());
                json.put("amount", amount);
                json.put("toAccountName", name);
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private JSONObject parseIncomeTransfer2(MessageDetails message) {
        try {
            String text = normalizeText(message.getText());
            Matcher m = changePattern.matcher(text);
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(2));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                putOperations(json, (byte) 1, (byte) 2);
                final String name = withSourcePrefix(m.group(4));
                json.put("date", dateFormat.parse(m.group(7)).getTime());
                json.put("amount", amount);
                json.put("toAccountName", name);
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    // Line breaks become the double-space separators the patterns expect
    private String normalizeText(String text) {
        // \r\n is replaced before \n so a CRLF break yields two spaces rather than a carriage
        // return plus two spaces.
        return text
                .replace("\r\n", "  ")
                .replace("\n", "  ");
    }
}
