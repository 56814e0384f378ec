/*
 * Turns Samsung Pay notifications into expenses with one regex rule. Before matching, newlines
 * become double spaces, so the card line, the amount and the merchant line stay apart.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Parser for Samsung Pay notifications.
 */
public class SamsungPayParser extends AbstractTransactionParser {
    public SamsungPayParser() {
        super("SamsungPay");
        setCategories("com.samsung.android.spay");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{new MessagePattern("(.*\\sDebit|.*\\sCredit|.*\\sUnembossed|МИР\\sКарта\\s.*|.*карта.*)\\s{2}([\\d\\s]+\\,*\\d*)\\s(\\w{3}|\\S)\\s((?:(?!\\s{2}).)*).*",
                MessagePattern.flattenNewlinesToDoubleSpaces(), (matcher, message) -> {
            // Group 1 is a card title that either ends in one of the listed card words or is a
            // card line of the listed forms. Exactly two spaces, a former line break, must follow
            // it. Group 2 is the amount with a comma before the fraction, read by parseDecimal.
            final long amount = parseDecimal(matcher.group(2));
            if (amount == 0) return null;

            // The whole card title becomes the account name.
            final String account = withPrefix(matcher.group(1));
            final ParseResult result = new ParseResult();
            // Group 4 stops at the next double space, so text from later lines stays out of
            // the merchant name.
            final String merchant = matcher.group(4);

            final OperationDataHolder dataHolder = result.addDataSet();

            final ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
            // The message has no date group, so the received time is used.
            expenseNotification.setDate(message.getReceivedAt().getTime());
            expenseNotification.setAmount(amount);
            expenseNotification.setAccountName(account);
            expenseNotification.setCategoryName(merchant);
            expenseNotification.setComment(merchant);

            return result;
        })};
    }
}
