/*
 * Turns a TWINT payment confirmation into one expense. The single rule matches text whose newlines
 * were flattened to double spaces, reads the currency before the amount, and dates the expense by
 * the received time. The constructor calls setCategories with ch.twint.payment, where the bank
 * parsers call setNames.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class TwintSmsParser extends AbstractTransactionParser {

    public TwintSmsParser() {
        super("TWINT");
        setCategories("ch.twint.payment");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Zahlung\\svon\\s(\\S{1,3})\\s([\\d\\s,]+\\.?\\d*)\\serfolgreich\\.+",
                        MessagePattern.flattenNewlinesToDoubleSpaces(),
                        (m, msg) -> {
                            // Group 1 is a currency token of up to three non-space chars and group
                            // 2 the amount. For "Zahlung von CHF 1,250.00 erfolgreich." they are
                            // CHF and "1,250.00", and the account name is built from CHF. A zero
                            // amount returns null.
                            final long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;
                            final String accountName = withPrefix(m.group(1));
                            final ParseResult result = new ParseResult();
                            final ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(msg.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setAccountName(accountName);
                            return result;
                        }
                )
        };
    }
}
