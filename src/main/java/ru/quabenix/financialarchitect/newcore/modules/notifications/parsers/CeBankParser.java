/*
 * Parses one Latin-script purchase notification into a JSON expense record through the "expense"
 * handler registered in the constructor. The date comes from the dd/MM/yy HH:mm stamp inside the
 * text. No balance is stored because the pattern captures none.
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

public class CeBankParser extends RuleProvider {

    @SuppressLint("SimpleDateFormat")
    private final DateFormat slashDateTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
    /**
     * Example "Karta # 1234 Pokupka: 500.00 RUB x RUB 05/03/24 14:30 MCC 5411 SHOP" gives card
     * "1234", amount "500.00", "RUB", account currency "RUB", the date and "SHOP". The amount must
     * have exactly two decimals and no spaces, and the four MCC digits are matched but discarded.
     */
    private final Pattern purchasePattern = Pattern.compile("Karta\\s#\\s(\\d{4})\\sPokupka:\\s(\\d+\\.\\d{2})\\s(\\w{3})\\s.*\\s(\\w{3})\\s(\\d{2}\\/\\d{2}\\/\\d{2}\\s\\d{2}:\\d{2})\\sMCC\\s\\d{4}\\s(.*)");

    public CeBankParser() {
        super("CEBank");
        handlers.put("expense", details -> parsePurchase(details));
    }

    private JSONObject parsePurchase(MessageDetails details) {
        try {
            Matcher matcher = purchasePattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0);
            json.put("date", slashDateTimeFormat.parse(matcher.group(5)).getTime());
            json.put("amount", amount);
            json.put("currencyName", matcher.group(3));
            json.put("accountName", withSourcePrefix(matcher.group(1)));
            json.put("accountCurrencyName", matcher.group(4));
            json.put("categoryName", matcher.group(6));
            json.put("comment", matcher.group(6));
            return json;
        } catch (Exception e) { }
        return null;
    }

}
