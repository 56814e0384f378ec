/*
 * Turns a card-payment SMS for a subscriber number into a single expense record. createRules
 * supplies one pattern. Its handler reads the masked card number, the amount and the subscriber
 * phrase from the matched groups, and dates the record by the message receive time. It returns
 * null instead of a result when the parsed amount is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class AbonentPaymentParser  extends AbstractTransactionParser {


    public AbonentPaymentParser() {
        super("");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[] {
            // Card payment for a subscriber number
            new MessagePattern("Платеж\\sс\\sкарты\\s(\\d+\\*+\\d+)\\sна\\sсумму\\s([\\d\\s]+\\.*\\d*)\\sруб\\.\\s(для\\sабонента\\s\\d+)\\sвыполнен\\..*",
               MessagePattern.flattenNewlinesToSpaces(),
               (m, msg)->{
                   long amount = parseAmount(m.group(2));
                   // A zero amount, as in "на сумму 0 руб.", yields null rather than an empty
                   // result, so no expense record is built.
                   if (amount == 0l) {
                       return null;
                   }
                   ParseResult rd = new ParseResult();
                   ExpenseNotification op = rd.addDataSet().getOrCreate(ExpenseNotification.class);
                   op.setDate(msg.getReceivedAt().getTime());
                   op.setAmount(amount);
                   op.setAccountName(m.group(1));
                   // Group 3 already holds the whole "для абонента <digits>" phrase, so the
                   // comment reads like "Платеж для абонента 123" with the number kept as sent.
                   op.setComment("Платеж "+m.group(3));
                   return rd;
               }),
    };
    }
}
