package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

/**
 * Parses OTP Bank purchase messages. Null is returned on no match, a zero amount or any exception.
 */
public class OtpBankNotificationParser extends RuleProvider {

    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * The amount follows a minus sign that stays outside the group, so the captured value is
     * unsigned. \w{3} only accepts a three-letter ASCII currency code.
     */
    private final Pattern expensePattern =
            Pattern.compile("(\\d{2}\\.\\d{2}) (\\d{2}:\\d{2})\\. Карта (\\*\\d{4}) [пП]окупка -(\\d+\\.*\\d*) (\\w{3})\\. (.*)\\. Доступно (\\d+\\.*\\d*) (\\w{3})\\..*");

    public OtpBankNotificationParser() {
        super("OTPBank");
        handlers.put("expense", letter -> parseExpense(letter));
    }

    private JSONObject parseExpense(MessageDetails messageDetails) {
        try {
            final Matcher matcher = expensePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(4));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // The message carries only day and month, so the current year is appended,
            // or the previous year when the message month is later than the current month
            String dateText = matcher.group(1) + "." + DateUtils.yearOf(matcher.group(1)) + " "
                    + matcher.group(2);
            // For example, "05.03" and "14:20" become "05.03.<current year> 14:20". A message from
            // late December handled in January gets the previous year. The result is read in the
            // default time zone.
            result.put("date", dateFormat.parse(dateText).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(5));
            result.put("accountBalance", parseAmount(matcher.group(7)));
            result.put("accountName", withSourcePrefix(matcher.group(3)));
            result.put("accountCurrencyName", matcher.group(8));
            result.put("categoryName", matcher.group(6));
            result.put("comment", matcher.group(6));

            return result;

        } catch (Exception ignored) {

        }
        return null;
    }

}
