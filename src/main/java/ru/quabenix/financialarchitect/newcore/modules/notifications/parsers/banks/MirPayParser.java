/*
 * Reads two payment notification formats, a purchase and a refund, after the text is flattened to
 * one line and its spaces normalized by a chained MessagePattern preprocessor. The purchase rule
 * builds an ExpenseNotification and the refund rule an IncomeNotification, each dated by message
 * receipt time and tied to the account derived from the trailing card digits. A zero amount
 * returns null, and no currency is stored.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class MirPayParser extends AbstractTransactionParser {

    public MirPayParser() {
        super("MIRPAY");
        setCategories("ru.nspk.mirpay");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Оплата\\sпокупки\\sСумма\\s([\\d\\s,]+)\\s(\\S)\\.\\sКарта\\s\\w+[\\s•]+\\s(\\d+).*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces())),
                        (matcher, smsMessage) -> {
                            // parseDecimal reads an amount with a comma fraction and inner spaces,
                            // such as "1 299,00". The currency sign in group 2 is matched but not
                            // stored.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification transfer = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            transfer.setDate(smsMessage.getReceivedAt().getTime());
                            transfer.setAmount(amount);
                            // Group 3 is the digit run after the card word and the bullet or space
                            // characters, so "Карта Мир •• 1234" yields "1234".
                            transfer.setAccountName(withPrefix(matcher.group(3)));
                            return result;
                        }),
                new MessagePattern("Возврат\\sСумма\\s([\\d\\s,]+)\\s(\\S)\\.\\sКарта\\s\\w+[\\s•]+\\s(\\d+).*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces())),
                        (matcher, smsMessage) -> {
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(smsMessage.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(withPrefix(matcher.group(3)));
                            // A refund has no merchant in the text, so a fixed word is used as
                            // both category and comment.
                            income.setCategoryName("Возврат");
                            income.setComment("Возврат");
                            return result;
                        }),
        };
    }
}
