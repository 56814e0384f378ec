/*
 * Turns incoming SMS text into JSON entries. The constructor registers four handlers in the
 * inherited handlers map, and each takes a MessageDetails and returns a JSONObject or null. Every
 * handler follows the same path. It flattens line breaks with normalize, then runs one precompiled
 * pattern through matches(), so the whole text must fit. It parses the amount with the inherited
 * parseAmount, rejects zero, and fills entry fields from numbered groups. Any exception, including
 * a date that fails to parse, is caught and becomes null, so callers get null for both a
 * non-matching and a broken message.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class PochtaBankParser extends RuleProvider {

    /**
     * Used only by the two card-purchase handlers, whose texts carry their own date and time; the
     * other two handlers take the date from the message timestamp instead.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    /**
     * Groups: 1 card mask, one digit or star then a star and four digits; 2 date and time; 3
     * optional purchase word; 4 amount of digits and spaces with an optional dot fraction; 5
     * three-character currency; 6 merchant of Latin letters, digits, spaces, dots and hyphens; 7
     * optional balance word; 8 optional balance; 9 optional balance currency. Java's \w matches
     * only ASCII word characters by default, so group 5 must be a Latin code.
     */
    private final Pattern cardPurchasePattern = Pattern.compile("Карта\\s([\\d*]\\*\\d{4})\\s+(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2})\\s+(Покупка\\s)?([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s+([a-zA-Z\\s\\-\\.0-9]*)\\s+(Доступно )?([\\d\\s]+\\.*\\d*)? ?(\\w{3})?.*");
    /**
     * Same group numbering as the pattern above, but groups 5 and 9 are the literal letter р
     * written straight after the number with no space, so both card handlers can read the same
     * group numbers.
     */
    private final Pattern cardPurchaseAltPattern = Pattern.compile("Карта\\s([\\d*]\\*\\d{4})\\s+(\\d{2}\\.\\d{2}\\.\\d{2}\\s\\d{2}:\\d{2})\\s+(Покупка\\s)?([\\d\\s]+\\.*\\d*)(р)\\s+([a-zA-Z\\s\\-\\.0-9]*)\\s+(Доступно )?([\\d\\s]+\\.*\\d*)? ?(р)?.*");

    /**
     * Groups: 1 account code of two word characters and four digits, 2 time only, 3 amount, 4
     * currency joined directly to it, 5 description, which is greedy and so runs up to the last
     * Balans word, 6 balance, 7 its currency.
     */
    private final Pattern oplataPattern = Pattern.compile("(\\w{2}\\d{4})\\s+(\\d{2}:\\d{2})\\s+Oplata\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s+(.*)\\s+Balans\\s([\\d\\s]+\\.*\\d*)(\\w{3}).*");

    /**
     * Groups: 1 card mask, 2 amount with no spaces and an optional dot fraction, 3 text up to the
     * next dot; the text needs a dot right after the mask and another after group 3.
     */
    private final Pattern topUpPattern = Pattern.compile("([\\d*]\\*\\d{4})\\. Пополнение на (\\d+\\.?\\d*) ([^\\.]*)\\..*");

    /**
     * Passes the source tag to RuleProvider, then binds each key of the inherited handlers map to
     * one parse method.
     */
    public PochtaBankParser() {
        super("POCHTABANK");

        handlers.put("expense", details -> parseCardPurchase(details));
        handlers.put("expense2", details -> parseCardPurchaseAlt(details));
        handlers.put("expense3", details -> parseOplata(details));
        handlers.put("inocme", details -> parseTopUp(details));
    }

    /**
     * Returns null when the text does not fully match, when the amount parses to zero, or when any
     * step throws.
     */
    private JSONObject parseCardPurchase(MessageDetails details) {
        try {

            final String message = normalize(details.getText());

            final Matcher matcher = cardPurchasePattern.matcher(message);
            // matches() rather than find() means the pattern must cover the whole normalized text,
            // which is why it ends in .*.
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(4));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            // operation codes: 0 - expense, 1 - income, 2 - transfer
            putOperations(entry, (byte) 0);

            // Group 8 is optional, and Matcher.group returns null when an optional group took no
            // part in the match, so the null check must run before isEmpty.
            final boolean hasBalance = null != matcher.group(8) && !matcher.group(8).isEmpty();

            // A text date that does not fit dd.MM.yy HH:mm throws ParseException here, which the
            // catch below turns into null.
            entry.put("date", dateFormat.parse(matcher.group(2)).getTime());
            entry.put("amount", amount);
            entry.put("accountName", withSourcePrefix(matcher.group(1)));
            entry.put("categoryName", matcher.group(6));
            entry.put("comment", matcher.group(6));
            // Currency fields are written only together with the balance, so a message without a
            // balance yields an entry with no currencyName either.
            if (hasBalance) {
                entry.put("currencyName", matcher.group(5));
                entry.put("accountBalance", parseAmount(matcher.group(8)));
                entry.put("accountCurrencyName", matcher.group(9));
            }
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same steps and fields as parseCardPurchase; only the pattern differs, so groups 5 and 9 hold
     * the literal р and not a three-letter code.
     */
    private JSONObject parseCardPurchaseAlt(MessageDetails details) {
        try {
            final String message = normalize(details.getText());

            final Matcher matcher = cardPurchaseAltPattern.matcher(message);
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(4));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 0);

            final boolean hasBalance = null != matcher.group(8) && !matcher.group(8).isEmpty();

            entry.put("date", dateFormat.parse(matcher.group(2)).getTime());
            entry.put("amount", amount);
            entry.put("accountName", withSourcePrefix(matcher.group(1)));
            entry.put("categoryName", matcher.group(6));
            entry.put("comment", matcher.group(6));
            if (hasBalance) {
                entry.put("currencyName", matcher.group(5));
                entry.put("accountBalance", parseAmount(matcher.group(8)));
                entry.put("accountCurrencyName", matcher.group(9));
            }
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The matched text carries only a time, so the entry's date comes from the message timestamp
     * and not from the text.
     */
    private JSONObject parseOplata(MessageDetails details) {
        try {
            final String message = normalize(details.getText());

            final Matcher matcher = oplataPattern.matcher(message);
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 0);

            // Group 6 is not optional here, so, unlike the card handlers, the balance and both
            // currencies are always written.
            final String balance = matcher.group(6);

            entry.put("date", details.getTimestamp().getTime());
            entry.put("amount", amount);
            entry.put("accountName", withSourcePrefix(matcher.group(1)));
            entry.put("categoryName", matcher.group(5));
            entry.put("comment", matcher.group(5));
            entry.put("currencyName", matcher.group(4));
            entry.put("accountBalance", parseAmount(balance));
            entry.put("accountCurrencyName", matcher.group(7));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a top-up as operations 1 and 2 and stores only date, amount and card, so currency
     * and balance stay absent.
     */
    private JSONObject parseTopUp(MessageDetails details) {
        try {

            final String message = normalize(details.getText());

            final Matcher matcher = topUpPattern.matcher(message);
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            final JSONObject entry = new JSONObject();
            putOperations(entry, (byte) 1, (byte) 2);
            entry.put("date", details.getTimestamp().getTime());
            entry.put("amount", amount);
            entry.put("accountName", withSourcePrefix(matcher.group(1)));

            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * CRLF is replaced first so each such break becomes one space; replacing \n first would leave
     * a stray \r in front of that space.
     */
    private String normalize(String data) {
        return data.replace("\r\n", " ").replace("\n", " ");
    }

    /**
     * Builds a new list holding a single freshly compiled pattern on every call.
     */
    @Override
    public List<Pattern> getPatterns() {
        final List<Pattern> list = new ArrayList<>();
        list.add(Pattern.compile("По кредитной карте.*до.*необходимо оплатить.*"));
        return list;
    }

}
