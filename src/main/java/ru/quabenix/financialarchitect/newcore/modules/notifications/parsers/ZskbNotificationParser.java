/*
 * Turns ZSKB "отправлен перевод" notices into a JSONObject record through a single handler. The
 * handler returns null on a mismatch, a zero amount or any exception. The record is dated with the
 * message's own timestamp, because the text carries none.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.common.functional.Mapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;

public class ZskbNotificationParser extends RuleProvider {
  public ZskbNotificationParser() {
    super("ZSKB");

    handlers.put("expenseTransfer", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseTransfer(msgDetails)));
  }

  /**
   * The leading ".*" is greedy, so group 1 is the last run of four digits before "отправлен".
   * Amounts take only digits and dots, and each currency is a single non-space character right
   * after its amount.
   */
  private final Pattern expensePattern = Pattern.compile(
    ".*(\\d{4}).*отправлен\\sперевод\\s([\\d\\.]+)(\\S),\\sостаток\\s([\\d\\.]+)(\\S).*");

  private JSONObject parseTransfer(MessageDetails msgDetails) {
    try {
      Matcher matcher = expensePattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      long amount = parseAmount(matcher.group(2));

      if (amount == 0L)
        return null;

      // Only those four digits feed the account name. The balance in group 4 is matched but not
      // stored.
      String accountName = withSourcePrefix(matcher.group(1));

      JSONObject mzo = new JSONObject();

      putOperations(mzo, (byte) 0, (byte) 2);

      mzo.put("date", msgDetails.getTimestamp().getTime());
      mzo.put("amount", amount);
      mzo.put("currencyName", matcher.group(3));
      mzo.put("accountCurrencyName", matcher.group(5));
      mzo.put("accountName", accountName);

      return mzo;
    } catch (Exception ignored) {
      return null;
    }
  }
}
