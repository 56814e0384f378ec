/*
 * Parses two notification layouts into JSON expense records, with one handler per layout
 * registered in the constructor under "expense" and "expense2". Both handlers take the same steps:
 * a full match, a nonzero amount check, then copying groups into fields. Both take the date from
 * the stamp inside the text through dateTimeFormat, not from the message's own timestamp. Both
 * pass the same operation code to putOperations, so the two layouts differ only in where each
 * value sits.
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

public class BeelineParser extends RuleProvider {

    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * Example "Карта ***1234 05.03.24 14:30. Покупка 500.00 RUB SHOP Доступно: 900.00 RUB" gives
     * card "***1234", the date, the amount, "RUB", merchant "SHOP", balance "900.00" and "RUB".
     * The merchant must be followed by a space before Доступно.
     */
    private final Pattern purchasePattern = Pattern.compile("Карта (\\*\\*\\*\\d{4}) (\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\. [пП]окупка ([\\d\\s]+\\.*\\d*) (\\w{3}) ?(.*) [дД]оступно: ([\\d\\s]+\\.*\\d*) (\\w{3}).*");
    /**
     * Here the merchant group runs straight into the date with no separator in the pattern. So
     * "... RUB SHOP 05.03.24 14:30. Карта ***1234. Доступно: 900.00 RUB" captures "SHOP " in group
     * 3, trailing space included.
     */
    private final Pattern transferPattern = Pattern.compile("[пП]окупка на сумму ([\\d\\s]+\\.*\\d*) (\\w{3}) ?(.*)(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\. Карта (\\*\\*\\*\\d{4})\\. [дД]оступно: ([\\d\\s]+\\.*\\d*) (\\w{3}).*");

    public BeelineParser() {
        super("BEELINE");
        handlers.put("expense", details -> parsePurchase(details));
        handlers.put("expense2", details -> parseTransfer(details));
    }

    private JSONObject parsePurchase(MessageDetails details) {
        try {
            Matcher matcher = purchasePattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0);
            json.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            json.put("amount", amount);
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(matcher.group(6)));
            json.put("accountCurrencyName", matcher.group(7));
            json.put("accountName", withSourcePrefix(matcher.group(1)));
            json.put("categoryName", matcher.group(5));
            json.put("comment", matcher.group(5));
            return json;
        } catch (Exception e) { }
        return null;
    }

    private JSONObject parseTransfer(MessageDetails details) {
        try {
            Matcher matcher = transferPattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0);
            // A date that fails to parse throws ParseException, which the catch below turns into a
            // null result, the same as a non-match.
            json.put("date", dateTimeFormat.parse(matcher.group(4)).getTime());
            json.put("amount", amount);
            json.put("currencyName", matcher.group(2));
            json.put("accountBalance", parseAmount(matcher.group(6)));
            json.put("accountCurrencyName", matcher.group(7));
            json.put("accountName", withSourcePrefix(matcher.group(5)));
            json.put("categoryName", matcher.group(3));
            json.put("comment", matcher.group(3));
            return json;
        } catch (Exception e) { }
        return null;
    }

}
