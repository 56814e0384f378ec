/*
 * Adds two handlers to the inherited handlers map, one for each message shape. Each handler
 * matches the whole text against its pattern and converts the amount with parseAmount, then fills
 * a new JSONObject. A non-matching text, a zero amount or any exception gives null instead of an
 * object. Neither shape carries a date, so both handlers take it from the message timestamp.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class EmbParser extends RuleProvider {

  /**
   * Groups: 1 is the card mask such as "word*1234", 2 the amount, 3 the currency letters right
   * after it, 4 the text between the dot after the currency and the ". " before the balance
   * keyword, 5 the balance and 6 its currency. The amounts allow only digits and dots, so a value
   * with spaces between thousands does not match.
   */
  private final Pattern expensePattern =
      Pattern.compile("(\\w+\\*\\d{4})\\s" + "Оплата" + "\\s(\\d+\\.*\\d*)(\\w+)\\.(.*)\\" +
          ".\\sДоступно" + "\\s(\\d+\\.*\\d*)(\\w+)\\..*");
  /**
   * Unlike the purchase pattern, group 1 takes any characters before the four-digit mask. Group 4
   * must be followed by " . ", with a space on each side of the dot.
   */
  private final Pattern transferPattern =
      Pattern.compile("(.+\\*\\d{4})\\s" + "Выдача\\sналичных" + "\\s(\\d+\\.*\\d*)(\\w+)\\." +
          "\\s(.*)" + "\\s\\.\\sДоступно\\s(\\d+\\.*\\d*)(\\w+)\\..*");

  public EmbParser() {
    super("EMB");
    handlers.put("expense", details -> {
      try {
        Matcher matcher = expensePattern.matcher(details.getText());
        // matches() must cover the whole text, so any extra leading text makes the handler return
        // null.
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 0);
        operationJson.put("date", details.getTimestamp().getTime());
        operationJson.put("amount", amount);
        operationJson.put("currencyName", matcher.group(3));
        operationJson.put("accountBalance", parseAmount(matcher.group(5)));
        operationJson.put("accountName", withSourcePrefix(matcher.group(1)));
        operationJson.put("accountCurrencyName", matcher.group(6));
        operationJson.put("categoryName", matcher.group(4));
        operationJson.put("comment", matcher.group(4));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("transfer", details -> {
      try {
        Matcher matcher = transferPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 2);
        operationJson.put("date", details.getTimestamp().getTime());
        operationJson.put("amount", amount);
        operationJson.put("currencyName", matcher.group(3));
        operationJson.put("accountName", withSourcePrefix(matcher.group(1)));
        // The target name is built from the card's own name, so every withdrawal from one card
        // goes to the same target name.
        operationJson.put("toAccountName", withSourcePrefix(matcher.group(1)) + "WITHDRAW");
        operationJson.put("accountCurrencyName", matcher.group(6));
        operationJson.put("comment", matcher.group(4));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
  }
}
