/*
 * Turns two kinds of notification text into JSON operation records for the inherited rule
 * provider, registered under source code "NS". Each handler matches the whole text against its
 * regex. It returns null when there is no match, when the amount is zero or when any exception is
 * thrown, and otherwise fills a fresh JSONObject.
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

public class NsNotificationParser extends RuleProvider {

    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Group 1 is "НП" plus ten digits and becomes the account name. Groups 2 and 3 are the order
     * sum and the commission, each written as digits with an optional dot and decimals.
     */
    private final Pattern expensePattern =
            Pattern.compile("(НП\\d{10}) Оплата заказа на сумму (\\d+\\.*\\d*) руб\\. " +
                    "успешно произведена\\. Комиссия (\\d+\\.*\\d*) руб\\..*");

    /**
     * Captures the card, the credited amount and its currency, a free-text description, a
     * dd.MM.yyyy HH:mm time, and the available balance with its currency. Without Unicode classes
     * \w matches only ASCII letters, digits and underscore, so currency codes must use those
     * characters.
     */
    private final Pattern expense2Pattern =
            Pattern.compile("Карта (\\*\\d{4}): зачисление (\\d+\\.*\\d*) (\\w{1,3}); (.*); " +
                    "(\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}), доступно (\\d+\\.*\\d*) (\\w{1,3}).*");

    public NsNotificationParser() {
        super("NS");
        handlers.put("expense", letter -> parseExpense(letter));
        handlers.put("expense2", letter -> parseExpense2(letter));
    }

    private JSONObject parseExpense(MessageDetails messageDetails) {
        try {
            final Matcher matcher = expensePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            // The charged total is the sum plus the commission, so "на сумму 100 руб." with
            // "Комиссия 5 руб." adds parseAmount("100") and parseAmount("5").
            final long amount = parseAmount(matcher.group(2)) + parseAmount(matcher.group(3));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(1)));

            return result;
        } catch (Exception ignored) {

        }
        return null;
    }

    private JSONObject parseExpense2(MessageDetails messageDetails) {
        try {
            final Matcher matcher = expense2Pattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // The date comes from the message text and is read in the default time zone;
            // unparsable text throws, and the catch turns that into null.
            result.put("date", dateFormat.parse(matcher.group(5)).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(3));
            result.put("accountName", withSourcePrefix(matcher.group(1)));
            result.put("accountBalance", parseAmount(matcher.group(6)));
            result.put("accountCurrencyName", matcher.group(7));
            result.put("categoryName", matcher.group(4));
            result.put("comment", matcher.group(4));

            return result;
        } catch (Exception ignored) {

        }
        return null;
    }
}
