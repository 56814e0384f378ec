/*
 * Reads BelAPB card payment messages with a single regex rule and records each one as one expense,
 * with the merchant text as both category and comment.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Parser for BelAPB notifications.
 */
public class BelApbParser extends AbstractTransactionParser {
    public BelApbParser() {
        super("BelAPB");
        setNames("BelAPB");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("OPLATA ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}) ([^>]*).* OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3}).*",
                        matcher -> {
                            // Group 1 is the amount, with spaces among the digits and a dot before
                            // the fraction, and parseAmount reads it. Group 2 is a currency of up
                            // to three word characters, group 3 the card number after #, group 4
                            // the date and time, group 5 the merchant text up to the first > sign,
                            // and group 7 the balance currency.
                            final long amount = parseAmount(matcher.group(1));
                            if (amount == 0) return null;

                            final ParseResult result = new ParseResult();
                            final String merchant = matcher.group(5);

                            final OperationDataHolder dataHolder = result.addDataSet();
                            final ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);

                            // The full timestamp with seconds is parsed from the message, so the
                            // expense carries the message's own time and not the received time.
                            expenseNotification.setDate(parseDate("dd.MM.yyyy HH:mm:ss", matcher.group(4)));
                            expenseNotification.setAmount(amount);
                            expenseNotification.setAccountName(withPrefix(matcher.group(3)));
                            expenseNotification.setCurrencyName(matcher.group(2));
                            // The account currency comes from the balance part, so it can differ
                            // from the currency in group 2.
                            expenseNotification.setAccountCurrencyName(matcher.group(7));
                            expenseNotification.setCategoryName(merchant);
                            expenseNotification.setComment(merchant);

                            return result;
                        }
                )
        };
    }
}
