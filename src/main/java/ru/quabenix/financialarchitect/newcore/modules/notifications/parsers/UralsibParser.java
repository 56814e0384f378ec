/*
 * Adds three handlers for Latin-letter notifications: cash withdrawal, purchase and incoming
 * transfer. Each matches the full text and converts the amount and balance with parseAmount. The
 * date is read from a "dd.MM.yy HH:mm" group through the shared dateTimeFormat. No match, a zero
 * amount or any exception, including a date that fails to parse, gives null.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class UralsibParser extends RuleProvider {

  @SuppressLint("SimpleDateFormat") private final DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
  /**
   * Groups: 1 is the amount, 2 the three-letter currency, 3 the card mask, 4 the place, 5 the
   * date-time, 6 the balance and 7 its currency. Group 4 is greedy, so a place that contains
   * commas stays whole. In "... Karta *1234, ATM, CITY, 12.07.21 14:30. Ostatok 900.00 RUR" it is
   * "ATM, CITY".
   */
  private final Pattern withdrawPattern =
      Pattern.compile("Snyatie nalichnyh\\s(\\d+\\.*\\d*)\\s(\\w{3})\\." + "\\sKarta" + "\\s" +
          "(\\*\\d{4}),\\s(.*),\\s" + "(\\d{2}\\.\\d{2}\\.\\d{2}\\s\\d{2}:\\d{2})" + "\\." + "\\sOstatok" + "\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");
  /**
   * Same layout and group numbers as the withdrawal pattern, after a different leading keyword.
   */
  private final Pattern expensePattern =
      Pattern.compile("Pokupka" + "\\s(\\d+\\.*\\d*)\\s(\\w{3})\\." + "\\sKarta\\s(\\*\\d{4}),\\" +
          "s(.*),\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s" + "\\d{2}:\\d{2})" + "\\." + "\\sOstatok\\s(\\" +
          "d+\\.*\\d*)" + "\\s(\\w{3}).*");
  /**
   * The mask right after the leading keyword is matched but not captured, and group 3 is the mask
   * after "Karta". The groups are 1 amount, 2 currency, 3 card, 4 date-time, 5 balance and 6 its
   * currency.
   */
  private final Pattern incomeTransferPattern =
      Pattern.compile("POSTUPLENIE\\sSREDSTV\\sKARTA\\s\\*\\d{4}:\\s(\\d+\\.*\\d*)\\s(\\w{3})\\." + "\\sKarta" + "\\s(\\*\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s" +
          "\\d{2}:\\d{2})\\." + "\\sOstatok" + "\\s(\\d+\\.*\\d*)\\s(\\w{3}).*");

  public UralsibParser() {
    super("URALSIB");
    handlers.put("withdraw", details -> {
      try {
        Matcher matcher = withdrawPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(1));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 2);
        String accountName = withSourcePrefix(matcher.group(3));
        // The date and minutes come from the text, so the seconds of the stored time are zero.
        operationJson.put("date", dateTimeFormat.parse(matcher.group(5)).getTime());
        operationJson.put("amount", amount);
        operationJson.put("accountName", accountName);
        operationJson.put("currencyName", matcher.group(2));
        operationJson.put("accountBalance", parseAmount(matcher.group(6)));
        operationJson.put("accountCurrencyName", matcher.group(7));
        // All cash withdrawals from one card share this target name, the card account plus "
        // WITHDRAW".
        operationJson.put("toAccountName", accountName + " WITHDRAW");
        operationJson.put("comment", matcher.group(4));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("expense", details -> {
      try {
        Matcher matcher = expensePattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(1));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 0);
        operationJson.put("date", dateTimeFormat.parse(matcher.group(5)).getTime());
        operationJson.put("amount", amount);
        operationJson.put("currencyName", matcher.group(2));
        operationJson.put("accountBalance", parseAmount(matcher.group(6)));
        operationJson.put("accountName", withSourcePrefix(matcher.group(3)));
        operationJson.put("accountCurrencyName", matcher.group(7));
        // The place text serves as both category and comment, so each place gets its own category.
        operationJson.put("categoryName", matcher.group(4));
        operationJson.put("comment", matcher.group(4));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("incomeTransfer", details -> {
      try {
        Matcher matcher = incomeTransferPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(1));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 1, (byte) 2);
        operationJson.put("date", dateTimeFormat.parse(matcher.group(4)).getTime());
        operationJson.put("amount", amount);
        operationJson.put("currencyName", matcher.group(2));
        operationJson.put("accountCurrencyName", matcher.group(6));
        operationJson.put("accountBalance", parseAmount(matcher.group(5)));
        // Only a target account is set here, named from the card after "Karta".
        operationJson.put("toAccountName", withSourcePrefix(matcher.group(3)));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
  }
}
