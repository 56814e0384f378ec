/*
 * Parses transliterated card SMS texts whose fields are separated by two whitespace characters.
 * Each of the five handlers registered in the constructor first runs normalize, which turns every
 * line break into two spaces so multi-line texts fit the \s\s separators. It then fully matches
 * one pattern, parses the in-text date with the shared dateFormat, and fills a JSONObject. The
 * three handlers whose patterns carry KOMISSIYA add the commission to the amount. A non-matching
 * text, a zero amount or any thrown exception yields null.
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

public class PscBankParser extends RuleProvider {

    /**
     * Reads group 2 of every pattern below; a text date that does not parse throws, and the
     * handler then returns null through its catch.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    /**
     * Groups: 1 card mask, 2 date and time, 3 credited amount of digits, spaces and commas with an
     * optional dot fraction, 4 three-letter currency, 5 balance, 6 its currency. Every gap is
     * exactly two whitespace characters, except the single ones before each currency and after
     * DOSTUPNO:.
     */
    private final Pattern incomeTransferPattern = Pattern.compile("(\\*\\d{4})\\s\\s(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\s\\sZACHISLENIE\\s\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s\\sDOSTUPNO:\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Adds a KOMISSIYA amount and its currency as groups 5 and 6 and free text as group 7, which
     * is greedy up to the last double gap before DOSTUPNO; balance and currency shift to groups 8
     * and 9.
     */
    private final Pattern expenseTransferPattern = Pattern.compile("(\\*\\d{4})\\s\\s(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\s\\sSPISANIE\\s\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s\\sKOMISSIYA\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s\\s(.*)\\s\\sDOSTUPNO:\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * The SPISANIE form without a commission: DOSTUPNO must follow the currency directly, so a
     * text carrying KOMISSIYA fits the pattern above and not this one.
     */
    private final Pattern expensePattern = Pattern.compile("(\\*\\d{4})\\s\\s(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\s\\sSPISANIE\\s\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s\\sDOSTUPNO:\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Same group layout as the transfer-out pattern, with POKUPKA as the keyword and group 7
     * holding the merchant.
     */
    private final Pattern purchasePattern = Pattern.compile("(\\*\\d{4})\\s\\s(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\s\\sPOKUPKA\\s\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s\\sKOMISSIYA\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s\\s(.*)\\s\\sDOSTUPNO:\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Same layout again with NALICHNYE as the keyword; group 7 holds the text stored as the
     * comment.
     */
    private final Pattern cashPattern = Pattern.compile("(\\*\\d{4})\\s\\s(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\s\\sNALICHNYE\\s\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s\\sKOMISSIYA\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\s\\s(.*)\\s\\sDOSTUPNO:\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}).*");

    public PscBankParser() {
        super("PSCBANK");
        handlers.put("incomeTransfer", details -> parseIncomeTransfer(details));
        handlers.put("expenseTransfer", details -> parseExpenseTransfer(details));
        handlers.put("expenseTransfer2", details -> parseExpense(details));
        handlers.put("expense", details -> parsePurchase(details));
        handlers.put("withdraw", details -> parseWithdraw(details));
    }

    private JSONObject parsePurchase(MessageDetails details) {
        try {

            final String message = normalize(details.getText());

            final Matcher matcher = purchasePattern.matcher(message);
            if (!matcher.matches()) return null;

            // The recorded expense is price plus commission, each parsed on its own; for example,
            // amount 500 and commission 5 store parseAmount of 500 added to parseAmount of 5.
            final long amount = parseAmount(matcher.group(3)) + parseAmount(matcher.group(5));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            // operation codes: 0 - expense, 1 - income, 2 - transfer
            putOperations(entry, (byte) 0);
            entry.put("date", dateFormat.parse(matcher.group(2)).getTime());
            entry.put("amount", amount);
            entry.put("accountName", withSourcePrefix(matcher.group(1)));
            // Group 7 becomes the category only; unlike the cash handler, this entry gets no
            // comment.
            entry.put("categoryName", matcher.group(7));
            entry.put("currencyName", matcher.group(4));
            entry.put("accountBalance", parseAmount(matcher.group(8)));
            entry.put("accountCurrencyName", matcher.group(9));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }    

    
    

    /**
     * Books the entry as both expense and transfer, codes 0 and 2, and names the receiving side by
     * appending the group 7 text to the card account.
     */
    private JSONObject parseExpenseTransfer(MessageDetails details) {
        try {

            final String message = normalize(details.getText());

            final Matcher matcher = expenseTransferPattern.matcher(message);
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(3)) + parseAmount(matcher.group(5));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 0, (byte) 2);

            final String account = withSourcePrefix(matcher.group(1));
            final String subject = matcher.group(7);

            entry.put("date", dateFormat.parse(matcher.group(2)).getTime());
            entry.put("amount", amount);
            entry.put("accountName", account);
            // account is a String, so adding the char ' ' concatenates a space rather than doing
            // arithmetic.
            entry.put("toAccountName", account +' '+ subject);
            entry.put("categoryName", account +' '+ subject);
            entry.put("currencyName", matcher.group(4));
            entry.put("accountBalance", parseAmount(matcher.group(8)));
            entry.put("accountCurrencyName", matcher.group(9));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }    


    /**
     * Registered under expenseTransfer2. Stores codes 0 and 2 for the plain SPISANIE form with no
     * commission, so the amount is group 3 alone and no receiving account is set.
     */
    private JSONObject parseExpense(MessageDetails details) {
        try {

            final String message = normalize(details.getText());

            final Matcher matcher = expensePattern.matcher(message);
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 0, (byte) 2);

            final String account = withSourcePrefix(matcher.group(1));

            entry.put("date", dateFormat.parse(matcher.group(2)).getTime());
            entry.put("amount", amount);
            entry.put("accountName", account);
            entry.put("currencyName", matcher.group(4));
            entry.put("accountBalance", parseAmount(matcher.group(5)));
            entry.put("accountCurrencyName", matcher.group(6));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }    


    /**
     * The card goes into toAccountName because money arrives on it, and the entry gets codes 1 and
     * 2.
     */
    private JSONObject parseIncomeTransfer(MessageDetails details) {
        try {

            final String message = normalize(details.getText());

            final Matcher matcher = incomeTransferPattern.matcher(message);
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 1, (byte) 2);
            entry.put("date", dateFormat.parse(matcher.group(2)).getTime());
            entry.put("amount", amount);
            entry.put("toAccountName", withSourcePrefix(matcher.group(1)));
            entry.put("currencyName", matcher.group(4));
            entry.put("accountBalance", parseAmount(matcher.group(5)));
            entry.put("accountCurrencyName", matcher.group(6));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }    

    /**
     * Books cash as a transfer, code 2, from the card to an account named after it with WITHDRAW
     * appended; the commission is included in the amount.
     */
    private JSONObject parseWithdraw(MessageDetails details) {
        try {

            final String message = normalize(details.getText());

            final Matcher matcher = cashPattern.matcher(message);
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(3)) + parseAmount(matcher.group(5));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 2);

            final String account = withSourcePrefix(matcher.group(1));

            entry.put("date", dateFormat.parse(matcher.group(2)).getTime());
            entry.put("amount", amount);
            entry.put("accountName", account);
            entry.put("toAccountName", account+" WITHDRAW");
            entry.put("currencyName", matcher.group(4));
            entry.put("accountBalance", parseAmount(matcher.group(8)));
            entry.put("accountCurrencyName", matcher.group(9));
            entry.put("comment", matcher.group(7));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }    


    
    /**
     * Two spaces per break fit the patterns' \s\s separators. CRLF is replaced first so it yields
     * exactly two spaces; otherwise a leftover \r plus two spaces would make three whitespace
     * characters and break those separators.
     */
    private String normalize(String data) {
        return data.replace("\r\n", "  ").replace("\n", "  ");
    }

}
