/*
 * Turns STC Pay online purchase messages into expenses with one regex rule. Before matching, the
 * text goes through a chain built from escapeNonLatin and double-space newline flattening. The
 * expense gets the card from the message, its merchant as category and comment, the received time
 * as date and a fixed account currency.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Parser for STC Pay notifications.
 */
public class StcPayParser extends AbstractTransactionParser {
    public StcPayParser() {
        super("STCPAY");
        setNames("STCPAY");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Online\\sPurchase\\s+Card:\\s\\*+(\\d+);\\s\\w+\\s+Amount:\\s([\\d,]+.*\\d*)\\s(\\w{3})\\s+At:\\s(.*)\\s+Account:\\s\\*+(\\d+)\\s+Date:\\s[\\d\\/\\s:]+.*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.escapeNonLatin(), MessagePattern.flattenNewlinesToDoubleSpaces()})),
                        (matcher, message) -> {
                            // Group 2 starts with digits and commas, then its greedy .* runs up to
                            // the last space before a three-letter currency; parseAmount reads the
                            // whole group.
                            final long amount = parseAmount(matcher.group(2));
                            if (amount == 0) return null;

                            final ParseResult result = new ParseResult();
                            // The account name is built from the card digits in group 1; the
                            // account digits in group 5 are matched but not stored.
                            final String account = withPrefix(matcher.group(1));

                            final OperationDataHolder dataHolder = result.addDataSet();
                            final ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);

                            expenseNotification.setDate(message.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setAccountName(account);
                            expenseNotification.setCurrencyName(matcher.group(3));
                            // The greedy merchant group can keep trailing spaces before the \s+
                            // that precedes Account, so it is trimmed.
                            expenseNotification.setCategoryName(matcher.group(4).trim());
                            expenseNotification.setComment(matcher.group(4).trim());
                            // The account currency is fixed to SAR and not read from the message;
                            // group 3 sets only the transaction currency.
                            expenseNotification.setAccountCurrencyName("SAR");

                            return result;
                        }
                )
        };
    }
}
