/*
 * Parses card debit notifications from the com.swisscard.prod category into an ExpenseNotification
 * through a single MessagePattern rule handed to AbstractTransactionParser.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class SwisscardNotificationParser extends AbstractTransactionParser {


    /**
     * Only the identifier and category are set; no names are configured.
     */
    public SwisscardNotificationParser() {
        super("Swisscard");
        setCategories("com.swisscard.prod");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("(Neue\\sKartenbelastung)\\sIhre\\s\\w+\\s(\\*+\\s\\d+)\\swurde\\smit\\s(\\S{1,3})\\s([\\d\\s,]+\\.?\\d+)\\sbei\\s.*\\sbelastet\\..*", MessagePattern.flattenNewlinesToSpaces(), (m, sms) -> {

                    // Group 4 allows spaces, commas and a dot in the amount, so 1,234.50 matches,
                    // and it is read with parseAmount. Group 3, the currency before the amount, is
                    // captured but not stored. Group 2 is the masked card (asterisks, a space,
                    // digits), and group 1 is the fixed heading, used as category and comment.
                    long amount = parseAmount(m.group(4));
                    if (amount == 0)
                        return null;

                    ParseResult result = new ParseResult();
                    ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(sms.getReceivedAt().getTime());
                    expenseNotification.setAmount(amount);
                    expenseNotification.setAccountName(withPrefix(m.group(2)));
                    expenseNotification.setCategoryName(m.group(1));
                    expenseNotification.setComment(m.group(1));

                    return result;
                })
        };
    }
}
