/*
 * Turns a SVIAZ-BANK purchase SMS into a JSONObject through a single "expense" handler. The text
 * is first flattened to one line and then matched whole against purchasePattern. The date is read
 * from the text with a four-digit-year format. Amounts use a decimal comma, which the parseAmount
 * override turns into a dot before the inherited parsing.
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

/**
 * Разбор SMS банка SVIAZ-BANK в JSONObject.
 */
public class SviazBankParser extends RuleProvider {
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * The groups are: 1 card, such as "1x2345", 2 timestamp, 3 amount with a required comma and
     * decimals, 4 currency of three ASCII word characters, 5 only the first whitespace-free word
     * of the merchant.
     */
    private final Pattern purchasePattern = Pattern.compile(
            "Карта (\\dx\\d{4}) (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}) МСК Оплата товаров/услуг Сумма (\\d+,\\d+) (\\w{3}) (\\S*).*");

    public SviazBankParser() {
        super("SVIAZ-BANK");
        handlers.put("expense", message -> parseExpense(message));
    }

    private JSONObject parseExpense(MessageDetails message) {
        try {
            String text = normalizeLines(message.getText());
            Matcher matcher = purchasePattern.matcher(text);
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", dateFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(1)));
            result.put("categoryName", matcher.group(5));
            result.put("comment", matcher.group(5));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "\r\n" is replaced first because replacing "\n" alone would leave "\r " behind, which the
     * pattern's single literal spaces do not match. Without this step, "." in the trailing ".*"
     * would stop at line breaks. A lone "\r" is left as is.
     */
    private String normalizeLines(String text) {
        return text.replace("\r\n", " ").replace("\n", " ");
    }

    /**
     * For example, "250,00" is passed on as "250.00". The override applies wherever this class
     * calls parseAmount.
     */
    @Override
    protected long parseAmount(String value) {
        return super.parseAmount(value.replace(',', '.'));
    }
}
