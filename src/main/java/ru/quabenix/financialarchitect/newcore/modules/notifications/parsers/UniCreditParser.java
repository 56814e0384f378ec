/*
 * Turns several kinds of card and account messages, written in Cyrillic or in Latin
 * transliteration, into JSON records. The constructor registers nine handlers in RuleProvider's
 * handlers map. Each handler joins the text into one line with normalizeText, requires its own
 * pattern to match the whole text, rejects a zero amount, and fills keys from the pattern's
 * groups. Expense handlers set accountName, income handlers set toAccountName, and the cash
 * withdrawal handler sets both. A failed match, a zero amount or any exception, including an
 * unparsable date, yields null.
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

public class UniCreditParser extends RuleProvider {
    /**
     * Most messages carry a date and a time. The dated income transfer carries only a date, which
     * dateFormat parses to midnight in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Cyrillic bank operation. Groups: 1 card digits, 2 timestamp, 3 amount, 4 its currency, 5
     * balance, 6 balance currency, 7 available amount, 8 its currency. Amounts accept dots but not
     * commas. The optional minus before a balance sits outside its group, so captured balances are
     * unsigned. Each \s matches one character, which is why normalizeText turns a break into
     * exactly one space.
     */
    private final Pattern bankOperationPattern = Pattern.compile("Карта\\s(\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\s" +
            "Операция\\sв\\sБанке\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s" +
            "Баланс:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s" +
            "Доступно:\\s-?(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Latin form of the pattern above with the same group numbers.
     */
    private final Pattern bankOperationLatinPattern = Pattern.compile("Karta\\s(\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\s" +
            "Operaciya\\sv\\sBanke\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s" +
            "Balans:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s" +
            "Dostupno:\\s-?(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Service payment. Groups 1-8 are as in the bank-operation pattern, followed by a required
     * space and group 9, the rest of the text.
     */
    private final Pattern servicePaymentPattern = Pattern.compile("Karta\\s(\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\s" +
            "Oplata\\suslug\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s" +
            "Balans:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s" +
            "Dostupno:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})\\s(.*).*");
    /**
     * Annual fee. Group 3 is the fixed fee phrase itself, so every match gets that phrase as its
     * category and comment. Groups 4-5 are the amount and currency, 6-7 the balance and its
     * currency. No available-funds segment is expected.
     */
    private final Pattern commissionPattern = Pattern.compile("Karta\\s(\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\s" +
            "(Komissiya\\sza\\sgodovoe\\sobsluzhivanie)\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s" +
            "Balans:\\s-?(\\d+\\.*\\d*)\\s(\\w{3}).*");

    /**
     * Begins with a bare date (group 1) instead of card digits and a time. The card digits follow
     * in group 2, the amount and currency are in 3-4, and the balance currency is group 6.
     */
    private final Pattern transferReceivedPattern = Pattern.compile("(\\d{2}\\.\\d{2}\\.\\d{4})\\sBalans\\skarty\\s(\\d{4})\\suvelichen\\sna\\s(\\d+\\.*\\d*)\\s(\\w{3})\\." +
            "\\sBalans:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})\\.\\sDostupno:\\s-?(\\d+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Cyrillic balance increase with an optional tail: group 9 is the whole " text RUS" suffix and
     * group 10 the text before " RUS". For "... RUB SHOP NAME RUS", group 10 is "SHOP NAME".
     * Without that suffix, group 10 is null.
     */
    private final Pattern balanceIncreasePattern = Pattern.compile("Карта\\s(\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\s" +
            "Баланс\\sкарты\\sувеличен\\sна\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\sБаланс:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})\\.\\sДоступно:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})(\\s(.*)\\sRUS)?.*");
    /**
     * Latin balance increase without the merchant tail. Groups 1-8 match the Cyrillic form.
     */
    private final Pattern cardBalanceIncreasePattern = Pattern.compile("Karta\\s(\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\s" +
            "Balans\\skarty\\suvelichen\\sna\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\sBalans:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})\\.\\sDostupno:\\s-?(\\d+\\.*\\d*)\\s(\\w{3}).*");

    /**
     * Account top-up. Group 1 is the account tail "*dddd", 2 a timestamp followed by a dot, 3-4
     * the amount and currency, 5 free text, 6 the sender. Because group 5 is greedy, if " ot "
     * appears more than once, group 6 starts after the last " ot " that is still followed by ".
     * Uspeshno".
     */
    private final Pattern topUpPattern = Pattern.compile("Schet:\\s(\\*\\d{4})\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\.\\sPopolnenie\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.(.*)\\sot\\s(.*)" +
            "\\.\\sUspeshno.*");

    /**
     * Cyrillic cash withdrawal with no balance segment: group 5 is the available amount, group 6
     * its currency, and group 7 all remaining text.
     */
    private final Pattern cashWithdrawalPattern = Pattern.compile("Карта\\s(\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\s" +
            "Выдача\\sсредств\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\sДоступно:\\s-?(\\d+\\.*\\d*)\\s(\\w{3})\\s(.*)");

    public UniCreditParser() {
        super("UniCredit");
        UniCreditParser parser = this;
        // Key names do not follow the method names: "expense4" runs the Latin bank-operation
        // handler, and "transfer" runs the cash withdrawal handler.
        handlers.put("expense3", parser::parseBankOperation);
        handlers.put("expense4", parser::parseOperation);
        handlers.put("expense6", parser::parseServicePayment);
        handlers.put("expense7", parser::parseCommission);
        handlers.put("incomeTransfer2", parser::parseIncomeTransfer);
        handlers.put("incomeTransfer3", parser::parseDatedIncomeTransfer);
        handlers.put("incomeTransfer4", parser::parseLatinIncomeTransfer);
        handlers.put("incomeTransfer5", parser::parseTopUp);
        handlers.put("transfer", parser::parseCashWithdrawal);
    }

    /**
     * currencyName comes from the amount's currency (group 4) and accountCurrencyName from the
     * balance's (group 6), so the two may differ.
     */
    private JSONObject parseBankOperation(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = bankOperationPattern.matcher(text);
            if (!matcher.matches())
                return null;

            // A parsed amount of zero rejects the message; every handler applies the same guard.
            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            // An unparsable date throws, and the catch below turns that into null, the same as a
            // failed match.
            result.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(1)));
            result.put("currencyName", matcher.group(4));
            result.put("accountCurrencyName", matcher.group(6));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the same fields as parseBankOperation, from the Latin pattern with identical group
     * numbers.
     */
    private JSONObject parseOperation(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = bankOperationLatinPattern.matcher(text);
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(1)));
            result.put("currencyName", matcher.group(4));
            result.put("accountCurrencyName", matcher.group(6));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * accountCurrencyName here is group 8, the currency after the available amount, rather than
     * group 6. The trailing text in group 9 becomes both the category and the comment.
     */
    private JSONObject parseServicePayment(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = servicePaymentPattern.matcher(text);
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(1)));
            result.put("categoryName", matcher.group(9));
            result.put("currencyName", matcher.group(4));
            result.put("accountCurrencyName", matcher.group(8));
            result.put("comment", matcher.group(9));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The amount and currency sit one group later than in the other handlers because group 3 holds
     * the fee phrase.
     */
    private JSONObject parseCommission(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = commissionPattern.matcher(text);
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(4));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(1)));
            result.put("categoryName", matcher.group(3));
            result.put("currencyName", matcher.group(5));
            result.put("accountCurrencyName", matcher.group(7));
            result.put("comment", matcher.group(3));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Credits the card as toAccountName and passes two operation codes to putOperations. Group 10
     * is null when the " ... RUS" tail is missing. Because org.json's put removes the key for a
     * null value, such records lack categoryName and comment.
     */
    private JSONObject parseIncomeTransfer(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = balanceIncreasePattern.matcher(text);
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            result.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("toAccountName", withSourcePrefix(matcher.group(1)));
            result.put("categoryName", matcher.group(10));
            result.put("currencyName", matcher.group(4));
            result.put("accountCurrencyName", matcher.group(8));
            result.put("comment", matcher.group(10));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses group 1 with the date-only format. The card digits come from group 2 because the date
     * leads this message.
     */
    private JSONObject parseDatedIncomeTransfer(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = transferReceivedPattern.matcher(text);
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            result.put("date", dateFormat.parse(matcher.group(1)).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(4));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("toAccountName", withSourcePrefix(matcher.group(2)));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Latin counterpart of parseIncomeTransfer, without category or comment, since its pattern has
     * no merchant tail.
     */
    private JSONObject parseLatinIncomeTransfer(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = cardBalanceIncreasePattern.matcher(text);
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            result.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("toAccountName", withSourcePrefix(matcher.group(1)));
            result.put("currencyName", matcher.group(4));
            result.put("accountCurrencyName", matcher.group(8));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the account tail with its asterisk and uses the sender in group 6 as the category and
     * comment. No currency keys are set.
     */
    private JSONObject parseTopUp(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = topUpPattern.matcher(text);
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            result.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("toAccountName", withSourcePrefix(matcher.group(1)));
            result.put("categoryName", matcher.group(6));
            result.put("comment", matcher.group(6));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records the withdrawal as a movement from the card to a derived account. toAccountName is
     * the card's prefixed name with " WITHDRAW" appended.
     */
    private JSONObject parseCashWithdrawal(MessageDetails details) {
        try {
            String text = normalizeText(details.getText());
            Matcher matcher = cashWithdrawalPattern.matcher(text);
            if (!matcher.matches())
                return null;

            long amount = parseAmount(matcher.group(3));
            if (amount == 0)
                return null;

            // Computed once so that both account keys share the same prefixed name.
            String accountName = withSourcePrefix(matcher.group(1));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 2);
            result.put("date", dateTimeFormat.parse(matcher.group(2)).getTime());
            result.put("amount", amount);
            result.put("currencyName", matcher.group(4));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("accountName", accountName);
            result.put("toAccountName", accountName + " WITHDRAW");
            // Group 7, the text after the available amount, becomes the comment. No category is
            // set.
            result.put("comment", matcher.group(7));

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    // Joins a multi-line message into one line, line breaks become one space
    private String normalizeText(String text) {
        // "\r\n" is replaced first, so a CRLF break becomes one space instead of a stray "\r"
        // followed by it. One space fits a single "\s" between tokens, so a break may fall
        // between any two segments.
        return text
                .replace("\r\n", " ")
                .replace("\n", " ");
    }
}
