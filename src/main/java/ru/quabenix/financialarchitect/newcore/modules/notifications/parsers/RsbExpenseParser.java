/*
 * Reads an expense SMS with one pattern and turns it into a JSON record holding amount, currency,
 * available balance, card account and merchant text, registered under a single handler key. A
 * failed match, a zero amount or any exception yields null.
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

public class RsbExpenseParser extends RuleProvider {
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Groups: 1 card mask, 2 operation word, 3 amount with any leading minus left outside the
     * group, 4 currency, 5 merchant text, which stops at a > or else runs to the space before the
     * date, 6 date and time, 7 available balance, 8 its currency.
     */
    private final Pattern pattern = Pattern.compile("Karta \\w+ (\\*\\d{4})\\. ?(Spisanie so scheta|Pokupka): -?([\\d\\s]+\\.*\\d*) (\\w{3}) ([^>]*).* (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}\\:\\d{2})\\. Dostupno: ([\\d\\s]+\\.*\\d*) (\\w{3}).*");

    public RsbExpenseParser() {
        super("RSB");
        handlers.put("expense", this::parseExpense);
    }

    private JSONObject parseExpense(MessageDetails message) {
        try {
            Matcher m = pattern.matcher(message.getText());
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(3));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                putOperations(json, (byte) 0);
                json.put("date", dateFormat.parse(m.group(6)).getTime());
                json.put("amount", amount);
                json.put("currencyName", m.group(4));
                json.put("accountBalance", parseAmount(m.group(7)));
                json.put("accountName", withSourcePrefix(m.group(1)));
                json.put("accountCurrencyName", m.group(8));
                json.put("categoryName", m.group(5));
                json.put("comment", m.group(5));
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }
}
