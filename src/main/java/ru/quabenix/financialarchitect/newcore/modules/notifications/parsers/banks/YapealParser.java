/*
 * Maps three German-language account messages to notifications. A received transfer becomes income
 * plus a transaction, a payment followed by a daily total becomes an expense, and a payment
 * followed by a new balance becomes an expense plus a transaction. Each rule flattens newlines,
 * parses the amount and returns null on zero. It names the account with withPrefix applied to the
 * currency of the balance or daily-total field and uses the counterparty text as category and
 * comment.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class YapealParser extends AbstractTransactionParser
{
  public YapealParser()
  {
    super("YAPEAL");
    setCategories("com.yapeal.core");
  }

  @Override
  protected MessagePattern[] createRules()
  {
    return new MessagePattern[]{
        new MessagePattern(
            "\\w{3}\\s[\\d\\s,]+\\.*\\d*\\serhalten!\\s.{1,2}\\s{2}" +
                ".{1,2}\\s(.*)\\shat\\sdir\\s" +
                "(\\w{3})\\s([\\d\\s,]+\\.*\\d*)\\süberwiesen\\s{2}.{1,2}\\sNeuer\\sKontostand:\\s" +
                "(\\w{3})\\s[\\d\\s,]+\\.*\\d*\\..*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, messageData) -> {

              long amount = parseAmount(m.group(3));
              if (amount == 0) {
                return null;
              }

              String bankName = withPrefix(m.group(4));

              ParseResult parseResult = new ParseResult();
              OperationDataHolder dataHolder = parseResult.addDataSet();
              String category = m.group(1);

              IncomeNotification income = dataHolder.getOrCreate(IncomeNotification.class);
              income.setDate(messageData.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName(bankName);
              income.setCurrencyName(m.group(2));
              income.setAccountCurrencyName(m.group(4));
              income.setCategoryName(category);
              income.setComment(category);

              // The transaction runs from the label plus a space plus the name to the label
              // itself, so the payer appears as its source account.
              TransactionNotification transaction = dataHolder.getOrCreate(TransactionNotification.class);
              transaction.setDate(messageData.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setToAccountName(bankName);
              transaction.setCurrencyName(m.group(2));
              transaction.setAccountCurrencyName(m.group(4));
              transaction.setAccountName(bankName + " " + category);
              transaction.setComment(category);

              return parseResult;
            }
        ),
        new MessagePattern(
            ".*\\s.{1,2}\\s{2}" +
                ".{1,2}\\s(\\w{3})\\s([\\d\\s,]+\\.*\\d*)\\sbezahlt\\san\\s" +
                "(.*)\\s{2}.{1,2}\\sHeute\\sausgegeben:\\s" +
                "(\\w{3})[\\d\\s,]+\\.*\\d*\\..*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, messageData) -> {

              long amount = parseAmount(m.group(2));
              if (amount == 0) {
                return null;
              }
              // Here the label is taken from the currency of the daily total.
              String bankName = withPrefix(m.group(4));

              ParseResult parseResult = new ParseResult();
              OperationDataHolder dataHolder = parseResult.addDataSet();
              String category = m.group(3);

              ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
              expense.setDate(messageData.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(bankName);
              expense.setCurrencyName(m.group(1));
              expense.setAccountCurrencyName(m.group(4));
              expense.setCategoryName(category);
              expense.setComment(category);

              return parseResult;
            }
        ),
        new MessagePattern(
            "Zahlung\\san\\s(.*)\\s.{1,2}\\s{2,}" +
                ".{1,2}\\s(\\w{3})\\s([\\d\\s,]+\\.*\\d*)\\sbezahlt\\san\\s" +
                ".*\\s{2,}.{1,2}\\sNeuer\\sKontostand:\\s(\\w{3})\\s[\\d\\s,]+\\.*\\d*\\..*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, messageData) -> {

              long amount = parseAmount(m.group(3));
              if (amount == 0) {
                return null;
              }
              String bankName = withPrefix(m.group(4));

              ParseResult parseResult = new ParseResult();
              OperationDataHolder dataHolder = parseResult.addDataSet();
              String category = m.group(1);

              ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
              expense.setDate(messageData.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(bankName);
              expense.setCurrencyName(m.group(2));
              expense.setAccountCurrencyName(m.group(4));
              expense.setCategoryName(category);
              expense.setComment(category);

              // This mirrors the income rule in reverse: the transaction goes from the label to
              // the label plus a space plus the payee.
              TransactionNotification transaction = dataHolder.getOrCreate(TransactionNotification.class);
              transaction.setDate(messageData.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setAccountName(bankName);
              transaction.setCurrencyName(m.group(2));
              transaction.setAccountCurrencyName(m.group(4));
              transaction.setToAccountName(bankName + " " + category);
              transaction.setComment(category);
              return parseResult;
            }
        )
    };
  }
}
