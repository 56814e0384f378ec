/*
 * Parses five SMP Bank notification layouts into JSON records, with one handler per layout
 * registered in the constructor. Every handler takes the date from the message timestamp and reads
 * only ruble amounts written directly before "руб.", so none stores a currency or a balance.
 * Purchases pass one code to putOperations, debits and top-ups pass two, and cash withdrawal
 * passes a single different code and sets a pair of accounts. Each handler returns null when the
 * text does not match, the amount is zero or anything throws.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class SmpBankParser extends RuleProvider {

    /**
     * Example "*1234 Оплата 500.00руб. SHOP. Баланс: 900руб" gives card "*1234", the verb, amount
     * "500.00" and "SHOP". The greedy description runs up to the last ". Баланс:", and the amount
     * may contain no spaces.
     */
    private final Pattern purchasePattern = Pattern.compile("(\\*\\d{4}) (Покупка|Оплата) (\\d+\\.*\\d*)руб\\. (.*)\\. Баланс:.*");
    private final Pattern debitPattern = Pattern.compile("(\\*\\d{4}) Списание (\\d+\\.*\\d*)руб\\. Баланс:.*");
    /**
     * This layout has no card group, so parseAccountDebit stores neither accountName nor any other
     * account.
     */
    private final Pattern accountDebitPattern = Pattern.compile("Списание\\sсо\\sсчета\\s(\\d+\\.*\\d*)руб\\.\\sБаланс:\\s\\d+\\.*\\d*руб.*");

    /**
     * The leading hh:mm:ss time must be present for a match but is not captured, so the date still
     * comes from the message timestamp.
     */
    private final Pattern topUpPattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2} (\\*\\d{4}) Пополнение (\\d+\\.*\\d*)руб\\. Баланс:.*");
    private final Pattern withdrawPattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2} (\\*\\d{4}) Снятие (\\d+\\.*\\d*)руб\\. Баланс:.*");

    public SmpBankParser() {
        super("SMPBANK");
        handlers.put("expense", details -> parsePurchase(details));
        handlers.put("expenseTransfer", details -> parseDebit(details));
        handlers.put("expenseTransfer2", details -> parseAccountDebit(details));
        handlers.put("incomeTransfer", details -> parseTopUp(details));
        handlers.put("withdraw", details -> parseWithdraw(details));
    }

    private JSONObject parsePurchase(MessageDetails details) {
        try {
            Matcher matcher = purchasePattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            // The amount is group 3 because group 2 holds the Покупка or Оплата word; both verbs
            // are recorded the same way.
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            json.put("accountName", withSourcePrefix(matcher.group(1)));
            json.put("categoryName", matcher.group(4));
            json.put("comment", matcher.group(4));
            return json;
        } catch (Exception e) { }
        return null;
    }

    private JSONObject parseDebit(MessageDetails details) {
        try {
            Matcher matcher = debitPattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            // Uses the same codes as parseAccountDebit. The two differ only in that this one knows
            // the card and stores it as accountName.
            RuleProvider.putOperations(json, (byte) 0, (byte) 2);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            json.put("accountName", withSourcePrefix(matcher.group(1)));
            return json;
        } catch (Exception e) { }
        return null;
    }

    private JSONObject parseAccountDebit(MessageDetails details) {
        try {
            Matcher matcher = accountDebitPattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0, (byte) 2);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            return json;
        } catch (Exception e) { }
        return null;
    }

    private JSONObject parseTopUp(MessageDetails details) {
        try {
            Matcher matcher = topUpPattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 1, (byte) 2);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            json.put("toAccountName", withSourcePrefix(matcher.group(1)));
            return json;
        } catch (Exception e) { }
        return null;
    }

    private JSONObject parseWithdraw(MessageDetails details) {
        try {
            Matcher matcher = withdrawPattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            // The prefixed card name is computed once and used twice, so the destination is always
            // the source name plus " WITHDRAW". For example, card group "*1234" becomes a move
            // from the prefixed "*1234" account to that same name followed by " WITHDRAW".
            String accountName = withSourcePrefix(matcher.group(1));
            RuleProvider.putOperations(json, (byte) 2);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            json.put("accountName", accountName);
            json.put("toAccountName", accountName + " WITHDRAW");
            return json;
        } catch (Exception e) { }
        return null;
    }

}
