/*
 * Reads German-language card transaction alerts into one expense record per message. The
 * constructor sets the parser name and category tag. createRules returns two patterns that differ
 * only in whether the three-letter currency code comes before or after the amount. Both handlers
 * pick the same fields by group number, drop the message when the amount parses to zero, and use
 * the receive time as the operation date. The merchant text after "bei" becomes both the category
 * and the comment.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class CornerCardParser extends AbstractTransactionParser {


    public CornerCardParser() {
        super("CornerCard");
        setCategories("com.CornerCard");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[] {
            // Amount before the currency code
            new MessagePattern(
			   ".{1,2}\\s+Sie\\shaben\\seine\\sTransaktion\\süber\\s([\\d\\s,]+\\.*\\d*)\\s(\\w{3})\\sbei\\s(.*)\\sdurchgeführt\\.\\s.{1,2}\\s+Aktuell\\sverfügbar:\\s[\\d\\s,]+\\.*\\d*\\s(\\w{3})\\..*",
               MessagePattern.flattenNewlinesToSpaces(),
               (m, msg)->{
                  // Group 1 allows spaces and commas inside the number, so "1,234.50" or "1
                  // 234.50" is captured whole before parseAmount reads it.
                  String sum = m.group(1);
                  long amount = parseAmount(sum);
                  if (amount == 0l) {
                      return null;
                  }
                  String cur = m.group(2);
                  // Group 4 is the currency code printed after the available balance; here it
                  // serves both as the account currency and, through withPrefix, as the account
                  // name.
                  String acc = m.group(4);
                  // Group 3 is greedy, so it runs to the last " durchgeführt." in the flattened
                  // text, and a merchant name containing spaces stays intact.
                  String shop = m.group(3);
                  ParseResult rd = new ParseResult();
                  OperationDataHolder od = rd.addDataSet();
                  acc = withPrefix(acc);
                  ExpenseNotification op = od.getOrCreate(ExpenseNotification.class);
	              op.setDate(msg.getReceivedAt().getTime());
	              op.setAmount(amount);
	              op.setAccountName(acc);
	              op.setCurrencyName(cur);
	              op.setAccountCurrencyName(m.group(4));
	              op.setCategoryName(shop);
	              op.setComment(shop);
                  return rd;
               }),
            // Currency code before the amount
            new MessagePattern(
			   ".{1,2}\\s+Sie\\shaben\\seine\\sTransaktion\\süber\\s(\\w{3})\\s([\\d\\s,]+\\.*\\d*)\\sbei\\s(.*)\\sdurchgeführt\\.\\s.{1,2}\\s+Aktuell\\sverfügbar:\\s[\\d\\s,]+\\.*\\d*\\s(\\w{3})\\..*",
               MessagePattern.flattenNewlinesToSpaces(),
               (m, msg)->{
                   // In this variant the groups swap: the amount is group 2 and the currency is
                   // group 1, so "über CHF 45.00 bei ..." gives cur "CHF" and sum "45.00".
                   String sum = m.group(2);
                   long amount = parseAmount(sum);
                   if (amount == 0l) {
                       return null;
                   }
                   String cur = m.group(1);
                   String acc = m.group(4);
                   String shop = m.group(3);
                   ParseResult rd = new ParseResult();
                   OperationDataHolder od = rd.addDataSet();
                   acc = withPrefix(acc);
                   ExpenseNotification op = od.getOrCreate(ExpenseNotification.class);
                   op.setDate(msg.getReceivedAt().getTime());
                   op.setAmount(amount);
                   op.setAccountName(acc);
                   op.setCurrencyName(cur);
                   op.setAccountCurrencyName(m.group(4));
                   op.setCategoryName(shop);
                   op.setComment(shop);
                   return rd;
               }),
    };
    }
}
