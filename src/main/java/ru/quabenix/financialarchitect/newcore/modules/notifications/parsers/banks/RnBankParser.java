/*
 * Reads two message layouts into notifications. A repaid monthly payment becomes an
 * ExpenseNotification, and a credited amount becomes an IncomeNotification with a matching
 * TransactionNotification. Each message is flattened to one line and matched, and its groups are
 * copied onto records in one data set; a zero parseAmount result returns null. Account names come
 * from withPrefix applied to the currency captured in the balance field.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class RnBankParser extends AbstractTransactionParser
{
  public RnBankParser()
  {
    super("RNBank");
    setNames("RNBank");
  }

  @Override
  protected MessagePattern[] createRules()
  {
    return new MessagePattern[]{
        new MessagePattern(
            "(Ежемесячный\\sплатеж)\\s([\\d\\s,]+\\.*\\d*)\\s([\\w\\S]{1,3})\\.\\sпогашен\\.\\sБаланс:\\s" +
                "[\\d\\s,]+\\.*\\d*\\s([\\w\\S]{1,3})\\..*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, messageData) -> {

              long amount = parseAmount(m.group(2));
              if (amount == 0) {
                return null;
              }

              String accountIdentifier = withPrefix(m.group(4));
              String paymentTypeDescription = m.group(1);

              ParseResult parseResult = new ParseResult();
              OperationDataHolder dataHolder = parseResult.addDataSet();

              ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
              expense.setDate(messageData.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(3));
              expense.setAccountCurrencyName(m.group(4));
              // The account name and the category both build on the withPrefix label: the account
              // adds " PAYMENT" and the category adds the matched phrase from group 1.
              expense.setAccountName(accountIdentifier + " PAYMENT");
              expense.setCategoryName(accountIdentifier + " " + paymentTypeDescription);
              expense.setComment(paymentTypeDescription);

              return parseResult;
            }
        ),
        new MessagePattern(
            "Зачислено:\\s([\\d\\s,]+\\.*\\d*)\\s([\\w\\S]{1,3})\\." +
                "(\\s[\\d\\/]+\\.)?\\sБаланс\\s[\\d\\s,]+\\.*\\d*\\s([\\w\\S]{1,3})\\..*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, messageData) -> {

              long amount = parseAmount(m.group(1));
              if (amount == 0) {
                return null;
              }
              String accountName = withPrefix(m.group(4));

              ParseResult parseResult = new ParseResult();
              OperationDataHolder dataHolder = parseResult.addDataSet();

              IncomeNotification income = dataHolder.getOrCreate(IncomeNotification.class);
              income.setDate(messageData.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(2));
              income.setAccountCurrencyName(m.group(4));
              income.setAccountName(accountName);

              // The transaction mirrors the income, using the same label as its destination and
              // setting no source account.
              TransactionNotification transaction = dataHolder.getOrCreate(TransactionNotification.class);
              transaction.setDate(messageData.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(2));
              transaction.setAccountCurrencyName(m.group(4));
              transaction.setToAccountName(accountName);

              return parseResult;
            }
        )
    };
  }
}
