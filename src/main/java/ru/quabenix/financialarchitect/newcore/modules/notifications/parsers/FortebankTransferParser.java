/*
 * Turns a transfer message into a JSON record with a source account and a target card. The
 * constructor registers parseTransfer under "transfer". The handler removes line breaks, matches
 * the whole text, converts the amount after swapping commas for dots, and fills date, amount and
 * both account names. No match, a zero amount or any exception yields null.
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

public class FortebankTransferParser extends RuleProvider {
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Groups: 1 is the timestamp, 2 the amount, 3 the currency, 4 the source account digits
     * (possibly empty), 5 the card tail "***dddd".
     */
    private final Pattern transferPattern = Pattern.compile("(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2}),\\s*internet\\sperevod\\sna\\ssummu\\s" +
            "(\\d+[.,]*\\d*)\\s(\\w{3})\\s" +
            "so\\sscheta\\s(\\d*)\\sna\\skartu\\s(\\*\\*\\*\\d{4}).*");

    public FortebankTransferParser() {
        super("FORTEBANK");
        FortebankTransferParser parser = this;
        handlers.put("transfer", parser::parseTransfer);
    }

    // Amounts may use a comma as the decimal separator
    private long parseCommaAmount(String source) {
        return super.parseAmount(source.replace(',', '.'));
    }

    private JSONObject parseTransfer(MessageDetails details) {
        try {
            Matcher matcher = transferPattern.matcher(normalizeText(details.getText()));
            if (!matcher.matches())
                return null;

            long amount = parseCommaAmount(matcher.group(2));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 2);
            result.put("date", dateFormat.parse(matcher.group(1)).getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(4)));
            result.put("toAccountName", withSourcePrefix(matcher.group(5)));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Breaks are deleted rather than replaced with spaces, so a break is harmless only where the
     * pattern allows no whitespace or \s*, such as after the comma.
     */
    private String normalizeText(String text) {
        return text
                .replace("\r\n", "")
                .replace("\n", "");
    }
}
