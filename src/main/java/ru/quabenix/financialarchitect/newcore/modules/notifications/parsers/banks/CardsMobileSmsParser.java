/*
 * Turns card-purchase notification text into one expense record. createRules supplies a single
 * regex rule whose handler takes the merchant, amount and card from the match and uses the
 * message's receive time as the date.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class CardsMobileSmsParser extends AbstractTransactionParser {
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Покупка\\sв\\s(.*?)\\s(\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*)\\s(\\w{3})\\.\\s(\\w+\\s\\*\\d+).*", MessagePattern.flattenNewlinesToSpaces(), (m, t) -> {
                    // Group 2 may carry space-grouped thousands, so it goes through parseDecimal
                    // rather than parseAmount. A zero sum returns null instead of a result.
                    final long sum = parseDecimal(m.group(2));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();

                    final ExpenseNotification n = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(withPrefix(m.group(4)));
                    n.setCategoryName(m.group(1));
                    n.setComment(m.group(1));

                    return result;
                }),
        };
    }

    public CardsMobileSmsParser() {
        super("CardsMobile");
        setCategories("ru.cardsmobile.mw3");
        setNames();
    }
}
