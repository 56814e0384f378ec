/*
 * Turns a card purchase notification into a JSON expense record. The constructor registers
 * parsePurchase under the "expense" key of the inherited handlers map. The handler matches the
 * whole text against one pattern and copies the captured groups into fields, taking the date from
 * the message timestamp. It returns null when the text does not match, the amount parses to zero,
 * or anything throws.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class BankTochkaParser extends RuleProvider {

    /**
     * Example "Покупка на 1 250.00 RUB в Shop. Карта *1234. Остаток 9 000.50 RUB" gives groups "1
     * 250.00", "RUB", "Shop", "*1234", "9 000.50" and "RUB". Java's \w matches only ASCII word
     * characters here, so currency codes must be Latin letters or digits.
     */
    private final Pattern purchasePattern = Pattern.compile("Покупка на ([\\d\\s]+\\.*\\d*) (\\w{3}) в (.*)\\. Карта (\\*\\d{4})\\. Остаток ([\\d\\s]+\\.*\\d*) (\\w{3}).*");

    public BankTochkaParser() {
        super("BankTochka");
        handlers.put("expense", details -> parsePurchase(details));
    }

    private JSONObject parsePurchase(MessageDetails details) {
        try {
            Matcher matcher = purchasePattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            json.put("currencyName", matcher.group(2));
            json.put("accountBalance", parseAmount(matcher.group(5)));
            json.put("accountName", withSourcePrefix(matcher.group(4)));
            json.put("accountCurrencyName", matcher.group(6));
            json.put("categoryName", matcher.group(3));
            json.put("comment", matcher.group(3));
            return json;
        } catch (Exception e) { }
        return null;
    }

}
