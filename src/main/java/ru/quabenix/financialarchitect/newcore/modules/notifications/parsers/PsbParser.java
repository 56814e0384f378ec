/*
 * Reads SMS texts in which each amount is followed immediately by a one-character currency symbol
 * and the balance follows the word Доступно. The constructor registers four handlers. Each matches
 * the raw text without normalizing it, converts the amount with parseCommaAmount, rejects zero,
 * and builds a JSONObject. The operation code is 2 for a withdrawal, 0 for a purchase or debit,
 * and 1 for a contract credit. A text that does not fully match, or any exception, yields null.
 * The patterns capture balance figures, but the handlers store only their currency symbols.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class PsbParser extends RuleProvider {

    /**
     * Groups: 1 card mask of a star and four digits, 2 amount of digits, dots and commas, 3
     * currency symbol, 4 balance, 5 its symbol; any text between the amount and the balance word
     * is skipped.
     */
    private final Pattern withdrawPattern = Pattern.compile("(\\*\\d{4})\\sВыдача\\s([\\d\\.,]+)(\\S)\\s.*Доступно\\s([\\d\\.,]+)(\\S).*");
    /**
     * Like the withdrawal pattern, but group 4 keeps the merchant text; because it is greedy it
     * extends to the last space before Доступно, and balance and symbol move to groups 5 and 6.
     */
    private final Pattern purchasePattern = Pattern.compile("(\\*\\d{4})\\sПокупка\\s([\\d\\.,]+)(\\S)\\s(.*)\\sДоступно\\s([\\d\\.,]+)(\\S).*");

    /**
     * Same layout as the purchase pattern, except the mask allows any number of digits after the
     * star.
     */
    private final Pattern debitPattern = Pattern.compile("(\\*\\d+)\\sСписание\\s([\\d\\.,]+)(\\S)\\s(.*)\\sДоступно\\s([\\d\\.,]+)(\\S).*");

    /**
     * Amount and balance here allow only digits and commas, so a dot in either makes the match
     * fail.
     */
    private final Pattern contractPattern = Pattern.compile("Контракт\\s(\\*\\d{4})\\sЗачисление\\s([\\d,]+)(\\S)\\sДоступно\\s([\\d,]+)(\\S).*");

    public PsbParser() {
        super("PSB");

        handlers.put("transfer", details -> parseWithdraw(details));
        handlers.put("expense", details -> parsePurchase(details));
        handlers.put("expense2", details -> parseDebit(details));
        handlers.put("income", details -> parseContract(details));
    }

    /**
     * Stores the merchant text as both category and comment; the date comes from the message
     * timestamp because the text carries none.
     */
    private JSONObject parsePurchase(MessageDetails details) {
        try {
            final Matcher matcher = purchasePattern.matcher(details.getText());
            if (!matcher.matches()) return null;

            final long amount = parseCommaAmount(matcher.group(2));
            if (amount == 0) return null;

            final String account = withSourcePrefix(matcher.group(1));

            final JSONObject entry = new JSONObject();
            // operation codes: 0 - expense, 1 - income, 2 - transfer
            putOperations(entry, (byte) 0);
            entry.put("date", details.getTimestamp().getTime());
            entry.put("amount", amount);
            entry.put("currencyName", matcher.group(3));
            // Group 6 is the balance's symbol, not the purchase symbol in group 3, so the account
            // currency follows the balance figure.
            entry.put("accountCurrencyName", matcher.group(6));
            entry.put("accountName", account);
            entry.put("categoryName", matcher.group(4));
            entry.put("comment", matcher.group(4));
            return entry;
        } catch (Exception e) {
            return null;
        }

    }
    
    /**
     * Same field mapping as parsePurchase; only the pattern differs, and it accepts a longer card
     * number.
     */
    private JSONObject parseDebit(MessageDetails details) {
        try {
            final Matcher matcher = debitPattern.matcher(details.getText());
            if (!matcher.matches()) return null;

            final long amount = parseCommaAmount(matcher.group(2));
            if (amount == 0) return null;

            final String account = withSourcePrefix(matcher.group(1));

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 0);
            entry.put("date", details.getTimestamp().getTime());
            entry.put("amount", amount);
            entry.put("currencyName", matcher.group(3));
            entry.put("accountCurrencyName", matcher.group(6));
            entry.put("accountName", account);
            entry.put("categoryName", matcher.group(4));
            entry.put("comment", matcher.group(4));
            return entry;
        } catch (Exception e) {
            return null;
        }

    }    

    /**
     * A credit goes into toAccountName rather than accountName, and the category is built from the
     * raw mask, so a mask of *1234 gives the category Контракт *1234.
     */
    private JSONObject parseContract(MessageDetails details) {
        try {
            final Matcher matcher = contractPattern.matcher(details.getText());
            if (!matcher.matches()) return null;

            final long amount = parseCommaAmount(matcher.group(2));
            if (amount == 0) return null;

            final String account = withSourcePrefix(matcher.group(1));
            final String category = "Контракт "+matcher.group(1);

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 1);
            entry.put("date", details.getTimestamp().getTime());
            entry.put("amount", amount);
            entry.put("currencyName", matcher.group(3));
            entry.put("accountCurrencyName", matcher.group(5));
            entry.put("toAccountName", account);
            entry.put("categoryName", category);
            entry.put("comment", category);
            return entry;
        } catch (Exception e) {
            return null;
        }
    }    


    /**
     * Books a cash withdrawal as a transfer from the card to a derived account whose name is the
     * prefixed card name plus WITHDRAW.
     */
    private JSONObject parseWithdraw(MessageDetails details) {
        try {
            final Matcher matcher = withdrawPattern.matcher(details.getText());
            if (!matcher.matches()) return null;

            final long amount = parseCommaAmount(matcher.group(2));
            if (amount == 0) return null;

            final String account = withSourcePrefix(matcher.group(1));

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 2);
            entry.put("date", details.getTimestamp().getTime());
            entry.put("amount", amount);
            entry.put("currencyName", matcher.group(3));
            entry.put("accountCurrencyName", matcher.group(5));
            entry.put("accountName", account);
            entry.put("toAccountName", account + " WITHDRAW");
            return entry;
        } catch (Exception e) {
            return null;
        }

    } 


    // Amounts may use a comma as the decimal separator.
    protected long parseCommaAmount(String source) {
        // Example: 1500,75 becomes 1500.75 before parseAmount runs, and dots already present pass
        // through unchanged.
        source = source.replace(',','.');
        return super.parseAmount(source);
    }   
}
