/*
 * Reads card authorisation notices with two rules, after the text passes through a chain that
 * flattens newlines and normalizes spaces so that the single-\s separators can match. A purchase
 * authorisation becomes an expense whose merchant text is both its category and its comment. A
 * cash-withdrawal authorisation becomes a transaction into a derived "WITHDRAW" account. In both
 * rules the account name is built from the fixed words captured in group 1, so both kinds of
 * operation land on the same prefixed name. A zero amount returns null.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class DeutscheBankParser extends AbstractTransactionParser {
    public DeutscheBankParser() {
        super("DeutscheBank");
        setCategories("com.db.businessline.cardapp");
    }

    @Override
    protected MessagePattern[] createRules() {
        // For "... for the amount of 25.90 EUR at Shop Name. more", group 2 is "25.90" and group 3
        // is "EUR", since the currency can be three word characters or up to three non-space
        // symbols. Group 4 is "Shop Name": it runs greedily up to the last period in the text.
        return new MessagePattern[]{new MessagePattern("(Meine\\sKarte)\\sThere\\sis\\san\\sauthorisation\\srequest\\sfor\\syour\\scard\\sfor\\sthe\\samount\\sof\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S{1,3})\\sat\\s(.*)\\..*",
                MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces())), (m, r) -> {
            long amount = parseDecimal(m.group(2));
            if (amount == 0)
                return null;

            String account = withPrefix(m.group(1));
            ParseResult parseResult = new ParseResult();
            OperationDataHolder holder = parseResult.addDataSet();
            // Trimming removes any whitespace left at the ends of the greedy merchant group.
            String comment = m.group(4).trim();
            ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
            expense.setDate(r.getReceivedAt().getTime());
            expense.setAmount(amount);
            expense.setAccountName(account);
            expense.setCategoryName(comment);
            expense.setComment(comment);

            return parseResult;
        }),
                new MessagePattern("(Meine\\sKarte)\\sThere\\sis\\san\\sauthorisation\\srequest\\sfor\\sa\\scash\\swithdrawal\\swith\\syour\\scard\\sfor\\sthe\\samount\\sof\\s([,\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S{1,3})\\..*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces())),
                        (m, r) -> {
                    long amount = parseAmount(m.group(2));
                    if (amount == 0)
                        return null;

                    String account = withPrefix(m.group(1));
                    ParseResult parseResult = new ParseResult();
                    TransactionNotification transaction = parseResult.addDataSet().getOrCreate(TransactionNotification.class);
                    transaction.setDate(r.getReceivedAt().getTime());
                    transaction.setAmount(amount);
                    transaction.setAccountName(account);
                    // No comment or category is set here. The only destination is the card
                    // account's name with " WITHDRAW" appended.
                    transaction.setToAccountName(account  + " WITHDRAW");

                    return parseResult;
                })};
    }
}
