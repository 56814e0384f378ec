/*
 * Adds one handler to the inherited handlers map for a single card message shape. On a match the
 * handler builds operation JSON with two operation codes, a source account and a target account
 * made from the card and the merchant text, and a date read from the text. No match, a zero amount
 * or any exception, including a date that fails to parse, gives null.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class EnergBankParser extends RuleProvider {

  @SuppressLint("SimpleDateFormat") private final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
  /**
   * Groups: 1 is a card mask such as "1..2345", 2 the amount without the optional minus sign, 3
   * the merchant text and 4 the date. The balance and the time are matched but not captured. For
   * "card:1..2345 Sum:-150.00RUR SHOP Rest:900.00 12:30:05 5-3-21" after the keyword, group 2 is
   * "150.00", group 3 "SHOP" and group 4 "5-3-21".
   */
  private final Pattern cardPattern =
      Pattern.compile("ENERGBANK\\s+[Cc]ard" + ":(\\d\\.\\.\\d{4})\\s[Ss]um:\\-?([\\d\\.]+)\\w{3}" +
          "\\s(.*)\\s[Rr]est" + ":[\\d\\.]+" + "\\s+\\d{1,2}:\\d{2}:\\d{2}\\s(\\d{1,2}-\\d{1,2}-\\d{2})");

  public EnergBankParser() {
    super("EnergBank");
    handlers.put("expenseTransfer", details -> {
      try {
        Matcher matcher = cardPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        String accountName = withSourcePrefix(matcher.group(1));
        String categoryName = matcher.group(3);
        putOperations(operationJson, (byte) 0, (byte) 2);
        // dd-MM-yy also accepts a one-digit day and month, as in "5-3-21". The time is not used,
        // so the stored value is midnight of that day.
        operationJson.put("date", dateFormat.parse(matcher.group(4)).getTime());
        operationJson.put("amount", amount);
        operationJson.put("accountName", accountName);
        // The merchant text is appended with a space, so each merchant gives a different target
        // name for the same card.
        operationJson.put("toAccountName", accountName + " " + categoryName);
        operationJson.put("categoryName", categoryName);
        operationJson.put("comment", categoryName);
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
  }
}
