/*
 * Turns the text of a COALMETBANK SMS into a JSONObject that describes one operation. The
 * constructor registers five handlers in the inherited handlers map, and each handler pairs one
 * regular expression with one builder method. Every handler needs the whole text to match and
 * rejects a zero amount. Each one reads the date from the message text through the shared
 * dateFormat. On a mismatch or on any exception a handler returns null, so none of them throws.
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
 * Разбор SMS банка COALMETBANK в JSONObject.
 */
public class CoalmetBankParser extends RuleProvider {
    /**
     * Uses a two-digit year, which SimpleDateFormat places within 80 years before and 20 years
     * after the current time. Parsing uses the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    /**
     * Matches a cash withdrawal. The groups are: 1 timestamp, 2 card (four digits, any number of
     * asterisks, four digits), 3 amount, 4 currency, 5 free text up to the last " ostatok", 6
     * balance, 7 balance currency. Digits, spaces and commas may come before an optional dot part,
     * so "1 000,50" is captured whole. Exactly two spaces must follow "card".
     */
    private final Pattern withdrawPattern = Pattern.compile(
            "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\sAuth\\son\\scard\\s\\s(\\d{4}\\**\\d{4})\\svidacha\\snalichnix\\ssum\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s(.*)\\sostatok\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");

    /**
     * Matches a deposit. It has the same head as withdrawPattern but no free text, group 5 is the
     * balance, and any currency after the balance falls into the trailing ".*".
     */
    private final Pattern depositPattern = Pattern.compile(
            "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\sAuth\\son\\scard\\s\\s(\\d{4}\\**\\d{4})\\spopolnenie\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\sostatok\\s([\\d\\s\\,]+\\.*\\d*).*");

    /**
     * Matches a purchase in which "internet pokupka " is optional and one or two spaces may come
     * before the card. The amount is group 4, the place is group 6 and the balance is group 7.
     * Both parts are optional, so any text that purchasePattern matches also matches this one.
     */
    private final Pattern internetPurchasePattern = Pattern.compile(
            "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\sAuth\\son\\scard\\s\\s?(\\d{4}\\**\\d{4})\\s(internet\\spokupka\\s)?sum\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s(.*)\\sostatok\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");

    /**
     * Matches a debit from the account ("spisanie so scheta"). The groups are 3 amount, 4
     * currency, 5 balance and 6 balance currency.
     */
    private final Pattern transferWithdrawPattern = Pattern.compile(
            "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\sAuth\\son\\scard\\s\\s?(\\d{4}\\**\\d{4})\\sspisanie\\sso\\sscheta\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\sostatok\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");

    /**
     * Matches a plain purchase. It needs exactly two spaces before the card and has no optional
     * prefix, so its groups sit one lower than in internetPurchasePattern: amount 3, place 5,
     * balance 6.
     */
    private final Pattern purchasePattern = Pattern.compile(
            "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\sAuth\\son\\scard\\s\\s(\\d{4}\\**\\d{4})\\ssum\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s(.*)\\sostatok\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");

    public CoalmetBankParser() {
        super("COALMETBANK");
        handlers.put("withdraw", message -> parseWithdraw(message));
        handlers.put("incomeTransfer", message -> parseIncomeTransfer(message));
        handlers.put("expenseTransfer", message -> parseExpenseTransfer(message));
        handlers.put("expenseTransfer2", message -> parseExpenseTransfer2(message));
        handlers.put("expense", message -> parseExpense(message));
    }

    /**
     * Builds a result with operation code 0 and uses the place text as both category and comment.
     * For example, "... sum 250,00 RUB SHOP 1 ostatok 900,00 RUB" gives the category "SHOP 1", and
     * the balance text "900,00" goes through parseAmount.
     */
    private JSONObject parseExpense(MessageDetails message) {
        try {
            Matcher matcher = purchasePattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(3));
            // A zero amount rejects the message with null, the same result as a mismatch.
            if (amount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // If SimpleDateFormat cannot parse the date string it throws ParseException, and the
            // catch below turns that into null.
            result.put("date", dateFormat.parse(matcher.group(1)).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(4));
            result.put("accountBalance", parseAmount(matcher.group(6)));
            result.put("accountCurrencyName", matcher.group(7));
            result.put("accountName", accountName);
            result.put("categoryName", matcher.group(5));
            result.put("comment", matcher.group(5));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads internetPurchasePattern and records codes 0 and 2. The destination account is the card
     * name, a space, and then the place text.
     */
    private JSONObject parseExpenseTransfer(MessageDetails message) {
        try {
            Matcher matcher = internetPurchasePattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(4));
            if (amount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0, (byte) 2);
            result.put("date", dateFormat.parse(matcher.group(1)).getTime());
            result.put("amount", amount);
            result.put("accountBalance", parseAmount(matcher.group(7)));
            result.put("accountName", accountName);
            result.put("toAccountName", accountName + " " + matcher.group(6));
            result.put("categoryName", matcher.group(6));
            result.put("comment", matcher.group(6));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles an account debit with codes 0 and 2. The currencies come from groups 4 and 6, and no
     * destination account is set.
     */
    private JSONObject parseExpenseTransfer2(MessageDetails message) {
        try {
            Matcher matcher = transferWithdrawPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0, (byte) 2);
            result.put("date", dateFormat.parse(matcher.group(1)).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(4));
            result.put("accountBalance", parseAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("accountName", accountName);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a deposit with codes 1 and 2. The card name is written only as toAccountName.
     */
    private JSONObject parseIncomeTransfer(MessageDetails message) {
        try {
            Matcher matcher = depositPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            result.put("date", dateFormat.parse(matcher.group(1)).getTime());
            result.put("amount", amount);
            result.put("accountBalance", parseAmount(matcher.group(5)));
            result.put("toAccountName", accountName);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a cash withdrawal with codes 0 and 2. The destination is the card name with "
     * WITHDRAW" appended, and the free text after the currency becomes the comment.
     */
    private JSONObject parseWithdraw(MessageDetails message) {
        try {
            Matcher matcher = withdrawPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0, (byte) 2);
            result.put("date", dateFormat.parse(matcher.group(1)).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(4));
            result.put("accountBalance", parseAmount(matcher.group(6)));
            result.put("accountCurrencyName", matcher.group(7));
            result.put("accountName", accountName);
            result.put("toAccountName", accountName + " WITHDRAW");
            result.put("comment", matcher.group(5));
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
