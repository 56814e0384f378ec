/*
 * Reads English-language bank messages with three regular-expression rules, each built with the
 * MessagePattern.flattenNewlinesToSpaces() option. Every handler parses the amount, returns null
 * when it is zero, and otherwise records one ExpenseNotification in a single data set of a new
 * ParseResult, dated at the message's receive time. The account name always passes through
 * withPrefix.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class ScbplNotificationParser extends AbstractTransactionParser {

    /**
     * Gives the base class its key and the sender name it registers through setNames.
     */
    public ScbplNotificationParser() {
        super("SCBPL");

        setNames("7220");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("(Dear\\sCustomer,\\sThank\\syou\\.\\s)?Your\\s\\w+\\s\\w+\\sCard\\s([\\dx]+)\\spayment\\sof\\s(\\w+|\\S)\\s([\\d\\s]+\\.*\\d*)\\shas\\sbeen\\sreceived\\..*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, rule) -> {
                    // Card payment received: group 1 is an optional greeting, 2 the card number of
                    // digits and x, 3 the currency as a word or one symbol, 4 the amount; "USD 1
                    // 200.00" splits into "USD" and "1 200.00".
                    long v = parseAmount(matcher.group(4));
                    if (v == 0) return null;
                    ParseResult tx = new ParseResult();
                    ExpenseNotification last = tx.addDataSet().getOrCreate(ExpenseNotification.class);
                    last.setDate(rule.getReceivedAt().getTime());
                    last.setAmount(v);
                    last.setCurrencyName(matcher.group(3));
                    last.setAccountName(withPrefix(matcher.group(2)));
                    return tx;
                }),
                new MessagePattern("(Dear\\sClient,\\s)?([Aa]\\s)?[Tt]ransaction\\sof\\s(\\w+|\\S)\\s([\\d\\s]+\\.*\\d*)\\shas\\sbeen\\scompleted\\son\\sAccount\\sNo\\.\\s([\\d\\-\\*]+)\\son\\s[\\d\\-]+\\s.*\\sAvail\\.\\sBal:\\s(\\w+|\\S)\\s[\\d\\s]+\\.*\\d*.*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, rule) -> {
                    // Completed transaction: group 5 is the account number of digits, dashes and
                    // asterisks, a date of digits and dashes is skipped, and group 6 is the
                    // currency of the available balance.
                    long v = parseAmount(matcher.group(4));
                    if (v == 0) return null;
                    ParseResult tx = new ParseResult();
                    ExpenseNotification last = tx.addDataSet().getOrCreate(ExpenseNotification.class);
                    last.setDate(rule.getReceivedAt().getTime());
                    last.setAmount(v);
                    last.setAccountName(withPrefix(matcher.group(5)));
                    last.setCurrencyName(matcher.group(3));
                    last.setComment(matcher.group(6));
                    return tx;
                }),
                new MessagePattern("(Dear\\sClient,\\s)(\\w+|\\S)\\s([\\d\\s]+\\.*\\d*)\\shave\\sbeen\\spaid\\sat\\s(.*)\\son\\s[\\d\\-]+\\s.*\\sCard\\sno\\s([\\dx]+)\\.\\sAvail\\sLimit\\s(\\w{1,3}|\\S)[\\d\\s]+\\.*\\d*.*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, rule) -> {
                    // Payment at a merchant: the greeting is required here, group 4 is the
                    // merchant text, also stored as category, 5 the card, 6 the limit currency of
                    // one to three word characters or a symbol.
                    long v = parseAmount(matcher.group(3));
                    if (v == 0) return null;
                    ParseResult tx = new ParseResult();
                    ExpenseNotification last = tx.addDataSet().getOrCreate(ExpenseNotification.class);
                    last.setDate(rule.getReceivedAt().getTime());
                    last.setAmount(v);
                    last.setAccountName(withPrefix(matcher.group(5)));
                    last.setCurrencyName(matcher.group(2));
                    last.setComment(matcher.group(6));
                    last.setCategoryName(matcher.group(4));
                    last.setAccountCurrencyName(matcher.group(6));
                    return tx;
                }),
        };
    }
}
