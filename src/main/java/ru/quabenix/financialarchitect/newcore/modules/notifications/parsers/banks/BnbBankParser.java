/*
 * Turns BNB-BANK card payment notifications into one expense record each, using a single regex
 * rule that createRules hands to AbstractTransactionParser; the rule's lambda reads the card,
 * amount, currencies and merchant from the matcher groups.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class BnbBankParser extends AbstractTransactionParser {
    public BnbBankParser() {
        super("BNB-BANK");
        setNames("BNB-BANK");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Card payment; the merchant is the text before the '>' separators
                new MessagePattern("Card(#\\d+);\\sOplata\\sv\\s.*:\\s([\\d\\s\\.]+)\\s(\\w{3});\\s[\\d\\.\\s:]+;\\s(.*)>.*>.*;\\sDostupno\\s[\\d\\s\\.]+\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 2 is the amount with spaces and dots; a zero amount makes the lambda
                    // return null instead of a result.
                    long sum = parseDecimal(matcher.group(2));
                    if (sum == 0) return null;
                    String account = withPrefix(matcher.group(1));

                    ParseResult result = new ParseResult();
                    ExpenseNotification dataSet = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    // The date and time in the text are matched but not captured, so the message's
                    // receive time is used.
                    dataSet.setDate(message.getReceivedAt().getTime());
                    dataSet.setAmount(sum);
                    dataSet.setAccountName(account);
                    dataSet.setCurrencyName(matcher.group(3));
                    // Group 5 is the currency after "Dostupno", the available-balance part of the
                    // message.
                    dataSet.setAccountCurrencyName(matcher.group(5));
                    dataSet.setCategoryName(matcher.group(4));
                    dataSet.setComment(matcher.group(4));
                    return result;
                })
        };
    }
}
