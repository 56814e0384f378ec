/*
 * Turns urpay SMS texts into notification records through four MessagePattern rules: one income
 * rule followed by three expense rules. Each rule lists escapeNonLatin before
 * flattenNewlinesToSpaces and matches non-Latin keywords as literal backslash-u sequences, so the
 * text must reach the matcher in that escaped form. Each lambda parses the amount with parseAmount
 * and returns null for zero. Otherwise it fills one data set with the receive time, the prefixed
 * card digits and the captured currency. The account currency is never read from the text: every
 * rule sets the literal 'SAR'.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class UrPayParser extends AbstractTransactionParser {
    public UrPayParser() {
        super("URPay");
        this.setNames("urpay");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Income rule: two whitespace characters precede the card digits in group 1, which must be
        // followed by exactly three asterisks and ';urpay'. The currency (group 2) comes before
        // the amount (group 3). The amount needs digits, a dot and digits, so 'SAR 25.50' matches
        // but 'SAR 25' does not.
        return new MessagePattern[]{
                new MessagePattern("\\\\u627\\\\u633\\\\u62a\\\\u631\\\\u62f\\\\u627\\\\u62f\\s\\\\u646\\\\u642\\\\u62f\\\\u64a\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:\\s\\s(\\d+)\\*\\*\\*;urpay\\s\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:\\s(\\w{3})\\s(\\d+\\.\\d+)\\s+\\\\u641\\\\u64a:\\s[\\d-\\s:]+.*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.escapeNonLatin(), MessagePattern.flattenNewlinesToSpaces()})), (matcher, message) -> {
                    long amount = this.parseAmount(matcher.group(3));
                    if (amount == 0L) {
                        return null;
                    } else {
                        ParseResult result = new ParseResult();
                        IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                        income.setDate(message.getReceivedAt().getTime());
                        income.setAmount(amount);
                        income.setAccountName(this.withPrefix(matcher.group(1)));
                        income.setCurrencyName(matcher.group(2));
                        income.setAccountCurrencyName("SAR");
                        // Category and comment are the fixed text 'Cashback', not text from the
                        // message.
                        income.setCategoryName("Cashback");
                        income.setComment("Cashback");
                        return result;
                    }
                }), new MessagePattern("\\\\u634\\\\u631\\\\u627\\\\u621\\s\\\\u625\\\\u646\\\\u62a\\\\u631\\\\u646\\\\u62a\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:\\s\\surpay\\s\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629\\s\\*\\*\\*(\\d+)\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:\\s(\\w{3})\\s(\\d+\\.\\d+)\\s+\\\\u644\\\\u62f\\\\u649:\\s(.*)\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f:\\s\\d+\\.\\d+\\s+\\\\u641\\\\u64a:\\s[\\d-\\s:]+.*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.escapeNonLatin(), MessagePattern.flattenNewlinesToSpaces()})), (matcher, message) -> {
                    long amount = this.parseAmount(matcher.group(3));
                    if (amount == 0L) {
                        return null;
                    } else {
                        String account = this.withPrefix(matcher.group(1));
                        String note = matcher.group(4);
                        ParseResult result = new ParseResult();
                        ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        expense.setDate(message.getReceivedAt().getTime());
                        expense.setAmount(amount);
                        expense.setAccountName(account);
                        expense.setCurrencyName(matcher.group(2));
                        expense.setAccountCurrencyName("SAR");
                        expense.setCategoryName(note);
                        expense.setComment(note);
                        return result;
                    }
                }), new MessagePattern("\\\\u634\\\\u631\\\\u627\\\\u621\\s\\\\u639\\\\u628\\\\u631\\s\\\\u646\\\\u642\\\\u627\\\\u637\\s\\\\u628\\\\u64a\\\\u639\\s\\\\u62f\\\\u648\\\\u644\\\\u64a\\\\u629\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:\\s(\\d+)\\*\\*\\*;urpay\\s\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629\\s+\\\\u644\\\\u62f\\\\u649:\\s([^:]*)\\s+.*\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:\\s(\\w{3})\\s(\\d+\\.\\d+)\\s+\\\\u641\\\\u64a:\\s[\\d-\\s:]+\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f\\\\u643\\s\\\\u627\\\\u644\\\\u62d\\\\u627\\\\u644\\\\u64a:\\s\\d+\\.\\d+.*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.escapeNonLatin(), MessagePattern.flattenNewlinesToSpaces()})), (matcher, message) -> {
                    long amount = this.parseAmount(matcher.group(4));
                    if (amount == 0L) {
                        return null;
                    } else {
                        String account = this.withPrefix(matcher.group(1));
                        String note = matcher.group(2);
                        ParseResult result = new ParseResult();
                        ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        expense.setDate(message.getReceivedAt().getTime());
                        expense.setAmount(amount);
                        expense.setAccountName(account);
                        expense.setCurrencyName(matcher.group(3));
                        expense.setAccountCurrencyName("SAR");
                        expense.setCategoryName(note);
                        expense.setComment(note);
                        return result;
                    }
                }), new MessagePattern("\\\\u634\\\\u631\\\\u627\\\\u621\\s\\\\u639\\\\u628\\\\u631\\s\\\\u646\\\\u642\\\\u627\\\\u637\\s\\\\u627\\\\u644\\\\u628\\\\u64a\\\\u639\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:\\s(\\d+)\\*\\*\\*;urpay\\s\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629\\s+\\\\u645\\\\u628\\\\u644\\\\u63a:\\s(\\w{3})\\s(\\d+\\.\\d+)\\s+\\\\u644\\\\u62f\\\\u649:\\s(.*)\\s+\\\\u641\\\\u64a:\\s[\\d-\\s:]+\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f\\\\u643\\s\\\\u627\\\\u644\\\\u62d\\\\u627\\\\u644\\\\u64a:\\s\\d+\\.\\d+.*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.escapeNonLatin(), MessagePattern.flattenNewlinesToSpaces()})), (matcher, message) -> {
                    long amount = this.parseAmount(matcher.group(3));
                    if (amount == 0L) {
                        return null;
                    } else {
                        String account = this.withPrefix(matcher.group(1));
                        String note = matcher.group(4);
                        ParseResult result = new ParseResult();
                        ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        expense.setDate(message.getReceivedAt().getTime());
                        expense.setAmount(amount);
                        expense.setAccountName(account);
                        expense.setCurrencyName(matcher.group(2));
                        // As in the other rules, the captured currency goes only to currencyName
                        // while the account currency stays the literal 'SAR'.
                        expense.setAccountCurrencyName("SAR");
                        expense.setCategoryName(note);
                        expense.setComment(note);
                        return result;
                    }
                })};

    }
}
