/*
 * Reads card notification texts of five kinds (purchases or payments, credits, cash withdrawals,
 * monthly commissions and a service fee) into JSON operation records. Each handler is registered
 * in the inherited handlers map. It first passes the text through normalizeText, because matches()
 * must cover the whole text and . in these patterns does not cross line breaks. A handler returns
 * null on no match, a zero amount or any exception. Dates come from the text when present and
 * otherwise from the message timestamp; parseCommission and parseSmsBank always use the timestamp.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.val;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class VostbankParser extends RuleProvider {

    /**
     * SimpleDateFormat places the two-digit year within 80 years before and 20 years after the
     * moment this instance was created.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * Group 2 accepts Покупка or Платеж, and groups 3 and 4 are the amount and its attached
     * currency. Optional group 5 holds the comma part with the two-digit-year date in group 6;
     * both are null when absent. Groups 7 and 8 are the balance and its currency.
     */
    private final Pattern purchasePattern = Pattern.compile("КАРТА(\\d{4})\\s(Покупка|Платеж)\\s(\\d+\\.*\\d*)(\\S*)(,\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s\\d{2}:\\d{2})\\s.*)? Баланс:\\s(\\d+\\.*\\d*)(\\S*).*");
    /**
     * The account in group 1 is digits, one or more x characters and four digits. The amount in
     * group 2 is followed by a three-character currency.
     */
    private final Pattern commissionPattern = Pattern.compile("So\\sscheta\\s(\\d{1,}x{1,}\\d{4})\\sspisana\\sezhemesjachnaja\\skomissija\\s(\\d+\\.*\\d*)\\s(\\w{3})\\..*");
    /**
     * Currency group 3 is optional and may be the single letter р. Group 4 is the period text up
     * to the last period.
     */
    private final Pattern smsBankPattern = Pattern.compile("С\\sкарты\\s(\\d{4})\\sсписано\\s(\\d+\\.*\\d*)\\s(\\w{3}|р)?\\.\\sдля\\sоплаты\\sуслуги\\sСМС-Банк\\sза\\s(.*)\\..*");
    /**
     * Group 3 is exactly one non-space character after the amount. The comma-and-date part is
     * optional, leaving group 5 null.
     */
    private final Pattern creditPattern = Pattern.compile("КАРТА(\\d{4}) Зачислено (\\d+\\.*\\d*)(\\S)(,(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}) )?.* Баланс: (\\d+\\.*\\d*)(\\S*).*");
    /**
     * Unlike credit texts, the date in group 4 is mandatory, so parseCash always dates the record
     * from the text.
     */
    private final Pattern cashPattern = Pattern.compile("КАРТА(\\d{4}) Наличные (\\d+\\.*\\d*)(\\S*), (\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}) .* Баланс: (\\d+\\.*\\d*)(\\S*).*");

    public VostbankParser() {
        super("VOSTBANK");

        var that = this;

        handlers.put("expense", that::parsePurchase);
        handlers.put("incomeTransfer", that::parseCredit);
        handlers.put("withdraw", that::parseCash);
        handlers.put("commission", that::parseCommission);
        handlers.put("smsBank", that::parseSmsBank);
    }

    /**
     * Monthly commission tagged with code 0 and dated by the message timestamp. The category is
     * derived from the account, so an account name N gives N COMMISION.
     */
    private JSONObject parseCommission(MessageDetails message) {
        try {
            var prettified = normalizeText(message.getText());
            var purchaseMatcher = commissionPattern.matcher(prettified);
            if (!purchaseMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(purchaseMatcher.group(2));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            var accountName = withSourcePrefix(purchaseMatcher.group(1));
            putOperations(operation, (byte) 0);

            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("accountName", accountName);
            operation.put("categoryName", accountName + " COMMISION");
            operation.put("comment", "Комиссия");
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Purchase or payment tagged with code 0. The account comes from the four card digits, and the
     * balance and currencies come from the trailing groups.
     */
    private JSONObject parsePurchase(MessageDetails message) {
        try {
            var prettified = normalizeText(message.getText());
            var purchaseMatcher = purchasePattern.matcher(prettified);
            if (!purchaseMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(purchaseMatcher.group(3));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 0);

            // Group 6 is null when the optional comma-and-date part is missing, and then the
            // message timestamp is used instead.
            var stringDate = purchaseMatcher.group(6);
            Date date;
            if (stringDate == null || stringDate.isEmpty())
                date = message.getTimestamp();
            else date = dateFormat.parse(stringDate);

            operation.put("date", date.getTime());
            operation.put("amount", amount);
            operation.put("accountName", withSourcePrefix(purchaseMatcher.group(1)));
            operation.put("currencyName", purchaseMatcher.group(4));
            operation.put("accountBalance", parseAmount(purchaseMatcher.group(7)));
            operation.put("accountCurrencyName", purchaseMatcher.group(8));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Credit tagged with codes 1 and 2 to the card as toAccountName. The category is the account
     * name plus INCOME.
     */
    private JSONObject parseCredit(MessageDetails message) {
        try {
            var prettified = normalizeText(message.getText());
            Matcher creditMatcher = creditPattern.matcher(prettified);
            if (!creditMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(creditMatcher.group(2));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();

            var accountName = withSourcePrefix(creditMatcher.group(1));
            var category = accountName + " INCOME";
            var stringDate = creditMatcher.group(5);

            putOperations(operation, (byte) 1, (byte) 2);

            Date date;
            if (stringDate == null || stringDate.isEmpty())
                date = message.getTimestamp();
            else date = dateFormat.parse(creditMatcher.group(5));

            operation.put("date", date.getTime());
            operation.put("amount", amount);
            operation.put("toAccountName", accountName);
            operation.put("currencyName", creditMatcher.group(3));
            operation.put("accountBalance", parseAmount(creditMatcher.group(6)));
            operation.put("accountCurrencyName", creditMatcher.group(7));
            operation.put("categoryName", category);
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Service fee tagged with code 0. The comment joins SMS-Bank and the period text, so a period
     * P gives SMS-Bank P.
     */
    private JSONObject parseSmsBank(MessageDetails message) {
        try {
            var prettified = normalizeText(message.getText());
            var purchaseMatcher = smsBankPattern.matcher(prettified);
            if (!purchaseMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(purchaseMatcher.group(2));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            var accountName = withSourcePrefix(purchaseMatcher.group(1));
            putOperations(operation, (byte) 0);

            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("accountName", accountName);
            operation.put("categoryName", "SMS-Bank");
            operation.put("comment", "SMS-Bank " + purchaseMatcher.group(4));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cash withdrawal tagged with code 2, from the card to an account named after it plus
     * WITHDRAW. A date the format rejects throws and yields null.
     */
    private JSONObject parseCash(MessageDetails message) {
        try {
            var prettified = normalizeText(message.getText());
            var purchaseMatcher = cashPattern.matcher(prettified);
            if (!purchaseMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(purchaseMatcher.group(2));
            if (amount == 0)
                return null;
            var accountName = withSourcePrefix(purchaseMatcher.group(1));
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 2);

            operation.put("date", dateFormat.parse(purchaseMatcher.group(4)).getTime());
            operation.put("amount", amount);
            operation.put("currencyName", purchaseMatcher.group(3));
            operation.put("accountBalance", parseAmount(purchaseMatcher.group(5)));
            operation.put("accountCurrencyName", purchaseMatcher.group(6));
            operation.put("accountName", accountName);
            operation.put("toAccountName", accountName + " WITHDRAW");
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * CRLF is replaced before LF so that each pair becomes one space: A\r\nB becomes A B.
     * Replacing LF first would leave a carriage return, which . also refuses to match. A lone
     * carriage return is left as it is.
     */
    private String normalizeText(String text) {
        return text
                .replace("\r\n", " ")
                .replace("\n", " ");
    }
}
