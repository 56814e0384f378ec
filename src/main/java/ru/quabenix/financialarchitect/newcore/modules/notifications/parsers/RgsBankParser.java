/*
 * Turns one bank's SMS texts into JSON operation records for five message kinds: card purchases,
 * account top-ups, cashback credits, and incoming and outgoing card transfers. The constructor
 * passes "RGSBANK" to RuleProvider and registers one handler per kind in the inherited handlers
 * map. Each handler matches the whole text against its own precompiled pattern. It then converts
 * the captured amount, date and card mask and fills a JSONObject through the inherited
 * putOperations, parseAmount and withSourcePrefix helpers. A handler returns null when the text
 * does not match, when the amount converts to zero, or when any step throws, so null is its only
 * failure signal.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.common.functional.Mapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class RgsBankParser extends RuleProvider {
    /**
     * Used by the four handlers whose texts carry their own timestamp; the "dd.MM.yy HH:mm" format
     * takes a two-digit year, matching the date groups in the patterns. Cashback texts have no
     * date and do not use it.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat =
            new SimpleDateFormat("dd.MM.yy HH:mm");
    // Поддержка банка РГС
    private final Pattern expensePattern =
            Pattern.compile("Pokupka( v internet-magazine)?: ([^,]*).*," +
                    "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}),karta (" +
                    "\\d{4}\\*\\*\\*\\d{4})\\. summa:(\\d+\\.*\\d*) (\\w{3})" +
                    ", balance:(\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Groups: 1 is the card mask such as "*1234", 2 is the amount, which may use a comma as the
     * decimal mark, 3 is one non-space token, and 4 is the program text. Greedy (.*) stretches
     * group 4 to the last ". " in the text.
     */
    private final Pattern cashbackPattern =
            Pattern.compile("На Вашу карту (\\*\\d{4}) зачислено (\\d+,*\\d*) (\\S*) по Программе CashBack (.*)\\. .*");
    /**
     * Groups: 1 is the date, 2 is the card mask such as "1234***5678", 3 is the amount, 4 is a
     * three-character currency, 5 is the balance and 6 is the balance currency. A comma and a
     * space come before "balance:".
     */
    private final Pattern refillPattern =
            Pattern.compile("Popolnenie scheta: " +
                    "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}),karta (" +
                    "\\d{4}\\*\\*\\*\\d{4})\\. summa:(\\d+\\.*\\d*) (\\w{3}" +
                    "), balance:(\\d+\\.*\\d*) (\\w{3}).*");
    /**
     * Uses the same six groups in the same order as the refill pattern, but any whitespace
     * separates the words. Two whitespace characters with no comma must come before "balance:".
     */
    private final Pattern transferIncomePattern =
            Pattern.compile("Perevod\\sna\\skartu:\\s" +
                    "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}),karta\\s(" +
                    "\\d{4}\\*\\*\\*\\d{4})\\.\\ssumma:" +
                    "(\\d+\\.*\\d*) (\\w{3})\\s\\sbalance:\\s" +
                    "(\\d+\\.*\\d*)\\s(\\w{3}).*"
            );
    /**
     * Differs from transferIncomePattern only in its leading phrase, so both transfer handlers
     * read identical group indexes.
     */
    private final Pattern transferExpensePattern =
            Pattern.compile("Perevod\\ss\\skarti:\\s" +
                    "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}),karta\\s(" +
                    "\\d{4}\\*\\*\\*\\d{4})\\.\\ssumma:" +
                    "(\\d+\\.*\\d*)\\s(\\w{3})\\s\\sbalance:\\s" +
                    "(\\d+\\.*\\d*)\\s(\\w{3}).*"
            );

    /**
     * Each key names a message kind. The cast gives each private method reference the
     * Mapper<MessageDetails, JSONObject> target type.
     */
    public RgsBankParser() {
        super("RGSBANK");
        handlers.put("expense", (Mapper<MessageDetails, JSONObject>) this::parseExpense);
        handlers.put("refill", (Mapper<MessageDetails, JSONObject>) this::parseRefill);
        handlers.put("cashback", (Mapper<MessageDetails, JSONObject>) this::parseCashback);
        handlers.put("transferIncome", (Mapper<MessageDetails, JSONObject>) this::parseTransferIncome);
        handlers.put("transferExpense", (Mapper<MessageDetails, JSONObject>) this::parseTransferExpense);
    }

    // Amounts may use a comma as the decimal separator
    private long parseAmount8(String amount) {
        // "12,50" becomes "12.50" before parsing. A string without a comma passes through
        // unchanged, so the dot-only amounts of the refill and transfer texts are not affected.
        return parseAmount(amount.replace(',', '.'));
    }

    /**
     * The text holds no date, so the record takes its date from the message timestamp. The card
     * mask becomes the destination account, the category is the fixed "CashBack", and the comment
     * appends the program text. Group 3 is not stored.
     */
    private JSONObject parseCashback(MessageDetails info) {
        JSONObject result = null;
        try {
            Matcher matcher = cashbackPattern.matcher(info.getText());
            if (matcher.matches()) {
                // parseAmount8 is needed because this pattern allows a comma decimal mark.
                long amount = parseAmount8(matcher.group(2));
                // A zero amount yields null here, as it does in every handler.
                if (amount != 0) {
                    JSONObject object = new JSONObject();
                    putOperations(object, (byte) 1);
                    object.put("date", info.getTimestamp().getTime());
                    object.put("amount", amount);
                    object.put("toAccountName", withSourcePrefix(matcher.group(1)));
                    object.put("categoryName", "CashBack");
                    object.put("comment", "CashBack " + matcher.group(4));
                    result = object;
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Groups: 1 is the optional internet-store marker, 2 is the merchant up to its first comma, 3
     * is the date, 4 is the card mask, 5 is the amount, 6 is the currency, 7 is the balance and 8
     * is the balance currency. The ".*," after the merchant skips anything up to the comma before
     * the date. The merchant serves as both category and comment.
     */
    private JSONObject parseExpense(MessageDetails info) {
        JSONObject result = null;
        try {
            Matcher matcher = expensePattern.matcher(info.getText());
            if (matcher.matches()) {
                // Uses parseAmount directly, since this pattern admits only a dot as the decimal
                // mark.
                long amount = parseAmount(matcher.group(5));
                if (amount != 0) {
                    JSONObject object = new JSONObject();
                    putOperations(object, (byte) 0);
                    object.put("date", dateFormat.parse(matcher.group(3)).getTime());
                    object.put("amount", amount);
                    object.put("currencyName", matcher.group(6));
                    object.put("accountBalance", parseAmount(matcher.group(7)));
                    object.put("accountName", withSourcePrefix(matcher.group(4)));
                    object.put("accountCurrencyName", matcher.group(8));
                    object.put("categoryName", matcher.group(2));
                    object.put("comment", matcher.group(2));
                    result = object;
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * One card-derived name fills both sides. For card "1234***5678" the source is
     * withSourcePrefix("1234***5678") plus " REFILL" and the destination is the same name without
     * the suffix.
     */
    private JSONObject parseRefill(MessageDetails info) {
        JSONObject result = null;
        try {
            Matcher matcher = refillPattern.matcher(info.getText());
            if (matcher.matches()) {
                long amount = parseAmount8(matcher.group(3));
                if (amount != 0) {
                    JSONObject object = new JSONObject();
                    String accountName = withSourcePrefix(matcher.group(2));
                    putOperations(object, (byte) 2);
                    object.put("date", dateFormat.parse(matcher.group(1)).getTime());
                    object.put("amount", amount);
                    object.put("currencyName", matcher.group(4));
                    object.put("accountBalance", parseAmount(matcher.group(5)));
                    object.put("accountName", accountName + " REFILL");
                    object.put("toAccountName", accountName);
                    object.put("accountCurrencyName", matcher.group(6));
                    result = object;
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Uses operation codes 2 and 1 and records the card account only as the source, "accountName".
     */
    private JSONObject parseTransferExpense(MessageDetails info) {
        JSONObject result = null;
        try {
            Matcher matcher = transferExpensePattern.matcher(info.getText());
            if (matcher.matches()) {
                long amount = parseAmount8(matcher.group(3));
                if (amount != 0) {
                    JSONObject object = new JSONObject();
                    String accountName = withSourcePrefix(matcher.group(2));
                    putOperations(object, (byte) 2, (byte) 1);
                    object.put("date", dateFormat.parse(matcher.group(1)).getTime());
                    object.put("amount", amount);
                    object.put("currencyName", matcher.group(4));
                    object.put("accountBalance", parseAmount(matcher.group(5)));
                    object.put("accountName", accountName);
                    object.put("accountCurrencyName", matcher.group(6));
                    result = object;
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Mirrors parseTransferExpense but uses operation codes 2 and 0. It stores the card account
     * only as the destination, "toAccountName".
     */
    private JSONObject parseTransferIncome(MessageDetails info) {
        JSONObject result = null;
        try {
            Matcher matcher = transferIncomePattern.matcher(info.getText());
            if (matcher.matches()) {
                long amount = parseAmount8(matcher.group(3));
                if (amount != 0) {
                    JSONObject object = new JSONObject();
                    String accountName = withSourcePrefix(matcher.group(2));
                    putOperations(object, (byte) 2, (byte) 0);
                    object.put("date", dateFormat.parse(matcher.group(1)).getTime());
                    object.put("amount", amount);
                    object.put("currencyName", matcher.group(4));
                    object.put("accountBalance", parseAmount(matcher.group(5)));
                    object.put("toAccountName", accountName);
                    object.put("accountCurrencyName", matcher.group(6));
                    result = object;
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }
}
