/*
 * Turns notification text, with its newlines flattened to spaces, into parse results using two
 * regex rules. A cash withdrawal becomes a balance transaction that moves the amount from the card
 * account to a derived "WITHDRAW" account. A payment becomes an expense. Each rule builds its own
 * ParseResult holding one data set, and returns null when the amount parses to zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class DebixPlusParser extends AbstractTransactionParser {
    public DebixPlusParser() {
        super("DebixPlus");
        setCategories("com.sixgroup.debixplus");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Both rules expect the keyword, then the amount, a three-letter currency, the account,
        // free text, and finally a two-digit day and month; for "Bargeldbezug 1'200.00 CHF, Karte
        // *1234, Automat" followed by the date, group 1 is "1'200.00", group 2 is "CHF", group 3
        // is "Karte *1234" and group 4 is "Automat".
        return new MessagePattern[]{
                new MessagePattern("Bargeldbezug\\s(['\\d\\s.]*\\d*)\\s(\\w{3}),\\s([\\w\\s*]+),\\s(.*)\\s\\d{2}\\.\\d{2}.*",
                                MessagePattern.flattenNewlinesToSpaces(),
                        (m, r) -> {
                    long amount = parseDecimal(m.group(1));
                    // A zero amount rejects the message by returning null instead of an empty
                    // result.
                    if (amount == 0)
                        return null;
                    String account = withPrefix(m.group(3));
                    ParseResult parseResult = new ParseResult();
                    TransactionNotification expense = parseResult.addDataSet().getOrCreate(TransactionNotification.class);
                    // The date comes from when the message was received, not from the day and
                    // month in the text, which the pattern matches but does not capture.
                    expense.setDate(r.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(account);
                    // The withdrawal goes to the same prefixed account name with " WITHDRAW"
                    // appended, so cash taken out shows up as a transfer rather than an expense.
                    expense.setToAccountName(account + " WITHDRAW");
                    expense.setComment(m.group(4));

                    return parseResult;
                }),

                new MessagePattern("Zahlung\\s(['\\d\\s.]*\\d*)\\s(\\w{3}),\\s([\\w\\s*]+),\\s(.*)\\s\\d{2}\\.\\d{2}.*",
                        MessagePattern.flattenNewlinesToSpaces(), (m, r) -> {
                    long amount = parseDecimal(m.group(1));
                    if (amount == 0)
                        return null;

                    String account = withPrefix(m.group(3));
                    String commet = m.group(4);
                    ParseResult parseResult = new ParseResult();
                    ExpenseNotification expense = parseResult.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(r.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(account);
                    // The free text before the date is the only merchant information, so it serves
                    // as both the category name and the comment.
                    expense.setCategoryName(commet);
                    expense.setComment(commet);

                    return parseResult;
                })};
    }
}
