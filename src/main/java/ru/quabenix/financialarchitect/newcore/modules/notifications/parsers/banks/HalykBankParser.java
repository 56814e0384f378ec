/*
 * Turns Halyk Bank notification texts into expense records. The constructor registers a sender key
 * and an app package id with the base class, and createRules supplies two regex patterns, each
 * applied after newlines are flattened to spaces. A pattern's lambda maps capture groups onto an
 * ExpenseNotification inside a fresh ParseResult, or returns null when the parsed amount is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class HalykBankParser extends AbstractTransactionParser {
    public HalykBankParser() {
        super("HALYKBANK");
        setCategories("kz.kkb.homebank");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Receipt payment: groups are operation, account, payee, amount, currency
                new MessagePattern("(Оплата\\sквитанции)\\s(.*)\\.,[^,]*,[^,]*,\\s(.*)\\sна\\sсумму:\\s([\\d.]+)\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {
                            // Group 4 is the figure after "на сумму:", e.g. "1500.00"; a zero
                            // amount returns null instead of a result.
                            long amount = parseDecimal(matcher.group(4));
                            if (amount == 0) {
                                return null;
                            }

                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            // The date comes from when the message was received, not from any text
                            // in it.
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            // Receipt payments set no currency fields, unlike the card pattern
                            // below.
                            expense.setAccountName(withPrefix(matcher.group(2)));
                            expense.setCategoryName(matcher.group(3));
                            // The comment joins the operation text and payee, e.g. "Оплата
                            // квитанции" plus a space plus the payee.
                            expense.setComment(matcher.group(1) + " " + matcher.group(3));

                            return result;
                        }),
                // Card payment: groups are time, card, amount, currency, merchant, balance currency
                new MessagePattern("(\\d{1,2}:\\d{1,2}\\s)?Оплата\\s(\\*\\d{4})\\s([\\d.]+)(\\S{1,3})\\s(.*)\\.\\sДоступно\\s[\\d.]+(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {
                            // Group 1, the optional leading time, is captured but not used.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0) {
                                return null;
                            }

                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(message.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            // Transaction currency follows the amount directly, while the account
                            // currency follows the "Доступно" balance, so the two can differ.
                            expense.setCurrencyName(matcher.group(4));
                            expense.setAccountCurrencyName(matcher.group(6));
                            expense.setAccountName(withPrefix(matcher.group(2)));
                            // The merchant text serves as both category and comment.
                            expense.setCategoryName(matcher.group(5));
                            expense.setComment(matcher.group(5));

                            return result;
                        })
        };
    }
}
