/*
 * Turns a card-to-account transfer message into three records in one data set: an
 * ExpenseNotification, an IncomeNotification and a TransactionNotification. All three share the
 * receipt date, the amount, both currencies and the withPrefix label built from the four card
 * digits. A zero parseDecimal result returns null before any record is made.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class VostBankParser extends AbstractTransactionParser
{
  public VostBankParser()
  {
    super("VostBank");
    setNames("vostbank.ru");
  }

  @Override
  protected MessagePattern[] createRules()
  {
    return new MessagePattern[]{
        new MessagePattern(
            "КАРТА(\\d{4})\\sПеревод\\sна\\sсчёт\\s([\\d\\s]+\\.*\\d*)(\\w{1,3}|\\S)\\s" +
                "[Бб]аланс:\\s[\\d\\s]+\\.*\\d*(\\w{1,3}|\\S).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, messageData) -> {

              long amount = parseDecimal(m.group(2));
              if (amount == 0) {
                return null;
              }

              ParseResult parseResult = new ParseResult();
              OperationDataHolder opDataSms = parseResult.addDataSet();

              ExpenseNotification expense = opDataSms.getOrCreate(ExpenseNotification.class);
              expense.setDate(messageData.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(3));
              expense.setAccountCurrencyName(m.group(4));
              expense.setAccountName(withPrefix(m.group(1)));

              IncomeNotification income = opDataSms.getOrCreate(IncomeNotification.class);
              income.setDate(messageData.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(3));
              income.setAccountCurrencyName(m.group(4));
              income.setAccountName(withPrefix(m.group(1)));

              // All three records name the same account, and the transaction gets no destination
              // through setToAccountName.
              TransactionNotification transaction = opDataSms.getOrCreate(TransactionNotification.class);
              transaction.setDate(messageData.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(4));
              transaction.setAccountName(withPrefix(m.group(1)));

              return parseResult;
            }
        )
    };
  }
}
