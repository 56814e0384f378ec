/*
 * Maps three message layouts from a payment service to notifications in one data set. Provider
 * payments whose provider text starts with "Пополнение", and balance top-ups, each become an
 * IncomeNotification plus a TransactionNotification into the fixed "QIWI" account. Any other
 * provider payment becomes an ExpenseNotification. Every rule flattens newlines, parses the amount
 * and returns null when it is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;

public class QiwiParser extends AbstractTransactionParser
{
  public QiwiParser()
  {
    super("QIWI");
    setCategories("ru.mw");
  }

  @Override
  protected MessagePattern[] createRules()
  {
    return new MessagePattern[]{
        new MessagePattern(
            "Платёж\\sпроведён\\sуспешно\\sПлатеж\\sна\\sпровайдера\\sПополнение\\s.*" +
                "\\sна\\sсумму\\s([\\d\\s\\.]+)\\sруб\\.\\sпроведен\\sуспешно.*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m2, messageData) -> {
              long amount = parseAmount(m2.group(1));
              if (amount == 0) {
                return null;
              }

              ParseResult result = new ParseResult();
              OperationDataHolder opDataSms = result.addDataSet();

              // Income and transaction share one data set and carry the same amount and receipt
              // date.
              IncomeNotification income = opDataSms.getOrCreate(IncomeNotification.class);
              income.setDate(messageData.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName("QIWI");
              income.setCategoryName("QIWI INCOME");

              // Only the destination is set on this transaction; it names no source account.
              TransactionNotification transaction = opDataSms.getOrCreate(TransactionNotification.class);
              transaction.setDate(messageData.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setToAccountName("QIWI");

              return result;
            }
        ),
        new MessagePattern(
            "(Пополнение\\sбаланса)\\sВаш\\sКошелек\\" +
                "sпополнен\\sна\\s([\\d\\s\\.]+)\\sруб\\.\\sчерез\\s(\\d+).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m2, messageData) -> {

              long amount = parseAmount(m2.group(2));
              if (amount == 0) {
                return null;
              }

              ParseResult result = new ParseResult();

              // Group 3 is the digits after "через", so "через 12345" gives "QIWI 12345". That
              // label becomes the income category and the transaction's source account.
              String toAccountName = "QIWI " + m2.group(3);

              OperationDataHolder operationDataHolder = result.addDataSet();

              IncomeNotification income = operationDataHolder.getOrCreate(IncomeNotification.class);
              income.setDate(messageData.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName("QIWI");
              income.setCategoryName(toAccountName);

              TransactionNotification transaction = operationDataHolder.getOrCreate(TransactionNotification.class);
              transaction.setDate(messageData.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setToAccountName("QIWI");
              transaction.setAccountName(toAccountName);

              return result;
            }
        ),
        new MessagePattern(
            "Платёж\\sпроведён\\sуспешно\\sПлатеж\\sна\\sпровайдера\\s((?!Пополнение).*)" +
                "\\sна\\sсумму\\s([\\d\\s\\.]+)\\sруб\\.\\sпроведен\\sуспешно.*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m3, messageData) -> {

              long amount = parseAmount(m3.group(2));
              if (amount == 0) {
                return null;
              }

              // The provider text is used as both category and comment, and this expense is given
              // no currency.
              String comments = m3.group(1);

              ParseResult result = new ParseResult();
              OperationDataHolder opDataSms = result.addDataSet();

              ExpenseNotification expense = opDataSms.getOrCreate(ExpenseNotification.class);
              expense.setDate(messageData.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName("QIWI");
              expense.setCategoryName(comments);
              expense.setComment(comments);

              return result;
            }
        )
    };
  }
}
