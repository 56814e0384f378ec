/*
 * Parses two kinds of SMS text from another bank, debits and credits, into JSON operation records.
 * The constructor registers an "expense" and an "income" handler under "RNCB". Both patterns yield
 * seven groups in the same order: card digits, amount, currency, balance, balance currency, date
 * and counterparty. Each handler returns null on a mismatch, a zero amount or any exception.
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

public class RncbParser extends RuleProvider {
    /**
     * Same "dd.MM.yy HH:mm" format that group 6 of both patterns captures; the parsed Date is
     * stored as epoch milliseconds.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat =
            new SimpleDateFormat("dd.MM.yy HH:mm");
    // Поддержка РНКБ банка
    private final Pattern expensePattern =
            Pattern.compile("Spisanie\\s(\\d{4});\\sSumma:\\s(" +
                    "\\d+\\.*\\d*)\\s(\\w+);\\sOstatok:\\s(" +
                    "\\d+\\.*\\d*)\\s(\\w+);\\s(" +
                    "\\d\\d\\.\\d\\d\\.\\d\\d\\s\\d\\d:\\d\\d);\\sPoluchatel':\\s(.*)");

    /**
     * Unlike the expense pattern, amounts use the character class [\d.]+ and currencies must be
     * exactly three word characters. Group 7 takes the whole rest of the text after "Platel'schik:
     * ".
     */
    private final Pattern incomePattern =
            Pattern.compile("Postuplenie\\s(\\d{4});\\sSumma:\\s(" +
                    "[\\d\\.]+)\\s(\\w{3});\\sOstatok:\\s([\\d\\." +
                    "]+)\\s(\\w{3});\\s(" +
                    "\\d\\d\\.\\d\\d\\.\\d\\d\\s\\d\\d:\\d\\d);\\sPlatel'schik:\\s(.*)");

    public RncbParser() {
        super("RNCB");
        handlers.put("expense", (Mapper<MessageDetails, JSONObject>) this::parseExpense);
        handlers.put("income", (Mapper<MessageDetails, JSONObject>) this::parseIncome);
    }

    /**
     * Uses operation code 0. The four card digits pass through withSourcePrefix to become the
     * source account, and the payee in group 7 fills both category and comment.
     */
    private JSONObject parseExpense(MessageDetails info) {
        JSONObject result = null;
        try {
            Matcher matcher = expensePattern.matcher(info.getText());
            if (matcher.matches()) {
                long amount = parseAmount(matcher.group(2));
                if (amount != 0) {
                    JSONObject object = new JSONObject();
                    putOperations(object, (byte) 0);
                    object.put("date", dateFormat.parse(matcher.group(6)).getTime());
                    object.put("amount", amount);
                    object.put("currencyName", matcher.group(3));
                    object.put("accountBalance", parseAmount(matcher.group(4)));
                    object.put("accountName", withSourcePrefix(matcher.group(1)));
                    object.put("accountCurrencyName", matcher.group(5));
                    object.put("categoryName", matcher.group(7));
                    object.put("comment", matcher.group(7));
                    result = object;
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Uses operation code 1. The card becomes the destination account "toAccountName", and the
     * payer in group 7 fills both category and comment.
     */
    private JSONObject parseIncome(MessageDetails info) {
        JSONObject result = null;
        try {
            Matcher matcher = incomePattern.matcher(info.getText());
            if (matcher.matches()) {
                long amount = parseAmount(matcher.group(2));
                if (amount != 0) {
                    JSONObject object = new JSONObject();
                    putOperations(object, (byte) 1);
                    object.put("date", dateFormat.parse(matcher.group(6)).getTime());
                    object.put("amount", amount);
                    object.put("currencyName", matcher.group(3));
                    object.put("toAccountName", withSourcePrefix(matcher.group(1)));
                    object.put("accountBalance", parseAmount(matcher.group(4)));
                    object.put("accountCurrencyName", matcher.group(5));
                    object.put("categoryName", matcher.group(7));
                    object.put("comment", matcher.group(7));
                    result = object;
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }
}
