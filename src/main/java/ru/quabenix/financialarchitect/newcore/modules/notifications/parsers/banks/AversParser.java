/*
 * Reads one bank's transliterated card-purchase message into a single ExpenseNotification, dated
 * by the time the message was received; a zero parsed amount makes the rule return null.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class AversParser extends AbstractTransactionParser {

    public AversParser() {
        super("AVERS");
        setNames(
                "AVERS"
        );
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Card purchase: card, merchant, amount, currency, balance currency
                new MessagePattern(
                        "[\\d:]+,\\s\\**(\\*\\d{4,}),\\spokupka\\s(.*),\\s.*,\\s.*\\ssumma\\s(\\d+\\.*\\d*)\\s([\\w\\S]{1,3})\\.\\sDost-no:\\s[\\d+\\.*\\d*]+\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // The amount from group 3 (digits with an optional dotted fraction, e.g.
                    // "150.00") is parsed through parseAmount, not parseDecimal.
                    long amount = parseAmount(matcher.group(3));
                    if (amount == 0) {
                        return null;
                    }
                    // The leading \** takes all but the last asterisk of the mask, so "****1234"
                    // yields group 1 "*1234". Group 2 is greedy and ends before the second-to-last
                    // ", " ahead of " summa", so the two fields after the merchant are skipped.
                    String accountName = withPrefix(matcher.group(1));
                    String categoryName = matcher.group(2);

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setCurrencyName(matcher.group(4));
                    expense.setAccountCurrencyName(matcher.group(5));
                    expense.setAccountName(accountName);
                    expense.setCategoryName(categoryName);
                    expense.setComment(categoryName);
                    return result;
                }),
        };
    }
}
