/*
 * Turns EmiratesNBD SMS texts into ExpenseNotification records through two MessagePattern rules.
 * Each rule lists escapeNonLatin before flattenNewlinesToSpaces as its preprocessing chain. Its
 * regular expression matches the non-Latin keywords as literal backslash-u sequences, so the text
 * must reach the matcher in that escaped form. A matching rule parses the amount with parseAmount
 * and returns null when it is zero. Otherwise it fills one data set with the receive time, the
 * prefixed card digits and the captured currencies.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class EmiratesNbdParser extends AbstractTransactionParser {
    public EmiratesNbdParser() {
        super("EmiratesNBD");
        setNames("EmiratesNBD");
    }

    @Override
    protected MessagePattern[] createRules() {
        // First rule: group 1 is the card digits before the asterisks and group 2 an amount of
        // digits and commas with an optional dot, such as '1,250.00', that must end in a digit.
        // Group 3 is a three-character currency, group 4 free text and group 5 the currency of the
        // balance that follows. The trailing run after the last keyword is matched but not
        // captured.
        return new MessagePattern[]{
                new MessagePattern("\\\\u634\\\\u631\\\\u627\\\\u621\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:\\s(\\d+)\\*+;Visa\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:\\s([\\d,]+\\.*\\d+)\\s(\\w{3})\\s+\\\\u644\\\\u62f\\\\u649:\\s(.*)\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f:\\s[\\d,]+\\.*\\d+\\s(\\w{3})\\s+\\\\u641\\\\u64a:\\s[\\d-\\s:]+.*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.escapeNonLatin(), MessagePattern.flattenNewlinesToSpaces()})), (matcher, message) -> {
                    long amount = this.parseAmount(matcher.group(2));
                    if (amount == 0L) {
                        return null;
                    } else {
                        ParseResult result = new ParseResult();
                        String account = this.withPrefix(matcher.group(1));
                        ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        expense.setDate(message.getReceivedAt().getTime());
                        expense.setAmount(amount);
                        expense.setAccountName(account);
                        expense.setCurrencyName(matcher.group(3));
                        expense.setAccountCurrencyName(matcher.group(5));
                        // The free text of group 4 serves as both category and comment.
                        expense.setCategoryName(matcher.group(4));
                        expense.setComment(matcher.group(4));
                        return result;
                    }
                }), new MessagePattern("\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629\\s\\\\u625\\\\u626\\\\u62a\\\\u645\\\\u627\\\\u646\\\\u64a\\\\u629:\\s\\\\u62a\\\\u623\\\\u643\\\\u64a\\\\u62f\\s\\\\u627\\\\u644\\\\u633\\\\u62f\\\\u627\\\\u62f\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:\\s(\\d+)\\*+;\\\\u625\\\\u626\\\\u62a\\\\u645\\\\u627\\\\u646\\\\u64a\\\\u629\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:\\s([\\d,]+\\.*\\d+)\\s(\\w{3})\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f:\\s[\\d,]+\\.*\\d+\\s(\\w{3})\\s+\\\\u641\\\\u64a:\\s[\\d-\\s:]+.*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.escapeNonLatin(), MessagePattern.flattenNewlinesToSpaces()})), (matcher, message) -> {
                    long amount = this.parseAmount(matcher.group(2));
                    if (amount == 0L) {
                        return null;
                    } else {
                        ParseResult result = new ParseResult();
                        String account = this.withPrefix(matcher.group(1));
                        ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        expense.setDate(message.getReceivedAt().getTime());
                        expense.setAmount(amount);
                        expense.setAccountName(account);
                        expense.setCurrencyName(matcher.group(3));
                        expense.setAccountCurrencyName(matcher.group(4));
                        return result;
                    }
                })};
    }
}
