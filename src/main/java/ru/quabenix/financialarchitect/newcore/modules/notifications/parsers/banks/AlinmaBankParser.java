/*
 * Turns an Alinma Bank credit card payment message into records. Its single rule matches the text
 * and hands the groups to a handler. The handler returns null for a zero amount. Otherwise it
 * fills one data set with an income and a transaction, both dated with the message's receipt time.
 * The constructor sets the display name and the lowercase name, and createRules supplies the rule.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class AlinmaBankParser extends AbstractTransactionParser {

    public AlinmaBankParser() {
        super("AlinmaBank");

        setNames("alinmabank");
    }


    @Override
    protected MessagePattern[] createRules() {
        // Groups: 1 is the masked card that was paid, 2 the amount, 3 a three-letter currency and
        // 4 the masked source card. The date after "On:" is matched but not captured.
        return new MessagePattern[]{
                new MessagePattern(
                        "Payment\\sto\\scredit\\scard:\\s(\\*+\\d+)\\s+" +
                                "Amount:(\\d+\\.*\\d+)\\s(\\w{3})\\s+From:\\s(\\*+\\d+)\\s+" +
                                "On:\\s[\\d\\s:-]+.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {

                            // The amount group needs at least two digits, with any number of dots
                            // between the two digit runs, so "1500.00" and "12" both match.
                            long amount = parseAmount(matcher.group(2));

                            if (amount == 0)
                                return null;

                            ParseResult result = new ParseResult();

                            // The paid card becomes the income's account and the transaction's
                            // to-account. The source card becomes the income's category and the
                            // transaction's account.
                            String accountName = withPrefix(matcher.group(1));
                            String categoryName = withPrefix(matcher.group(4));

                            OperationDataHolder ds = result.addDataSet();

                            IncomeNotification d = ds.getOrCreate(IncomeNotification.class);
                            d.setDate(message.getReceivedAt().getTime());
                            d.setAmount(amount);
                            d.setAccountName(accountName);
                            d.setCurrencyName(matcher.group(3));
                            // The account currency is fixed to SAR, whatever group 3 holds.
                            d.setAccountCurrencyName("SAR");
                            d.setCategoryName(categoryName);

                            ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification ut =
                                    ds.getOrCreate(ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification.class);

                            ut.setDate(message.getReceivedAt().getTime());
                            ut.setAmount(amount);
                            ut.setToAccountName(withPrefix(matcher.group(1)));
                            ut.setCurrencyName(matcher.group(3));
                            ut.setAccountCurrencyName("SAR");
                            ut.setAccountName(categoryName);

                            return result;
                        }
                ),
        };
    }
}
