/*
 * Reads one card-payment message layout into a single ExpenseNotification: the message is
 * flattened to one line, matched, and its groups are copied onto the record, with null returned
 * when parseDecimal gives zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class HumocardParser extends AbstractTransactionParser
{
  public HumocardParser()
  {
    super("HUMOCARD");
    setNames("11313");
  }

  @Override
  protected MessagePattern[] createRules()
  {
    return new MessagePattern[]{
        new MessagePattern(
            "HUMOCARD\\s(\\*\\d+):\\soplata\\s([\\d\\s]+\\.*\\d*)" +
                "\\s(\\w{3}|\\S);\\s(.*)>.*;\\s[\\d\\s:-]+;\\s+Dostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, messageData) -> {

              long amount = parseDecimal(m.group(2));
              if (amount == 0) {
                return null;
              }

              ParseResult res = new ParseResult();
              OperationDataHolder i = res.addDataSet();

              ExpenseNotification expense = i.getOrCreate(ExpenseNotification.class);
              // The receipt time dates the record; the time field in the text is matched by
              // [\d\s:-]+ but never captured.
              expense.setDate(messageData.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(3));
              expense.setAccountCurrencyName(m.group(5));
              expense.setAccountName(withPrefix(m.group(1)));
              expense.setCategoryName(m.group(4));
              expense.setComment(m.group(4));

              return res;
            }
        )
    };
  }
}
