/*
 * Turns a successful transfer SMS into two linked records. The single rule matches the text after
 * newlines are flattened, then fills an expense and a transaction from one data set, so both share
 * the amount, the source account and the recipient. The date is the message's received time, not a
 * value read from the text.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class CoalmetbankSmsParser extends AbstractTransactionParser {
    public CoalmetbankSmsParser() {
        super("COALMETBANK");
        setNames("Coalmetbank");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Capture groups: 1 is the account after Schet, 2 the amount (digits, spaces and commas
        // with an optional dotted fraction), 3 a three-letter token, 4 the recipient words before
        // the last " v ". For example "... Schet 40817.001 1 500,00 RUR Poluchatel: SHOP v CITY
        // 10:15" gives 40817.001, "1 500,00", RUR and SHOP.
        return new MessagePattern[]{
                new MessagePattern("Perevod\\scherez\\s.*\\suspeshno\\sispolnen\\.\\sSchet\\s([\\d.]+)\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3})\\sPoluchatel:\\s([\\w\\s]+)\\sv\\s.*\\s[\\d\\.:\\s]+.*", MessagePattern.flattenNewlinesToSpaces(),
                (m, msg) -> {
                    // If parseDecimal gives zero, the rule returns null and no result is built for
                    // that text.
                    final long amount = parseDecimal(m.group(2));
                    if (amount == 0) return null;
                    final ParseResult result = new ParseResult();
                    final OperationDataHolder holder = result.addDataSet();
                    final String accountName = withPrefix(m.group(1));
                    // The expense records the recipient as both its category and its comment.
                    final ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(msg.getReceivedAt().getTime());
                    expenseNotification.setAmount(amount);
                    expenseNotification.setAccountName(accountName);
                    expenseNotification.setCategoryName(m.group(4));
                    expenseNotification.setComment(m.group(4));
                    // This comes from the same holder as the expense, so the transfer pairs with
                    // it. The recipient becomes the target account name.
                    final TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                    transactionNotification.setDate(msg.getReceivedAt().getTime());
                    transactionNotification.setAmount(amount);
                    transactionNotification.setAccountName(accountName);
                    transactionNotification.setToAccountName(m.group(4));
                    transactionNotification.setComment(m.group(4));
                    return result;
                }
        )
        };
    }
}
