/*
 * Parses a card service's purchase text into one expense notification. A single MessagePattern
 * turns line breaks into double spaces before matching, then captures the card, amount, currency,
 * shop and balance currency. The handler fills a ParseResult dated by the message's receipt time
 * and returns null for a zero amount.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import lombok.val;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class MagnitPayParser extends AbstractTransactionParser {
    public MagnitPayParser() {
        super("MagnitPay");
        setNames("MagnitPay");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Magnit\\sPay\\s(\\*\\d+)\\.\\sПокупка\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S{1,3})\\.\\sв\\s(.*)\\.\\sБаланс\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S{1,3})\\.\\s[\\d.]+.*",
                        MessagePattern.flattenNewlinesToDoubleSpaces(), (parser, message) -> {
                    // The amount allows spaces between digits, as in "1 250.00", and is read with
                    // parseDecimal. Each currency accepts either a three-letter code or up to
                    // three other non-space characters, such as a currency sign.
                    final long money = parseDecimal(parser.group(2));
                    if (money == 0) {
                        return null;
                    }
                    var accountInfo = withPrefix(parser.group(1));
                    // The shop group is greedy, so it ends at the last ". Баланс" in the text and
                    // keeps any dots inside the shop name.
                    var shopName = parser.group(4);

                    var result = new ParseResult();
                    var expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    expenseNotification.setDate(message.getReceivedAt().getTime());
                    expenseNotification.setAmount(money);
                    expenseNotification.setAccountName(accountInfo);
                    expenseNotification.setAccountCurrencyName(parser.group(5));
                    expenseNotification.setCurrencyName(parser.group(3));
                    expenseNotification.setCategoryName(shopName);
                    expenseNotification.setComment(shopName);
                    return result;
                }
                )
        };
    }
}
