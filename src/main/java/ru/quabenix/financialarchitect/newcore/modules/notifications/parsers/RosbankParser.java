/*
 * Parses five Rosbank notification layouts, each with its own pattern and a handler registered in
 * the constructor. Two purchase layouts are dated from the text, while a card debit and two
 * account movements are dated from the message timestamp. Every handler takes the same steps of
 * full match, nonzero amount and field copying, and returns null on any mismatch or exception. The
 * account-movement handlers pass two operation codes to putOperations, and the top-up stores its
 * account under toAccountName where the others use accountName.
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

public class RosbankParser extends RuleProvider {

    /**
     * Both date formats hold only day, month and a two-digit year. Records from the two purchase
     * handlers therefore get midnight in the default time zone as their time of day.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dotDateFormat = new SimpleDateFormat("dd.MM.yy");
    @SuppressLint("SimpleDateFormat")
    private final DateFormat slashDateFormat = new SimpleDateFormat("dd/MM/yy");
    /**
     * Example "Karta 4*1234.Sovershena pokupka na summu 500.00 RUB. SHOP. Ostatok: 900.00 RUB v
     * tom chisle kreditny limit 100.00 05.03.24" gives card "4*1234", the amount, "RUB", "SHOP",
     * the balance and "RUB". Group 7 holds the credit-limit phrase and is never read; group 8
     * holds the date.
     */
    private final Pattern purchasePattern = Pattern.compile("Karta\\s([\\d*]\\*\\d{4})\\.Sovershena\\spokupka\\sna\\ssummu\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\.\\sOstatok:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s(v\\stom\\schisle\\skreditny\\slimit\\s[\\d\\s]+\\.*\\d*\\s)(\\d{2}\\.\\d{2}\\.\\d{2}).*");
    /**
     * The pattern has no space after the dot that precedes the description. So "RUB. SHOP.
     * Balance:" yields " SHOP", with a leading space, as both category and comment.
     */
    private final Pattern cardPurchasePattern = Pattern.compile("Card\\s([\\d*]\\*\\d{4})\\.\\sPurchase\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.(.*)\\.\\sBalance:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(\\d{2}\\/\\d{2}\\/\\d{2}).*");
    /**
     * The lazy description group stops at the first place where the rest of the pattern still
     * matches. The amount is either digits grouped in threes by single spaces, such as "5 000.00",
     * or one unbroken run of digits. The balance in group 5 is matched but not stored.
     */
    private final Pattern cardWithdrawPattern = Pattern.compile("Karta([\\d*]\\*\\d{4})\\s(.*?)\\s(\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*)\\s(\\w{3})\\.\\sOstatok\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * The account group is one ASCII word character, an asterisk and three digits, such as
     * "4*123". The currency is either a single non-space symbol or three ASCII word characters.
     * Group 1 only tells a card from an account and is never read.
     */
    private final Pattern topUpPattern = Pattern.compile("(Карта|Счет)\\s(\\w\\*\\d{3})\\sПополнение\\s(\\d+\\.*\\d*)\\s(\\S|\\w{3})\\.\\sБаланс\\s(\\d+\\.*\\d*)\\s(\\S|\\w{3}).*");
    private final Pattern debitPattern = Pattern.compile("Счет\\s(\\w\\*\\d{3})\\sСписание\\s(\\d+\\.*\\d*)\\s(\\S|\\w{3})\\.\\sБаланс\\s(\\d+\\.*\\d*)\\s(\\S|\\w{3}).*");

    public RosbankParser() {
        super("ROSBANK");
        handlers.put("expense", details -> parseCardPurchase(details));
        handlers.put("expense2", details -> parseCardPurchaseSlash(details));
        handlers.put("expense4", details -> parseCardWithdraw(details));
        handlers.put("incomeTransfer", details -> parseIncomeTransfer(details));
        handlers.put("expenseTransfer", details -> parseExpenseTransfer(details));
    }

    private JSONObject parseCardPurchase(MessageDetails details) {
        try {
            Matcher matcher = purchasePattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0);
            String balance = matcher.group(5);
            json.put("date", dotDateFormat.parse(matcher.group(8)).getTime());
            json.put("amount", amount);
            json.put("accountName", withSourcePrefix(matcher.group(1)));
            json.put("categoryName", matcher.group(4));
            json.put("comment", matcher.group(4));
            json.put("currencyName", matcher.group(3));
            json.put("accountBalance", parseAmount(balance));
            json.put("accountCurrencyName", matcher.group(6));
            return json;
        } catch (Exception e) { }
        return null;
    }

    private JSONObject parseCardPurchaseSlash(MessageDetails details) {
        try {
            Matcher matcher = cardPurchasePattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0);
            String balance = matcher.group(5);
            json.put("date", slashDateFormat.parse(matcher.group(7)).getTime());
            json.put("amount", amount);
            json.put("accountName", withSourcePrefix(matcher.group(1)));
            json.put("categoryName", matcher.group(4));
            json.put("comment", matcher.group(4));
            json.put("currencyName", matcher.group(3));
            json.put("accountBalance", parseAmount(balance));
            json.put("accountCurrencyName", matcher.group(6));
            return json;
        } catch (Exception e) { }
        return null;
    }

    private JSONObject parseCardWithdraw(MessageDetails details) {
        try {
            Matcher matcher = cardWithdrawPattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            json.put("accountName", withSourcePrefix(matcher.group(1)));
            json.put("categoryName", matcher.group(2));
            json.put("comment", matcher.group(2));
            json.put("currencyName", matcher.group(4));
            json.put("accountCurrencyName", matcher.group(6));
            return json;
        } catch (Exception e) { }
        return null;
    }

    /**
     * Records an account debit with codes 0 and 2 and stores no balance, although the pattern
     * captures one in group 4.
     */
    private JSONObject parseExpenseTransfer(MessageDetails details) {
        try {
            Matcher matcher = debitPattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 0, (byte) 2);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            json.put("accountName", withSourcePrefix(matcher.group(1)));
            json.put("currencyName", matcher.group(3));
            json.put("accountCurrencyName", matcher.group(5));
            return json;
        } catch (Exception e) { }
        return null;
    }

    /**
     * Counterpart of parseExpenseTransfer, using codes 1 and 2. The credited account goes into
     * toAccountName, so accountName stays unset.
     */
    private JSONObject parseIncomeTransfer(MessageDetails details) {
        try {
            Matcher matcher = topUpPattern.matcher(details.getText());
            if (!matcher.matches()) return null;
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;
            JSONObject json = new JSONObject();
            RuleProvider.putOperations(json, (byte) 1, (byte) 2);
            String balance = matcher.group(5);
            json.put("date", details.getTimestamp().getTime());
            json.put("amount", amount);
            json.put("toAccountName", withSourcePrefix(matcher.group(2)));
            json.put("currencyName", matcher.group(4));
            json.put("accountBalance", parseAmount(balance));
            json.put("accountCurrencyName", matcher.group(6));
            return json;
        } catch (Exception e) { }
        return null;
    }

}
