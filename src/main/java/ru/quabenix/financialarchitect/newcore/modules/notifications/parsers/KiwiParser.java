/*
 * Parses two kinds of card notification text, a top-up and a purchase, into JSON operation
 * records, with each handler registered under its key in the inherited handlers map. Each handler
 * must match the whole text and returns null on no match, a zero amount or any exception. The
 * record date comes from the day.month.year date inside the text rather than the message
 * timestamp. Its time of day is therefore midnight in the default time zone.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import lombok.val;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class KiwiParser extends RuleProvider {

    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Groups: 1 card of four digits, three asterisks and four digits, 2 amount with optional
     * spaces, 3 currency of one to three word characters written right after it, 4 available sum,
     * 5 its currency, 6 day.month.year date.
     */
    private final Pattern topUpPattern = Pattern.compile("Vasha karta (\\d{4}\\*\\*\\*\\d{4}) popolnena na ([\\d\\s]+\\.*\\d*)(\\w{1,3})\\. Dostupniy ostatok: ([\\d\\s]+\\.*\\d*)(\\w{1,3}); (\\d{2}\\.\\d{2}\\.\\d{4}).*");
    /**
     * The optional group 2 keeps its own number whether or not it matches, so the later groups
     * never shift. Group 3 is the amount, 7 the date, 8 the time, and 9 the trailing text after
     * the period.
     */
    private final Pattern purchasePattern = Pattern.compile("Pokupka po karte Sovest (\\d{4}\\*\\*\\*\\d{4})(\\s-\\s-\\s-)? na ([\\d\\s]+\\.*\\d*)(\\w{1,3})\\. Ostatok ([\\d\\s]+\\.*\\d*)(\\w{1,3}); (\\d{2}\\.\\d{2}\\.\\d{4}); (\\d{2}:\\d{2}:\\d{2})\\. (.*)");

    public KiwiParser() {
        super("Kiwi");

        var that = this;

        handlers.put("incomeTransfer", that::parseTopUp);
        handlers.put("expense", that::parsePurchase);
    }

    /**
     * Purchase tagged with code 0. Group 9 serves as both category and comment, and the balance
     * and both currencies are stored.
     */
    private JSONObject parsePurchase(MessageDetails message) {
        try {
            var purchaseMatcher = purchasePattern.matcher(message.getText());
            if (!purchaseMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(purchaseMatcher.group(3));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 0);

            var accountName = withSourcePrefix(purchaseMatcher.group(1));
            operation.put("date", dateFormat.parse(purchaseMatcher.group(7)).getTime());
            operation.put("amount", amount);
            operation.put("accountName", accountName);
            operation.put("currencyName", purchaseMatcher.group(4));
            operation.put("accountBalance", parseAmount(purchaseMatcher.group(5)));
            operation.put("accountCurrencyName", purchaseMatcher.group(6));
            operation.put("categoryName", purchaseMatcher.group(9));
            operation.put("comment", purchaseMatcher.group(9));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Top-up tagged with codes 1 and 2, storing the card as toAccountName together with its
     * balance and both currencies.
     */
    private JSONObject parseTopUp(MessageDetails message) {
        try {
            var topUpMatcher = topUpPattern.matcher(message.getText());
            if (!topUpMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(topUpMatcher.group(2));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 1, (byte) 2);

            var accountName = withSourcePrefix(topUpMatcher.group(1));
            operation.put("date", dateFormat.parse(topUpMatcher.group(6)).getTime());
            operation.put("amount", amount);
            operation.put("toAccountName", accountName);
            operation.put("currencyName", topUpMatcher.group(3));
            operation.put("accountBalance", parseAmount(topUpMatcher.group(4)));
            operation.put("accountCurrencyName", topUpMatcher.group(5));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }
}
