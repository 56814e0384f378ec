/*
 * Turns card-purchase text messages into expense records through two regex rules that carry the
 * same fields in a different order. Each rule first runs the message through a chain of
 * escapeNonLatin and flattenNewlinesToSpaces, then matches it. Its lambda copies the captured
 * groups onto one ExpenseNotification inside a new ParseResult, or returns null when the amount
 * parses to zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class AlRajhiBankParser extends AbstractTransactionParser
{
  public AlRajhiBankParser()
  {
    super("AlRajhiBank");
    setNames("AlRajhiBank");
  }

  @Override
  protected MessagePattern[] createRules()
  {
    return new MessagePattern[]{
        new MessagePattern(
            "\\\\u634\\\\u631\\\\u627\\\\u621\\s\\\\u639\\\\u628\\\\u631\\s\\\\u646\\\\u642\\\\u627\\\\u637" +
                "\\s\\\\u627\\\\u644\\\\u628\\\\u64a\\\\u639\\s\\\\u62f\\\\u648\\\\u644\\\\u64a\\s+" +
                "\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629:\\*(\\d+)\\s;\\\\u641\\\\u64a\\\\u632\\\\u627" +
                "\\s+\\\\u644\\\\u62f\\\\u649:(.*)\\s+\\\\u62f\\\\u648\\\\u644\\\\u629:.*\\s+\\\\u645" +
                "\\\\u628\\\\u644\\\\u63a:(\\w{3})\\s([\\d,]+\\.*\\d+)\\s+\\\\u631\\\\u635\\\\u64a" +
                "\\\\u62f:(\\w{3})\\s[\\d,]+\\.*\\d+\\s+\\\\u641\\\\u64a:[\\d\\s-:]+.*",
            MessagePattern.chain(Arrays.asList(new Function[]{
                MessagePattern.escapeNonLatin(),
                MessagePattern.flattenNewlinesToSpaces()
            })),
            (payment, message) -> {

              // The amount class [\d,]+\.*\d+ needs at least one trailing digit, so "1,250.00" is
              // captured whole before it goes to parseAmount. A zero result rejects the match with
              // null.
              long amount = parseAmount(payment.group(4));
              if (amount == 0) {
                return null;
              }
              ParseResult parseResult = new ParseResult();
              String accountLabel = withPrefix(payment.group(1));

              OperationDataHolder dataHolder = parseResult.addDataSet();

              ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
              // The record is dated by when the message was received, because the timestamp in the
              // text is not captured.
              expense.setDate(message.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(accountLabel);
              expense.setCurrencyName(payment.group(3));
              expense.setAccountCurrencyName(payment.group(5));
              // The free text from group 2 serves as both category and comment.
              expense.setCategoryName(payment.group(2));
              expense.setComment(payment.group(2));

              return parseResult;
            }
        ),
        new MessagePattern(
            "\\\\u634\\\\u631\\\\u627\\\\u621\\s\\\\u639\\\\u628\\\\u631\\s\\\\u646\\\\u642\\\\u627\\\\u637\\s" +
                "\\\\u627\\\\u644\\\\u628\\\\u64a\\\\u639\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629" +
                ":\\*(\\d+)\\s;\\\\u641\\\\u64a\\\\u632\\\\u627\\s+\\\\u645\\\\u628\\\\u644\\\\u63a" +
                ":(\\w{3})\\s([\\d,]+\\.*\\d+)\\s+\\\\u644\\\\u62f\\\\u649:(.*)" +
                "\\s+\\\\u631\\\\u635\\\\u64a\\\\u62f:(\\w{3})\\s[\\d,]+\\.*\\d+" +
                "\\s+\\\\u641\\\\u64a:[\\d\\s-:]+.*",
            MessagePattern.chain(Arrays.asList(new Function[]{
                MessagePattern.escapeNonLatin(),
                MessagePattern.flattenNewlinesToSpaces()
            })),
            (payment, message) -> {
              // Group 3 is the amount here. Reusing the first rule's indices would hand the free
              // text to parseAmount instead.
              long amount = parseAmount(payment.group(3));
              if (amount == 0) {
                return null;
              }
              ParseResult parseResult = new ParseResult();
              String accountLabel = withPrefix(payment.group(1));

              OperationDataHolder dataHolder = parseResult.addDataSet();

              ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
              expense.setDate(message.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(accountLabel);
              expense.setCurrencyName(payment.group(2));
              expense.setAccountCurrencyName(payment.group(5));
              expense.setCategoryName(payment.group(4));
              expense.setComment(payment.group(4));

              return parseResult;
            }
        )
    };
  }
}
