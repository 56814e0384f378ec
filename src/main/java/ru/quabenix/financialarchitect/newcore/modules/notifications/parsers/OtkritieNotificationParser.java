/*
 * Converts card notification texts, in Cyrillic and in Latin transliteration, into JSON operation
 * records for the inherited rule provider under source code "OTKRITIE". The constructor registers
 * nine handlers in the inherited handlers map, each bound to one pattern. Every handler matches
 * the whole text and returns null on no match, on a zero amount or on any exception. Otherwise it
 * builds a new JSONObject dated with the message timestamp. Income handlers pass operation codes 1
 * and 2 to putOperations, top-ups pass 2, transfers out pass 2 then 0, and purchases pass 0.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class OtkritieNotificationParser extends RuleProvider {

   /**
    * This is the Latin form with comma decimals, such as "1 234,50", where digits and whitespace
    * make up the integer part; that is why parseIncomeTransfer converts commas before parsing.
    */
   private final Pattern incomeTransferPattern =
           Pattern.compile("Zachislenie na kartu (\\*\\d{4}): ([\\d\\s]+,*\\d*) (\\w{1,3})" +
                   "\\. , (.*) [Bb]alans:([\\d\\s]+,*\\d*) (\\w{1,3}).*");

    /**
     * Cyrillic form with dot decimals. The currency classes add "р" because \w matches only ASCII
     * letters, digits and underscore unless Unicode classes are enabled.
     */
    private final Pattern incomeTransfer2Pattern =
            Pattern.compile("Зачисление на карту (\\*\\d{4}): ([\\d\\s]+\\.*\\d*) ([\\wр]{1,3})" +
                    "\\. ?, (.*) [Бб]аланс:([\\d\\s]+\\.*\\d*) ([\\wр]{1,3}).*");

    /**
     * Groups run amount, currency, sender, card, balance and balance currency, so
     * parseIncomeTransfer3 reads the card from group 4 and the sender from group 3.
     */
    private final Pattern incomeTransfer3Pattern =
            Pattern.compile("Вам\\sзачислено\\s([\\d\\s]+\\.*\\d*)\\s([\\wр]{1,3})\\.\\sот\\s(.*)\\." +
                    "\\sКарта\\s(\\*\\d{4})\\.\\sДоступно\\s([\\d\\s]+\\.*\\d*)\\s([\\wр]{1,3}).*");

    /**
     * The available balance is matched but not captured, so only its currency in group 4 reaches
     * the result and no accountBalance is written.
     */
    private final Pattern incomeTransfer4Pattern =
            Pattern.compile("Вам\\sперевели\\s([\\d\\s]+\\.*\\d*)\\s([\\wр]{1,3})\\.\\sна\\sкарту\\s" +
                    "(\\*\\d{4})\\.\\sДоступно\\s[\\d\\s]+\\.*\\d*\\s([\\wр]{1,3}).*");

    /**
     * The amount alternative accepts either space-grouped thousands or a plain number. The lazy
     * group 2 stops at the first space that precedes a valid amount, so "Пополнение карты *1234:
     * Перевод 1 500.00 р. Баланс: 3 000.00 р." yields "Перевод" and "1 500.00".
     */
    private final Pattern transferPattern =
            Pattern.compile("Пополнение карты (\\*\\d{4}): (.*?) (\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*) "
                    + "([\\wр]{1,3})\\. [Бб]аланс: ([\\d\\s]+\\.*\\d*) ([\\wр]{1,3}).*");

    private final Pattern transferRefillPattern =
            Pattern.compile("Вы внесли ([\\d\\s]+\\.*\\d*) ([\\wр]{1,3})\\. на карту (\\*\\d{4})\\. "
                    + "[Д|д]оступно ([\\d\\s]+\\.*\\d*) ([\\wр]{1,3}).*");

    /**
     * The place text in group 4 is greedy, so it runs up to the last " balans: " or " Balans: " in
     * the message.
     */
    private final Pattern expenseLatinPattern =
            Pattern.compile("Pokupka po karte: (\\*\\d{4}) ([\\d\\s]+\\.*\\d*) (\\w{1,3})\\. "
                    + "[Mm]esto (.*) [Bb]alans: ([\\d\\s]+\\.*\\d*) (\\w{1,3}).*");

    /**
     * Each currency group accepts up to three ASCII word characters or the single letter "р".
     */
    private final Pattern expense2Pattern =
            Pattern.compile("Покупка по карте: (\\*\\d{4}) ([\\d\\s]+\\.*\\d*) (\\w{1,3}|р)\\. "
                    + "[Мм]есто (.*) [Бб]аланс: ([\\d\\s]+\\.*\\d*) (\\w{1,3}|р).*");

    /**
     * As in the fourth income pattern, the remaining balance is matched but not captured, so only
     * its currency is available.
     */
    private final Pattern transferExpensePattern =
            Pattern.compile("Вы\\sперевели\\s([\\d\\s]+\\.*\\d*)\\s([\\wр]{1,3})\\.\\sс\\sкарты\\s" +
                    "(\\*\\d{4})\\.\\s[Д|д]оступно\\s[\\d\\s]+\\.*\\d*\\s([\\wр]{1,3}).*");

    /**
     * Keys are stored as given, and "transfer2" is bound to parseTransferRefill, so keys do not
     * always mirror method names.
     */
    public OtkritieNotificationParser() {
        super("OTKRITIE");
        handlers.put("incomeTransfer", letter -> parseIncomeTransfer(letter));
        handlers.put("incomeTransfer2", letter -> parseIncomeTransfer2(letter));
        handlers.put("incomeTransfer3", letter -> parseIncomeTransfer3(letter));
        handlers.put("incomeTransfer4", letter -> parseIncomeTransfer4(letter));
        handlers.put("expense", letter -> parseExpense(letter));
        handlers.put("expense2", letter -> parseExpense2(letter));
        handlers.put("transfer", letter -> parseTransfer(letter));
        handlers.put("transfer2", letter -> parseTransferRefill(letter));
        handlers.put("transferExpense", letter -> parseTransferExpense(letter));
    }

    // Accepts a comma as the decimal separator.
    private long parseCommaDecimalAmount(String s) {
        // When a dot is already present, as in the Cyrillic patterns, the text passes through
        // unchanged.
        return super.parseAmount(s.replace(',', '.'));
    }

    private JSONObject parseExpense(MessageDetails messageDetails) {
        try {
            // Although this handler is registered under "expense", it matches only the Latin
            // purchase pattern; the Cyrillic text is handled by parseExpense2.
            final Matcher matcher = expenseLatinPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            String accountName = withSourcePrefix(matcher.group(1));
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", accountName);
            result.put("currencyName", matcher.group(3));
            result.put("accountBalance", parseAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            // The place text serves as both category and comment.
            result.put("categoryName", matcher.group(4));
            result.put("comment", matcher.group(4));

            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private JSONObject parseExpense2(MessageDetails messageDetails) {
        try {
            final Matcher matcher = expense2Pattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            String accountName = withSourcePrefix(matcher.group(1));
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", accountName);
            result.put("currencyName", matcher.group(3));
            result.put("accountBalance", parseAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("categoryName", matcher.group(4));
            result.put("comment", matcher.group(4));

            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private JSONObject parseIncomeTransfer(MessageDetails messageDetails) {
        try {
            final Matcher matcher = incomeTransferPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            // The amount uses comma decimals here, so "1 234,50" becomes "1 234.50" before
            // parseAmount sees it.
            final long amount = parseCommaDecimalAmount(matcher.group(2));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            String toAccountName = withSourcePrefix(matcher.group(1));
            final String categoryName = matcher.group(4);
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", toAccountName);
            result.put("currencyName", matcher.group(3));
            result.put("accountBalance", parseCommaDecimalAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("categoryName", categoryName);
            result.put("comment", categoryName);
            // The combined account name is the prefixed card name, a space, then the sender text,
            // so each distinct sender gives a distinct name.
            result.put("accountName", toAccountName + " " + categoryName);

            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private JSONObject parseIncomeTransfer2(MessageDetails messageDetails) {
        try {
            final Matcher matcher = incomeTransfer2Pattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            // The amount is dot-formatted and parsed directly, while the balance still goes
            // through the comma conversion, which leaves dot text unchanged.
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            String toAccountName = withSourcePrefix(matcher.group(1));
            final String categoryName = matcher.group(4);
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", toAccountName);
            result.put("currencyName", matcher.group(3));
            result.put("accountBalance", parseCommaDecimalAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("categoryName", categoryName);
            result.put("comment", categoryName);
            result.put("accountName", toAccountName + " " + categoryName);

            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private JSONObject parseIncomeTransfer3(MessageDetails messageDetails) {
        try {
            final Matcher matcher = incomeTransfer3Pattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            // In this pattern the card is group 4 and the sender is group 3.
            String toAccountName = withSourcePrefix(matcher.group(4));
            final String categoryName = matcher.group(3);
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", toAccountName);
            result.put("currencyName", matcher.group(2));
            result.put("accountBalance", parseCommaDecimalAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("categoryName", categoryName);
            result.put("comment", categoryName);
            result.put("accountName", toAccountName + " " + categoryName);

            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private JSONObject parseIncomeTransfer4(MessageDetails messageDetails) {
        try {
            final Matcher matcher = incomeTransfer4Pattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1, (byte) 2);
            String toAccountName = withSourcePrefix(matcher.group(3));
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", toAccountName);
            result.put("currencyName", matcher.group(2));
            // Only the balance currency is stored; no accountBalance key is written because the
            // pattern does not capture the balance.
            result.put("accountCurrencyName", matcher.group(4));

            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private JSONObject parseTransfer(MessageDetails messageDetails) {
        try {
            final Matcher matcher = transferPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            // Group 3 may hold space-separated thousands such as "1 500.00" and is passed to
            // parseAmount as captured.
            final long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 2);
            String toAccountName = withSourcePrefix(matcher.group(1));
            final String categoryName = matcher.group(2);
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", toAccountName);
            result.put("currencyName", matcher.group(4));
            result.put("accountBalance", parseCommaDecimalAmount(matcher.group(5)));
            result.put("accountCurrencyName", matcher.group(6));
            result.put("comment", categoryName);
            // The description before the amount goes into comment and, after the card name, into
            // accountName; no categoryName is set here.
            result.put("accountName", toAccountName + " " + categoryName);

            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private JSONObject parseTransferRefill(MessageDetails messageDetails) {
        try {
            final Matcher matcher = transferRefillPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 2);
            String toAccountName = withSourcePrefix(matcher.group(3));
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", toAccountName);
            result.put("currencyName", matcher.group(2));
            result.put("accountBalance", parseCommaDecimalAmount(matcher.group(4)));
            result.put("accountCurrencyName", matcher.group(5));
            // The account name is the prefixed card name followed by " REFILL", since this text
            // carries no sender or description.
            result.put("accountName", toAccountName + " REFILL");

            return result;
        } catch (Exception e) {

        }
        return null;
    }

    private JSONObject parseTransferExpense(MessageDetails messageDetails) {
        try {
            final Matcher matcher = transferExpensePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) return null;

            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            // Codes 2 and 0 are passed in that order. The card is written as accountName rather
            // than toAccountName, and no balance is stored because the pattern does not capture
            // it.
            putOperations(result, (byte) 2, (byte) 0);
            String accountName = withSourcePrefix(matcher.group(3));
            result.put("date", messageDetails.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", accountName);
            result.put("currencyName", matcher.group(2));
            result.put("accountCurrencyName", matcher.group(4));

            return result;
        } catch (Exception e) {

        }
        return null;
    }

}
