/*
 * Turns SOVCOM-BANK SMS texts, most of them about the Халва card, into JSONObjects. The
 * constructor registers eleven handlers in the inherited handlers map, and each is tied to one
 * regular expression and one builder method. These texts carry no date, so every result takes its
 * date from the message's own timestamp. Each handler needs a whole-text match, rejects a zero
 * amount, and returns null on a mismatch or on any exception. Amounts here are digits with
 * optional dots and decimals, so a space or comma inside a number makes the match fail.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

/**
 * Разбор SMS банка SOVCOM-BANK в JSONObject:
 * оплаты, платежи и пополнения карты Халва, проценты на остаток, снятие наличных, погашение кредита.
 */
public class SovcomBankParser extends RuleProvider {
    /**
     * Matches a Халва purchase with a card number. The groups are: 2 card with its asterisk
     * prefix, 3 amount, 4 currency (one to three non-space characters, then a dot), 5 merchant up
     * to ". Доступный лимит рассрочки". For example, "Халва *1234 Оплата 250.00 р. SHOP. Доступный
     * лимит рассрочки ..." gives amount "250.00", currency "р" and merchant "SHOP".
     */
    private final Pattern halvaPurchasePattern = Pattern.compile(
            "(Карта )?Халва (\\*\\d{4}) [Оо]плата (\\d+\\.*\\d*) (\\S{1,3})\\. (.*)\\. Доступный лимит рассрочки.*");

    /**
     * Matches a Халва purchase with no card number. The groups are 1 amount, 2 currency, 3
     * merchant up to the last " Баланс", and 4 balance. It cannot overlap halvaPurchasePattern,
     * because "оплата" must come directly after "Халва ".
     */
    private final Pattern halvaBalancePattern = Pattern.compile(
            "Халва [Оо]плата (\\d+\\.*\\d*) (\\S{1,3}) (.*) [Бб]аланс (\\d+\\.*\\d*).*");

    /**
     * Java's \w covers only ASCII letters, digits and underscore unless UNICODE_CHARACTER_CLASS is
     * set, so the Cyrillic currency "р" needs its own alternative. The dot after the currency is
     * optional. The groups are 1 card, 2 amount, 3 currency, 4 merchant and 5 balance.
     */
    private final Pattern cardBalancePattern = Pattern.compile(
            "(\\*\\w{4})\\s[Оо]плата\\s(\\d+\\.*\\d*)\\s(\\w{1,3}|р)\\.?\\s(.*)\\s[Бб]аланс\\s(\\d+\\.*\\d*).*");

    /**
     * Starts at "Оплата" and has no card. Group 3, the merchant, runs to the last " Рассрочка " or
     * " рассрочка ".
     */
    private final Pattern installmentPattern = Pattern.compile(
            "[Оо]плата\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\s(.*)\\s[рР]ассрочка\\s.*");

    /**
     * Matches a payment notice, with an optional "min " before "платеж". The amount is group 2.
     */
    private final Pattern halvaPaymentPattern = Pattern.compile(
            "ХАЛВА\\s(min\\s)?платеж\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\s[Пп]огашен\\..*");

    /**
     * Matches an interest notice for a numbered card. Group 1 is the card and group 2 the amount.
     */
    private final Pattern halvaInterestPattern = Pattern.compile(
            "Халва (\\*\\d{4}) зачислены % на остаток собственных средств (\\d+\\.*\\d*).*");

    /**
     * Matches the same kind of interest notice with no card number. The amount is group 1.
     */
    private final Pattern halvaInterestBalancePattern = Pattern.compile(
            "ХАЛВА зачислены % на остаток (\\d+\\.*\\d*).*");

    /**
     * Matches a refill of a numbered card. Group 2 is the card and group 3 the amount.
     */
    private final Pattern halvaRefillPattern = Pattern.compile(
            "(Карта )?Халва (\\*\\d{4}) [Пп]ополнена (\\d+\\.*\\d*) (\\S{1,3})\\. Доступный лимит рассрочки.*");

    /**
     * Matches a refill with no card number. "пополнена" must come directly after the card word, so
     * texts that contain "*1234" reach only halvaRefillPattern. The amount is group 3.
     */
    private final Pattern halvaRefillAltPattern = Pattern.compile(
            "(Карта )?(Халва|ХАЛВА) [Пп]ополнена (\\d+\\.*\\d*) (\\S{1,3}).*");

    /**
     * Matches a cash withdrawal. The groups are 1 card, 2 amount, 3 currency (followed by one or
     * two dots), 4 balance and 5 balance currency.
     */
    private final Pattern cashWithdrawPattern = Pattern.compile(
            "(\\*\\d{4})\\s[Сс]нято\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\.?\\s[Бб]аланс\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\..*");

    /**
     * The text must begin with the amount. Group 2 is "погашение кредита " plus a run of
     * ASCII-only \w characters, so that run is empty when the next word is Cyrillic, and the rest
     * goes to ".*".
     */
    private final Pattern creditPaymentPattern = Pattern.compile(
            "(\\d+\\.*\\d*)\\s\\S{1,3}\\sвнесено\\sв\\s(погашение\\sкредита\\s\\w*).*");

    public SovcomBankParser() {
        super("SOVCOM-BANK");
        handlers.put("halvaExpense", message -> parseHalvaExpense(message));
        handlers.put("halva3Expense", message -> parseHalva3Expense(message));
        handlers.put("halva6Expense", message -> parseHalva6Expense(message));
        handlers.put("expense", message -> parseExpense(message));
        handlers.put("expense2", message -> parseExpense2(message));
        handlers.put("halvaIncome", message -> parseHalvaIncome(message));
        handlers.put("halva2Income", message -> parseHalva2Income(message));
        handlers.put("halvaRefille", message -> parseHalvaRefill(message));
        handlers.put("halvaRefill2", message -> parseHalvaRefill2(message));
        handlers.put("withdraw", message -> parseWithdraw(message));
        handlers.put("credit", message -> parseCredit(message));
    }

    /**
     * Records only code 2. The card name becomes accountName, and the same name with " WITHDRAW"
     * appended becomes toAccountName.
     */
    private JSONObject parseWithdraw(MessageDetails message) {
        try {
            Matcher matcher = cashWithdrawPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(1));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 2);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", accountName + " WITHDRAW");
            result.put("accountName", accountName);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records code 0 and sets no account fields. The captured "погашение кредита ..." phrase is
     * used as both category and comment.
     */
    private JSONObject parseCredit(MessageDetails message) {
        try {
            Matcher matcher = creditPaymentPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("categoryName", matcher.group(2));
            result.put("comment", matcher.group(2));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a card purchase that reports a balance, using code 0. The account comes from group 1
     * through withSourcePrefix, the balance from group 5, and the merchant is used as both
     * category and comment.
     */
    private JSONObject parseExpense(MessageDetails message) {
        try {
            Matcher matcher = cardBalancePattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(1)));
            result.put("accountBalance", parseAmount(matcher.group(5)));
            result.put("categoryName", matcher.group(4));
            result.put("comment", matcher.group(4));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles an instalment purchase. The account name is the literal "SOVCOM-BANK" and is not
     * passed through withSourcePrefix.
     */
    private JSONObject parseExpense2(MessageDetails message) {
        try {
            Matcher matcher = installmentPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", "SOVCOM-BANK");
            result.put("categoryName", matcher.group(3));
            result.put("comment", matcher.group(3));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a Халва purchase with no card number. The account is withSourcePrefix applied to the
     * literal "Халва", and the merchant from group 3 is used as category and comment.
     */
    private JSONObject parseHalva3Expense(MessageDetails message) {
        try {
            Matcher matcher = halvaBalancePattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix("Халва"));
            result.put("categoryName", matcher.group(3));
            result.put("comment", matcher.group(3));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a payment notice with code 0. The account is withSourcePrefix("Халва"), and no
     * category or comment is set.
     */
    private JSONObject parseHalva6Expense(MessageDetails message) {
        try {
            Matcher matcher = halvaPaymentPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix("Халва"));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a Халва purchase with a card number. The account comes from the "*1234"-style group
     * 2, and the merchant from group 5.
     */
    private JSONObject parseHalvaExpense(MessageDetails message) {
        try {
            Matcher matcher = halvaPurchasePattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 0);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("accountName", withSourcePrefix(matcher.group(2)));
            result.put("categoryName", matcher.group(5));
            result.put("comment", matcher.group(5));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles an interest credit with code 1. The card from group 1 becomes toAccountName, and a
     * fixed text is used as both category and comment.
     */
    private JSONObject parseHalvaIncome(MessageDetails message) {
        try {
            Matcher matcher = halvaInterestPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", withSourcePrefix(matcher.group(1)));
            result.put("categoryName", "Халва. % на остаток");
            result.put("comment", "Халва. % на остаток");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles an interest credit with no card number. It uses the same fixed texts, and the
     * destination is withSourcePrefix("Халва").
     */
    private JSONObject parseHalva2Income(MessageDetails message) {
        try {
            Matcher matcher = halvaInterestBalancePattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 1);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", withSourcePrefix("Халва"));
            result.put("categoryName", "Халва. % на остаток");
            result.put("comment", "Халва. % на остаток");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a refill with code 2. The card is toAccountName, and the same name with " REFILL"
     * appended is accountName, the reverse of the layout in parseWithdraw.
     */
    private JSONObject parseHalvaRefill(MessageDetails message) {
        try {
            Matcher matcher = halvaRefillPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            String accountName = withSourcePrefix(matcher.group(2));
            JSONObject result = new JSONObject();
            putOperations(result, (byte) 2);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", accountName);
            result.put("accountName", accountName + " REFILL");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a refill with no card number. Both names are built from the literal "Халва" without
     * passing through withSourcePrefix.
     */
    private JSONObject parseHalvaRefill2(MessageDetails message) {
        try {
            Matcher matcher = halvaRefillAltPattern.matcher(message.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(3));
            if (amount == 0) return null;

            JSONObject result = new JSONObject();
            putOperations(result, (byte) 2);
            result.put("date", message.getTimestamp().getTime());
            result.put("amount", amount);
            result.put("toAccountName", "Халва");
            result.put("accountName", "Халва" + " REFILL");
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
