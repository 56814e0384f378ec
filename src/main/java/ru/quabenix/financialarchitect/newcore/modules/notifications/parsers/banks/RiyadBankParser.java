/*
 * Maps four purchase message shapes, three in non-Latin text and one in English, to a single
 * ExpenseNotification each. Every rule runs escapeNonLatin and then flattenNewlinesToSpaces before
 * matching, reads the amount from group 3 with parseAmount, returns null for zero, and fills the
 * expense with the card digits, both currencies and the merchant text. The four handlers are
 * identical, so the rules differ only in their regex and therefore in where each group is found in
 * the message.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class RiyadBankParser extends AbstractTransactionParser {

    /**
     * Only a name is registered here; unlike the other parsers no category identifier is set.
     */
    public RiyadBankParser() {
        super("RiyadBank");
        setNames("RiyadBank");
    }

    @Override
    protected MessagePattern[] createRules() {
        // The non-Latin patterns match a literal backslash, a u and lowercase hex digits without
        // zero padding, not the characters themselves; each such backslash needs four in the Java
        // source. These rules therefore depend on the text reaching the regex in exactly that
        // escaped form.
        return new MessagePattern[]{
                // Покупка по карте (арабский текст)
                new MessagePattern("\\\\u634\\\\u631\\\\u627\\\\u621\\s\\\\u639\\\\u628\\\\u631\\s\\\\u646\\\\u642\\\\u627\\\\u637\\s\\\\u628\\\\u64a\\\\u639\\s\\\\u62f\\\\u648\\\\u644\\\\u64a\\\\u629\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:.*;\\\\u625\\\\u626\\\\u62a\\\\u645\\\\u627\\\\u646\\\\u64a\\\\u629\\s(\\d+)\\*\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:(\\w{3})\\s(\\d+\\.*\\d*)\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f:(\\w{3})\\s\\d+\\.*\\d*\\s+\\\\u645\\\\u646:(.*)\\s\\\\u62f\\\\u648\\\\u644\\\\u629:.*\\s+\\\\u641\\\\u64a:[\\d\\s:-]+.*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.escapeNonLatin(),
                                MessagePattern.flattenNewlinesToSpaces())),
                        (matcher, message) -> {
                            // Rule 1: group 1 is the digits before "*", group 2 the
                            // three-character operation currency, group 3 the amount of digits
                            // with an optional dot part, group 4 the balance currency, and group 5
                            // the merchant text between its label and the next escaped label.
                            // Everything between the first labelled colon and the semicolon is
                            // skipped with '.*'.
                            final long amount = parseAmount(matcher.group(3));
                            if (amount == 0) return null;
                            ParseResult builder = new ParseResult();
                            // Only the captured digits, not the trailing asterisk, go through
                            // withPrefix to form the account name.
                            final String accountId = withPrefix(matcher.group(1));
                            ExpenseNotification bundle = builder.addDataSet().getOrCreate(ExpenseNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(accountId);
                            bundle.setCurrencyName(matcher.group(2));
                            bundle.setAccountCurrencyName(matcher.group(4));
                            bundle.setCategoryName(matcher.group(5));
                            bundle.setComment(matcher.group(5));
                            return builder;
                        }),
                // Покупка по карте (арабский текст)
                new MessagePattern("\\\\u634\\\\u631\\\\u627\\\\u621\\s\\\\u625\\\\u646\\\\u62a\\\\u631\\\\u646\\\\u62a\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:(\\d+)\\*;\\\\u625\\\\u626\\\\u62a\\\\u645\\\\u627\\\\u646\\\\u64a\\\\u629\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:(\\w{3})\\s(\\d+\\.*\\d*)\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f:(\\w{3})\\s\\d+\\.*\\d*\\s+\\\\u645\\\\u646:.*\\s+\\\\u644\\\\u62f\\\\u649:(.*)\\s+\\\\u641\\\\u64a:[\\d\\s:-]+.*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.escapeNonLatin(),
                                MessagePattern.flattenNewlinesToSpaces())),
                        (matcher, message) -> {
                            // Rule 2 takes the card digits right after the first labelled colon
                            // and ends them with "*;"; the text after the label that rule 1
                            // captures is skipped here with '.*', and group 5 comes after a later
                            // label, so the merchant value sits elsewhere in the message.
                            final long amount = parseAmount(matcher.group(3));
                            if (amount == 0) return null;
                            ParseResult builder = new ParseResult();
                            final String accountId = withPrefix(matcher.group(1));
                            ExpenseNotification bundle = builder.addDataSet().getOrCreate(ExpenseNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(accountId);
                            bundle.setCurrencyName(matcher.group(2));
                            bundle.setAccountCurrencyName(matcher.group(4));
                            bundle.setCategoryName(matcher.group(5));
                            bundle.setComment(matcher.group(5));
                            return builder;
                        }),
                // Покупка по карте (арабский текст)
                new MessagePattern("\\\\u634\\\\u631\\\\u627\\\\u621\\s\\\\u639\\\\u628\\\\u631\\s\\\\u646\\\\u642\\\\u627\\\\u637\\s\\\\u628\\\\u64a\\\\u639\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:(\\d+)\\*;\\\\u625\\\\u626\\\\u62a\\\\u645\\\\u627\\\\u646\\\\u64a\\\\u629.*\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:(\\w{3})\\s(\\d+\\.*\\d*)\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f:(\\w{3})\\s\\d+\\.*\\d*\\s+\\\\u645\\\\u646:(.*)\\s+\\\\u641\\\\u64a:[\\d\\s:-]+.*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.escapeNonLatin(),
                                MessagePattern.flattenNewlinesToSpaces())),
                        (matcher, message) -> {
                            // Rule 3 begins like rule 1 but lacks the extra escaped word rule 1
                            // has before the card label, and takes the card digits straight after
                            // that label; its group 5 runs greedily up to the whitespace before
                            // the timestamp label.
                            final long amount = parseAmount(matcher.group(3));
                            if (amount == 0) return null;
                            ParseResult builder = new ParseResult();
                            final String accountId = withPrefix(matcher.group(1));
                            ExpenseNotification bundle = builder.addDataSet().getOrCreate(ExpenseNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(accountId);
                            bundle.setCurrencyName(matcher.group(2));
                            bundle.setAccountCurrencyName(matcher.group(4));
                            bundle.setCategoryName(matcher.group(5));
                            bundle.setComment(matcher.group(5));
                            return builder;
                        }),
                // Покупка по карте (английский текст)
                new MessagePattern("POS\\sPurchase\\s+By:\\*(\\d+);.*\\s+Amount:(\\w{3})\\s(\\d+\\.?\\d*)\\s+Balance:(\\w+)\\s\\d+\\.?\\d*\\s+From:(.*)\\s+On:[\\d\\s:-]+.*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.escapeNonLatin(),
                                MessagePattern.flattenNewlinesToSpaces())),
                        (matcher, message) -> {
                            // Rule 4 is plain English yet still runs escapeNonLatin. Group 1 is
                            // the digits after "By:*", group 4 the balance currency as any run of
                            // word characters rather than exactly three, group 5 the greedy text
                            // after "From:" up to the whitespace before "On:". Its amount allows
                            // at most one dot, unlike the '\.*' of the other rules; "Amount:SAR
                            // 45.50" gives group 2 "SAR" and group 3 "45.50".
                            final long amount = parseAmount(matcher.group(3));
                            if (amount == 0) return null;
                            ParseResult builder = new ParseResult();
                            final String accountId = withPrefix(matcher.group(1));
                            // Merchant text from group 5 serves as both category and comment, the
                            // same as in the three rules above.
                            ExpenseNotification bundle = builder.addDataSet().getOrCreate(ExpenseNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(accountId);
                            bundle.setCurrencyName(matcher.group(2));
                            bundle.setAccountCurrencyName(matcher.group(4));
                            bundle.setCategoryName(matcher.group(5));
                            bundle.setComment(matcher.group(5));
                            return builder;
                        })
        };
    }
}
