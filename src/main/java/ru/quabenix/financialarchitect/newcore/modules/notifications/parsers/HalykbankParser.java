/*
 * Turns bank notification texts into JSON operation records. The constructor registers ten private
 * handlers in the inherited handlers map, one per key. Each handler matches the whole text against
 * one precompiled pattern and tags the record through putOperations. It then fills date, amount,
 * account and text fields from capture groups. A non-match, a zero amount or any exception makes a
 * handler return null, so callers get either a record or null. The two date formats are instance
 * fields shared by all handlers of one parser.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import lombok.val;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class HalykbankParser extends RuleProvider {

    /**
     * Used only by parsePurchase for the optional leading day.month.year date. No time is captured
     * with it, so the parsed instant is midnight of that day in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Used by parseRefund and parseCardOperation, whose texts begin with a full year-month-day
     * hour:minute:second stamp. Those records therefore carry the time written in the text instead
     * of the message timestamp.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Groups: 1 stamp, 2 text from Vozvrat up to the amount, 3 amount with exactly two decimals, 4
     * three-character currency, 5 merchant text, 6 card mask of one digit, two asterisks and three
     * digits, 7 available sum, 8 its currency.
     */
    private final Pattern refundPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2})\\s(Vozvrat.*)\\s(\\d+\\.\\d{2})\\s(\\w{3})\\s(.*)\\s(\\d\\*{2}\\d{3})\\sDostupnaya\\ssumma:(\\d+\\.\\d{2})\\s(\\w{3}).*");
    /**
     * The leading time is not captured. Group 1 is the amount and group 3 is a card mask of an
     * asterisk and four digits. The amount form \d+\.*\d* accepts both 500 and 500.00 but not
     * space-separated thousands.
     */
    private final Pattern topUpPattern = Pattern.compile("\\d{2}:\\d{2}\\sPopolnenie\\s(\\d+\\.*\\d*)\\s(\\w+)\\s(\\*\\d{4})\\sOstatok\\s(\\d+\\.*\\d*).*");
    /**
     * Amount and currency are written together, so groups 1 and 2 split text such as 5000.00ABC by
     * backtracking: group 1 takes 5000.00 and group 2 takes ABC. Without a Unicode flag, \w
     * matches only ASCII letters, digits and underscore.
     */
    private final Pattern feePattern = Pattern.compile("\\d{2}:\\d{2}\\sВзнос\\s(\\d+\\.*\\d*)(\\w+),\\sкарта\\s(\\*\\d{4})\\.\\sОстаток\\s(\\d+\\.*\\d*)(\\w+).*");
    /**
     * Here the card comes before the amount. Group 2 needs exactly two decimals, and group 3 is
     * the currency written directly after it.
     */
    private final Pattern cardTopUpPattern = Pattern.compile("Пополнение\\sкарты\\s(\\*\\d{4})\\sна\\s(\\d+\\.\\d{2})(\\w+)\\.\\sДоступно\\s(\\d+\\.*\\d*).*");
    /**
     * Group 1 is an optional date and is null when absent. Amount groups 2 and 6 allow inner
     * spaces, so 1 500.00 counts as one amount. For 12:30 Pokupka 1 500.00 ABC Store *1234 Ostatok
     * 10 000.00 the groups are null, 1 500.00, ABC, Store, *1234 and 10 000.00.
     */
    private final Pattern purchaseNotePattern = Pattern.compile("(\\d{2}\\.\\d{2}\\.\\d{4})?\\s?\\d{2}:\\d{2}\\sPokupka\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3})\\s(.*)\\s(\\d?\\*?\\*\\d{4})\\sOstatok\\s([\\d\\s]+\\.*\\d*).*");
    /**
     * Groups: 1 card, 2 and 3 the amount with its currency, 4 payee text up to the period before
     * Dostupno, 5 and 6 the available sum with its currency.
     */
    private final Pattern paymentPattern = Pattern.compile("\\d{2}:\\d{2}\\sOplata\\s(\\*\\d{4})\\s([\\d\\s]+\\.*\\d*)(\\w+)\\s(.*)\\.\\sDostupno\\s([\\d\\s]+\\.*\\d*)(\\w+).*");
    /**
     * Group 3 tries space-grouped thousands first, such as 1 250 000.00, then a plain number. The
     * lazy group 2 stops at the first point where such an amount follows. Group 5 is merchant text
     * and group 6 is the card mask.
     */
    private final Pattern cardOperationPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2})\\s(Operaciya\\spo\\sdop\\skarte\\s.*?)\\s(\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*)\\s(\\w+)\\s(.*)\\s(\\d\\*{2}\\d{3}).*");
    /**
     * Groups 1 and 2 are the amount and its currency, group 3 is the card after s karty, and
     * groups 4 and 5 are the balance and its currency.
     */
    private final Pattern cardTransferPattern = Pattern.compile("\\d{2}:\\d{2}\\sPerevod\\s(\\d+\\.*\\d*)(\\w+)\\ss\\skarty\\s(\\*\\d{4})\\.\\sOstatok\\s(\\d+\\.*\\d*)(\\w+).*");
    /**
     * Groups: 1 amount, 2 currency, 3 place text, 4 card, 5 balance, 6 its currency.
     */
    private final Pattern cashWithdrawPattern = Pattern.compile("\\d{2}:\\d{2}\\sSnyatie\\snalichnyh\\s(\\d+\\.*\\d*)\\s(\\w+)\\s(.*)\\s(\\*\\d{4})\\sOstatok\\s(\\d+\\.*\\d*)\\s(\\w+).*");
    /**
     * Card first in group 1, then amount and currency in groups 2 and 3.
     */
    private final Pattern transferToCardPattern = Pattern.compile("\\d{2}:\\d{2}\\sPerevod\\sna\\skartu\\s(\\*\\d{4})\\s(\\d+\\.*\\d*)\\s(\\w+)\\sOstatok\\s(\\d+\\.*\\d*).*");

    /**
     * The numeric key suffixes keep keys distinct, because the map holds one handler per key and a
     * repeated key would replace the earlier handler.
     */
    public HalykbankParser() {
        super("HALYKBANK");

        var that = this;

        handlers.put("income", that::parseRefund);
        handlers.put("incomeTransfer", that::parseTopUp);
        handlers.put("incomeTransfer2", that::parseFee);
        handlers.put("incomeTransfer3", that::parseCardTopUp);
        handlers.put("expense", that::parsePurchase);
        handlers.put("expense2", that::parsePayment);
        handlers.put("expenseTransfer", that::parseCardOperation);
        handlers.put("expenseTransfer2", that::parseCardTransfer);
        handlers.put("transfer", that::parseCashWithdraw);
        handlers.put("transfer2", that::parseTransferToCard);
    }

    /**
     * Purchase tagged with code 0. The merchant text is stored as both category and comment, and
     * the balance goes through parseAmount like the amount.
     */
    private JSONObject parsePurchase(MessageDetails message) {
        try {
            var purchaseMatcher = purchaseNotePattern.matcher(message.getText());
            if (!purchaseMatcher.matches()) {
                return null;
            }

            // A zero amount counts as no operation, so the handler returns null just as for a
            // non-matching text.
            long amount = parseAmount(purchaseMatcher.group(2));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 0);
            var accountName = withSourcePrefix(purchaseMatcher.group(5));

            Date date;
            var stringDate = purchaseMatcher.group(1);
            // The date group is optional, so it is null when the text starts with the time, and
            // the message timestamp is used instead.
            if (stringDate == null || stringDate.isEmpty())
                date = message.getTimestamp();
            else date = dateFormat.parse(purchaseMatcher.group(1));

            operation.put("date", date.getTime());
            operation.put("amount", amount);
            operation.put("accountName", accountName);
            operation.put("accountBalance", parseAmount(purchaseMatcher.group(6)));
            operation.put("categoryName", purchaseMatcher.group(4));
            operation.put("comment", purchaseMatcher.group(4));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Payment tagged with code 0. It is always dated by the message timestamp because the pattern
     * captures only a time, and the payee text becomes category and comment.
     */
    private JSONObject parsePayment(MessageDetails message) {
        try {
            var paymentMatcher = paymentPattern.matcher(message.getText());
            if (!paymentMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(paymentMatcher.group(2));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 0);
            var accountName = withSourcePrefix(paymentMatcher.group(1));
            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("currencyName", paymentMatcher.group(3));
            operation.put("accountName", withSourcePrefix(paymentMatcher.group(1)));
            operation.put("accountCurrencyName", paymentMatcher.group(6));
            operation.put("categoryName", paymentMatcher.group(4));
            operation.put("comment", paymentMatcher.group(4));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tagged with codes 0 and 2 and dated from the stamp at the start of the text. The merchant
     * text becomes category and comment.
     */
    private JSONObject parseCardOperation(MessageDetails message) {
        try {
            var cardOperationMatcher = cardOperationPattern.matcher(message.getText());
            if (!cardOperationMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(cardOperationMatcher.group(3));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 0, (byte) 2);
            var accountName = withSourcePrefix(cardOperationMatcher.group(6));

            Date date;
            var stringDate = cardOperationMatcher.group(1);
            if (stringDate == null || stringDate.isEmpty())
                date = message.getTimestamp();
            else date = dateTimeFormat.parse(cardOperationMatcher.group(1));

            operation.put("date", date.getTime());
            operation.put("amount", amount);
            operation.put("accountName", accountName);
            operation.put("categoryName", cardOperationMatcher.group(5));
            operation.put("comment", cardOperationMatcher.group(5));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Outgoing card transfer tagged with codes 0 and 2 and dated by the message timestamp. The
     * transfer and account currencies come from the two currency groups.
     */
    private JSONObject parseCardTransfer(MessageDetails message) {
        try {
            var cardTransferMatcher = cardTransferPattern.matcher(message.getText());
            if (!cardTransferMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(cardTransferMatcher.group(1));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 0, (byte) 2);
            var accountName = withSourcePrefix(cardTransferMatcher.group(3));
            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("currencyName", cardTransferMatcher.group(2));
            operation.put("accountName", withSourcePrefix(cardTransferMatcher.group(3)));
            operation.put("accountCurrencyName", cardTransferMatcher.group(5));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Refund tagged with code 1. The card goes into toAccountName rather than accountName, and the
     * date comes from the stamp in the text.
     */
    private JSONObject parseRefund(MessageDetails message) {
        try {
            var refundMatcher = refundPattern.matcher(message.getText());
            if (!refundMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(refundMatcher.group(3));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 1);

            var accountName = withSourcePrefix(refundMatcher.group(6));
            operation.put("date", dateTimeFormat.parse(refundMatcher.group(1)).getTime());
            operation.put("amount", amount);
            operation.put("toAccountName", accountName);
            operation.put("currencyName", refundMatcher.group(4));
            operation.put("accountCurrencyName", refundMatcher.group(8));
            operation.put("categoryName", refundMatcher.group(2));
            // The comment joins the refund text and the merchant with one space; for example,
            // Vozvrat X and Store give Vozvrat X Store.
            operation.put("comment", refundMatcher.group(2) + " " + refundMatcher.group(5));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Top-up tagged with codes 1 and 2 that stores only date, amount and the receiving card, dated
     * by the message timestamp.
     */
    private JSONObject parseTopUp(MessageDetails message) {
        try {
            var topUpMatcher = topUpPattern.matcher(message.getText());
            if (!topUpMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(topUpMatcher.group(1));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 1, (byte) 2);

            var accountName = withSourcePrefix(topUpMatcher.group(3));
            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("toAccountName", accountName);
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same tagging as parseTopUp, but it also stores both currencies and a fixed category and
     * comment taken from the keyword in the pattern.
     */
    private JSONObject parseFee(MessageDetails message) {
        try {
            var feeMatcher = feePattern.matcher(message.getText());
            if (!feeMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(feeMatcher.group(1));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 1, (byte) 2);

            var accountName = withSourcePrefix(feeMatcher.group(3));
            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("toAccountName", accountName);
            operation.put("currencyName", feeMatcher.group(2));
            operation.put("accountCurrencyName", feeMatcher.group(5));
            operation.put("categoryName", "Взнос");
            operation.put("comment", "Взнос");
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Card top-up with codes 1 and 2, dated by the message timestamp, with a fixed category and
     * comment.
     */
    private JSONObject parseCardTopUp(MessageDetails message) {
        try {
            var topUpCardMatcher = cardTopUpPattern.matcher(message.getText());
            if (!topUpCardMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(topUpCardMatcher.group(2));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 1, (byte) 2);

            var accountName = withSourcePrefix(topUpCardMatcher.group(1));
            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("toAccountName", accountName);
            operation.put("categoryName", "Пополнение карты");
            operation.put("comment", "Пополнение карты");
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cash withdrawal tagged with code 2 alone. The counterpart is the card name plus WITHDRAW, so
     * a prefixed card name N yields toAccountName N WITHDRAW, and the place text becomes the
     * comment.
     */
    private JSONObject parseCashWithdraw(MessageDetails message) {
        try {
            var cashWithdrawMatcher = cashWithdrawPattern.matcher(message.getText());
            if (!cashWithdrawMatcher.matches())
                return null;

            long amount = parseAmount(cashWithdrawMatcher.group(1));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 2);

            var accountName = withSourcePrefix(cashWithdrawMatcher.group(4));
            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("currencyName", cashWithdrawMatcher.group(2));
            operation.put("accountName", accountName);
            operation.put("toAccountName", accountName + " WITHDRAW");
            operation.put("accountCurrencyName", cashWithdrawMatcher.group(6));
            operation.put("comment", cashWithdrawMatcher.group(3));
            return operation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Transfer to a card with code 2. Only date, amount and the receiving card as toAccountName
     * are stored.
     */
    private JSONObject parseTransferToCard(MessageDetails message) {
        try {
            var transferToCardMatcher = transferToCardPattern.matcher(message.getText());
            if (!transferToCardMatcher.matches()) {
                return null;
            }

            long amount = parseAmount(transferToCardMatcher.group(2));
            if (amount == 0)
                return null;
            JSONObject operation = new JSONObject();
            putOperations(operation, (byte) 2);

            var accountName = withSourcePrefix(transferToCardMatcher.group(1));
            operation.put("date", message.getTimestamp().getTime());
            operation.put("amount", amount);
            operation.put("toAccountName", accountName);
            return operation;
        } catch (Exception e) {
            return null;
        }
    }
}
