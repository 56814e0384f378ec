/*
 * Recognizes a single message shape, a top-up between two wallet identifiers, and records it as
 * one balance transaction from the wallet named after "from" to the wallet named after "to". A
 * zero amount yields null, and the currency is matched but not stored.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class PayeerParser extends AbstractTransactionParser {
    public PayeerParser() {
        super("PAYEER");
        setCategories("com.payeer");
    }

    @Override
    protected MessagePattern[] createRules() {
        // For "Add Funds to P1001 + 50.00 USD from P2002", group 1 is "P1001", group 2 is "50.00",
        // group 3 is "USD" and group 4 is "P2002". The "+" and the space after it are optional.
        return new MessagePattern[]{new MessagePattern("Add\\sFunds\\sto\\s(\\w+\\d+)\\s+\\+?\\s?([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sfrom\\s(\\w+\\d+).*",
                MessagePattern.flattenNewlinesToSpaces(), (m, r) -> {
                    long amount = parseAmount(m.group(2));
                    if (amount == 0)
                        return null;

                    ParseResult parseResult = new ParseResult();
                    TransactionNotification transaction = parseResult.addDataSet().getOrCreate(TransactionNotification.class);
                    transaction.setDate(r.getReceivedAt().getTime());
                    transaction.setAmount(amount);
                    // The source account comes from group 4 and the destination from group 1,
                    // which is the reverse of their order in the text.
                    transaction.setAccountName(withPrefix(m.group(4)));
                    transaction.setToAccountName(withPrefix(m.group(1)));
                    return parseResult;
                })};
    }
}
