/*
 * Turns one card debit message into a JSON record. The constructor registers parseExpense under
 * "expense" in RuleProvider's handlers map, and the handler matches the whole text against one
 * pattern and fills fixed keys from its groups. No match, a zero amount or any exception yields
 * null.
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

public class EubankExpenseParser extends RuleProvider {
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
    /**
     * Groups: 1 is the amount after the leading minus, 2 its currency, 3 an optional "+Bonus "
     * marker, 4 free text kept as category and comment, 5 the date, 6 the card tail "*dddd", 8 the
     * balance currency. \w is ASCII-only here, so currency codes must be Latin letters or digits.
     */
    private final Pattern pattern = Pattern.compile("-(\\d+\\.\\d{2})\\s(\\w+)\\s(\\+Bonus\\s)?(.*)\\s(\\d\\d-\\d\\d-\\d\\d\\s\\d\\d:\\d\\d)\\sKarta(\\*\\d{4})\\." +
            "\\sBalans\\s(\\d+\\.\\d{2})(\\w+).*");

    public EubankExpenseParser() {
        super("Eubank");
        EubankExpenseParser parser = this;
        handlers.put("expense", parser::parseExpense);
    }

    private JSONObject parseExpense(MessageDetails details) {
        try {
            Matcher matcher = pattern.matcher(details.getText());
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(1));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", dateFormat.parse(matcher.group(5)).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(2));
            result.put("accountName", withSourcePrefix(matcher.group(6)));
            result.put("accountCurrencyName", matcher.group(8));
            result.put("categoryName", matcher.group(4));
            result.put("comment", matcher.group(4));

            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
