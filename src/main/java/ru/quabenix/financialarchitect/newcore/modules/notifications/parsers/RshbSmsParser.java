/*
 * Converts bank SMS notices, in Latin transliteration and in Cyrillic, into JSON transaction
 * records. Seven handlers, one per message shape, are registered under keys in the inherited
 * handlers map. Each handler matches its whole pattern and parses the amount with commas folded to
 * spaces. It returns null when the match fails, the amount is zero or any step throws. Full
 * notices carry only day and month, so their timestamp is rebuilt with a year from
 * DateUtils.yearOf; the two short forms use the message's own timestamp.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;

public class RshbSmsParser extends RuleProvider {

    /**
     * Parses strings the handlers build as day/month, a slash, the year, a space and a time with
     * seconds, so the captured dd/MM and HH:mm:ss groups must keep that exact shape.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Groups: 1 day/month, 2 time, 3 amount, 4 currency, 5 card mask, 6 upper-case merchant text;
     * anything after the first character outside that class is swallowed by the trailing wildcard.
     */
    private final Pattern purchasePattern = Pattern.compile("RSHB (\\d{2}\\/\\d{2}) (\\d{2}:\\d{2}:\\d{2}) pokupka ([\\d\\s\\,]+\\.*\\d*) (\\w{3}) odobr\\. karta (\\*\\d{4}) ([A-Z0-9|\\s|\\.]*).*");
    /**
     * Cyrillic form that also reports an available sum in group 5; that value is matched but not
     * stored, and card and merchant move to groups 6 and 7.
     */
    private final Pattern purchaseAvailablePattern = Pattern.compile("РСХБ (\\d{2}\\/\\d{2}) (\\d{2}:\\d{2}:\\d{2}) покупка ([\\d\\s\\,]+\\.*\\d*) (\\w{3}) одобр\\. Доступно ([\\d\\s\\,]+\\.*\\d*) карта (\\*\\d{4}) ([A-Z0-9|\\s|\\.]*).*");
    /**
     * Group 1 is a word ending in four digits used as the account, 2 a bare time the handler
     * ignores, 3 the amount, 4 one character right after it, 5 the merchant text.
     */
    private final Pattern purchaseShortPattern = Pattern.compile("(\\w+\\d{4}) (\\d{2}:\\d{2}) pokupka ([\\d\\s\\,]+\\.*\\d*)(\\w) ([A-Z0-9|\\s|\\.]*).*");
    /**
     * Groups: 1 day/month, 2 time, 3 account mask, 4 credited amount, 5 currency, 6 available
     * balance.
     */
    private final Pattern cashbackPattern = Pattern.compile("РСХБ (\\d{2}\\/\\d{2}) (\\d{2}:\\d{2}:\\d{2}) CashBack по счету (\\*\\d{4}) зачислен, сумма ([\\d\\s\\,]+\\.*\\d*) (\\w{3}) [Дд]оступно ([\\d\\s\\,]+\\.*\\d*).*");
    /**
     * The account word may start with Latin C or either case of the Cyrillic look-alike letter;
     * groups follow the cashback layout, with amount in 4 and balance in 6.
     */
    private final Pattern refillPattern = Pattern.compile("РСХБ (\\d{2}\\/\\d{2}) (\\d{2}:\\d{2}:\\d{2}) [C\u0421\u0441]чет (\\*\\d{4}) [Пп]ополнение ([\\d\\s\\,]+\\.*\\d*) (\\w{3}) [Дд]оступно ([\\d\\s\\,]+\\.*\\d*).*");
    /**
     * Groups: 1 time (unused), 2 account mask, 3 amount, 4 any text up to the period before the
     * balance word, 5 balance.
     */
    private final Pattern refillShortPattern = Pattern.compile("(\\d{2}:\\d{2})\\sсчет\\s(\\*\\d{4})\\sпополнение\\s([\\d\\s\\,]+\\.*\\d*)(.+)\\.\\sбаланс\\s([\\d\\s\\,]+\\.*\\d*).*");
    /**
     * Groups: 1 day/month, 2 time, 3 amount, 4 currency, 5 card mask, 6 upper-case text after it
     * that becomes part of the source account name.
     */
    private final Pattern transferPattern = Pattern.compile("RSHB (\\d{2}\\/\\d{2}) (\\d{2}:\\d{2}:\\d{2}) perevod sredstv \\(debit\\) odobr\\. ([\\d\\s\\,]+\\.*\\d*) (\\w{3}) s karty (\\*\\d{4}) ([A-Z0-9|\\s]*).*");

    public RshbSmsParser() {
        super("RSHB");
        handlers.put("refill", this::parseRefill);
        handlers.put("refill2", this::parseRefillShort);
        handlers.put("incomeTransfer", this::parseTransfer);
        handlers.put("cashback", this::parseCashback);
        handlers.put("expense", this::parsePurchase);
        handlers.put("expense2", this::parsePurchaseAvailable);
        handlers.put("expense3", this::parsePurchaseShort);
    }

    private JSONObject parseCashback(MessageDetails message) {
        try {
            Matcher m = cashbackPattern.matcher(message.getText());
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(4));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                putOperations(json, (byte) 1);
                // The message carries no year: the current one, or the one before for a later month
                String date = m.group(1) + "/" + DateUtils.yearOf(m.group(1)) + " " + m.group(2);
                final String toName = withSourcePrefix(m.group(3));
                // Because the year is filled in at parsing, a message received in one year but
                // parsed in the next gets the earlier year only when its month is later.
                json.put("date", dateFormat.parse(date).getTime());
                json.put("amount", amount);
                json.put("accountBalance", parseAmount(m.group(6)));
                json.put("toAccountName", toName);
                // The category is the account name plus a fixed suffix, giving each account its
                // own cashback category.
                json.put("categoryName", toName + " CASHBACK");
                json.put("comment", "CashBack");
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private JSONObject parsePurchase(MessageDetails message) {
        try {
            Matcher m = purchasePattern.matcher(message.getText());
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(3));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                String category = m.group(6);
                putOperations(json, (byte) 0);
                // With group 1 as dd/MM and group 2 as HH:mm:ss this yields dd/MM/year HH:mm:ss,
                // the layout dateFormat expects; a mismatch throws and the handler returns null.
                String date = m.group(1) + "/" + DateUtils.yearOf(m.group(1)) + " " + m.group(2);
                final String fromName = withSourcePrefix(m.group(5));
                json.put("date", dateFormat.parse(date).getTime());
                json.put("amount", amount);
                json.put("accountName", fromName);
                json.put("categoryName", category);
                json.put("comment", category);
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private JSONObject parsePurchaseAvailable(MessageDetails message) {
        try {
            Matcher m = purchaseAvailablePattern.matcher(message.getText());
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(3));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                String category = m.group(7);
                putOperations(json, (byte) 0);
                String date = m.group(1) + "/" + DateUtils.yearOf(m.group(1)) + " " + m.group(2);
                final String fromName = withSourcePrefix(m.group(6));
                json.put("date", dateFormat.parse(date).getTime());
                json.put("amount", amount);
                json.put("accountName", fromName);
                json.put("categoryName", category);
                json.put("comment", category);
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private JSONObject parsePurchaseShort(MessageDetails message) {
        try {
            Matcher m = purchaseShortPattern.matcher(message.getText());
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(3));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                String category = m.group(5);
                putOperations(json, (byte) 0);
                final String fromName = withSourcePrefix(m.group(1));
                // The text holds only a clock time, so the date comes from the received message
                // instead of dateFormat.
                json.put("date", message.getTimestamp().getTime());
                json.put("amount", amount);
                json.put("accountName", fromName);
                json.put("categoryName", category);
                json.put("comment", category);
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private JSONObject parseTransfer(MessageDetails message) {
        try {
            Matcher m = transferPattern.matcher(message.getText());
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(3));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                String accountName = m.group(6);
                putOperations(json, (byte) 1, (byte) 2);
                String date = m.group(1) + "/" + DateUtils.yearOf(m.group(1)) + " " + m.group(2);
                final String toName = withSourcePrefix(m.group(5));
                json.put("date", dateFormat.parse(date).getTime());
                json.put("amount", amount);
                // The card is the target; source account and category are both the card name, a
                // space and the group 6 text.
                json.put("accountName", toName + " " + accountName);
                json.put("toAccountName", toName);
                json.put("categoryName", toName + " " + accountName);
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private JSONObject parseRefill(MessageDetails message) {
        try {
            Matcher m = refillPattern.matcher(message.getText());
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(4));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                putOperations(json, (byte) 1, (byte) 2);
                String date = m.group(1) + "/" + DateUtils.yearOf(m.group(1)) + " " + m.group(2);
                final String toName = withSourcePrefix(m.group(3));
                json.put("date", dateFormat.parse(date).getTime());
                json.put("amount", amount);
                json.put("accountBalance", parseAmount(m.group(6)));
                // Source account and category are the account name with a REFILL suffix, while the
                // account itself is the target.
                json.put("accountName", toName + " REFILL");
                json.put("toAccountName", toName);
                json.put("categoryName", toName + " REFILL");
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private JSONObject parseRefillShort(MessageDetails message) {
        try {
            Matcher m = refillShortPattern.matcher(message.getText());
            if (!m.matches())
                return null;

            long amount = parseAmount(m.group(3));
            if (amount != 0) {
                JSONObject json = new JSONObject();
                putOperations(json, (byte) 1, (byte) 2);
                final String toName = withSourcePrefix(m.group(2));
                // As in the short purchase form, the text gives no date, so the message's own
                // timestamp is used.
                json.put("date", message.getTimestamp().getTime());
                json.put("amount", amount);
                json.put("accountBalance", parseAmount(m.group(5)));
                json.put("accountName", toName + " REFILL");
                json.put("toAccountName", toName);
                json.put("categoryName", toName + " REFILL");
                return json;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    // Commas in amounts are treated like spaces before parsing
    @Override
    protected long parseAmount(String g) {
        // Each caller passes a group its pattern requires, so g is non-null after a match; for
        // example 1,250.00 reaches the inherited parser as 1 250.00.
        return super.parseAmount(g.replace(',', ' '));
    }

}
