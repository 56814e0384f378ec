/*
 * Recognizes card payment notifications beginning "Синара Банк Карта" and turns each into one
 * expense record. The single rule's lambda takes the card number, amount and merchant from the
 * regex groups and dates the record by the message's receive time, because the date in the text is
 * matched without being captured.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class SkbBankParser extends AbstractTransactionParser {
    public SkbBankParser() {
        super("SKBBank");
        setCategories("ru.skbbank.ib");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Card payment
                new MessagePattern("Синара\\sБанк\\sКарта\\s(\\d+)\\sоплата\\s([\\d\\s]+\\,*\\d*)\\s(\\S{1,3})\\s(.*)\\s[\\d\\/]+\\sДоступно\\s[\\d\\s]+\\,*\\d*\\s(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Group 2 is the amount with spaces and a comma decimal separator, e.g. "1
                    // 250,50"; a zero amount means no result.
                    long sum = parseDecimal(matcher.group(2));
                    if (sum == 0) return null;
                    ParseResult result = new ParseResult();
                    // Group 1 is the bare card digits, without the "*" the MTS rules pass to
                    // withPrefix.
                    String account = withPrefix(matcher.group(1));
                    ExpenseNotification dataSet = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    dataSet.setDate(message.getReceivedAt().getTime());
                    dataSet.setAmount(sum);
                    dataSet.setAccountName(account);
                    // Group 4 is greedy and runs from the currency to the last slash-separated
                    // date token before "Доступно", so the merchant is everything in between. The
                    // currencies in groups 3 and 5 are not stored.
                    dataSet.setCategoryName(matcher.group(4));
                    dataSet.setComment(matcher.group(4));
                    return result;
                })
        };
    }
}
