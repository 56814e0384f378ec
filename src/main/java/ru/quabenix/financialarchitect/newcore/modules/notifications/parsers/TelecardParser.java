/*
 * Adds nine handlers to the inherited handlers map, one for each pattern field. Each turns a
 * matching notification text into operation JSON, or returns null when the whole text does not
 * match, the amount parses to zero or anything throws. The three date formats are shared by all
 * handlers and chosen by how much date the text carries. Texts with no date use the message
 * timestamp, and the shape with only day and month takes its year from that timestamp. Names come
 * from withSourcePrefix applied to the captured card mask or contract number, and some handlers
 * append a suffix or captured sender text.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class TelecardParser extends RuleProvider {

  /**
   * Reads the date-times with seconds of the replenishment and cash patterns, e.g. "12.07.21
   * 14:30:05". The two-digit year is expanded by SimpleDateFormat to a year near the current date.
   */
  @SuppressLint("SimpleDateFormat")
  private final DateFormat dateTimeSecondsFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
  /**
   * Reads the minute-precision date-time of the income pattern.
   */
  @SuppressLint("SimpleDateFormat")
  private final DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
  /**
   * Four-digit year: reads the loan date, and the day and month of the credit pattern once a year
   * is appended.
   */
  @SuppressLint("SimpleDateFormat")
  private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
  /**
   * Groups: 1 is the date "dd.MM.yyyy", 2 the contract number (any run of non-space characters,
   * possibly empty), 3 the amount repaid, 4 the amount inside the parentheses and 5 a three-letter
   * currency. The closing ".*" ignores everything after the remaining-debt phrase.
   */
  private final Pattern hypothecPattern =
      Pattern.compile("(\\d{2}\\.\\d{2}\\.\\d{4})\\. " + "Дог" + " (\\S*) " +
          "погашено" + " (\\d+\\.*\\d*) " + "" + "\\(ОД (\\d+\\.*\\d*)\\) \\((\\w{3})\\)\\" +
          ". " + "Остаток" + " " + "задолженности " + ".*");
  /**
   * Groups: 1 is the card mask "*1234", 2 the amount after a literal plus, 3 one non-space
   * currency character right after it, 4 "dd.MM.yy HH:mm", 5 the balance and 6 its currency
   * character. "*1234 +1500.50р 12.07.21 14:30 Доступно 20000р" gives "1500.50", "р" and "12.07.21
   * 14:30".
   */
  private final Pattern incomePattern =
      Pattern.compile("(\\*\\d{4}) " + "\\+" + "(\\d+\\.*\\d*)(\\S) (\\d{2}\\" +
          ".\\d{2}\\.\\d{2}" + " \\d{2}:\\d{2}) " + "Доступно" + " (\\d+\\.*\\d*)(\\S)" +
          ".*");
  /**
   * Group 2 captures the fixed salary phrase itself, so the category and comment set from it are
   * always that literal text.
   */
  private final Pattern salaryPattern =
      Pattern.compile("(\\*\\d{4}) " + "(Зачисление зарплаты)" + " (\\d+\\.*\\d*)(\\S) " +
          "Доступно" + " (\\d+\\.*\\d*)(\\S).*");
  /**
   * Groups: 1 is the card, 2 the amount, 3 the currency character, 4 a description and 5 a
   * date-time with seconds. Group 4 is greedy, so when the text holds several such date-times,
   * group 5 takes the last one.
   */
  private final Pattern replenishmentPattern =
      Pattern.compile("(\\*\\d{4}) " + "Пополнение" + " (\\d+\\.*\\d*)(\\S) (" +
          ".*) (" + "\\d{2}\\.\\d{2}\\.\\d{2} " + "\\d{2}:\\d{2}:\\d{2})" + ".*");
  /**
   * The card mask and the space after it are both optional. A text that starts with the keyword
   * still matches, and group 1 is then null and is passed on to withSourcePrefix.
   */
  private final Pattern transferPattern =
      Pattern.compile("(\\*\\d{4})?\\s?" + "Перевод" + " (\\d+\\.*\\d*)" + "(\\S)" + " (.*)" + " Доступно (\\d+\\.*\\d*)(\\S).*");
  /**
   * The asterisk is optional and lies outside group 1, so the account name is built from the four
   * digits alone. The other patterns keep the asterisk.
   */
  private final Pattern receivedTransferPattern =
      Pattern.compile("\\*?(\\d{4})\\s" + "Получен перевод" + " (\\d+\\.*\\d*)(\\S) (.*)" + " Доступно (\\d+\\.*\\d*)(\\S).*");
  /**
   * Groups: 1 is the card, 2 the amount, 3 the currency character, 4 an optional "dd.MM " with its
   * trailing space, 5 an optional "HH:mm ", 6 a run of Latin capitals and whitespace before the
   * balance keyword, 7 the balance and 8 its currency. Group 6 keeps the space before the keyword,
   * so "SENDER NAME Доступно" captures "SENDER NAME ". Lowercase sender text does not match.
   */
  private final Pattern creditPattern = Pattern.compile("(\\*\\d{4})\\s" + "Зачисление" +
      "\\s(\\d+\\.*\\d*)(\\S)" + "\\s(\\d{2}\\.\\d{2}\\s)?(\\d{2}:\\d{2}\\s)?" + "([A-Z\\s]*)?" +
      "Доступно\\s(\\d+\\.*\\d*)(\\S).*");
  /**
   * Same layout as the replenishment pattern with a different keyword: group 4 is free text and
   * group 5 the last date-time with seconds.
   */
  private final Pattern cashWithdrawPattern =
      Pattern.compile("(\\*\\d{4}) " + "Наличные" + " (\\d+\\.*\\d*)(\\S) (" + ".*) " + "(\\d{2}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}:\\d{2})" + ".*");
  /**
   * Like the outgoing transfer pattern, but the card mask is required and may be followed by any
   * whitespace character.
   */
  private final Pattern withdrawalPattern =
      Pattern.compile("(\\*\\d{4})\\s" + "Снятие" + "\\s(\\d+\\.*\\d*)(\\" + "S) (.*)" +
          " Доступно (\\d+\\.*\\d*)(\\S).*");

  public TelecardParser() {
    super("TELECARD");
    handlers.put("hypothec", details -> {
      try {
        Matcher matcher = hypothecPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(3));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 0);
        // The date in the text is stored, not the message timestamp. It has no time part, so the
        // value is midnight of that day.
        operationJson.put("date", dateFormat.parse(matcher.group(1)).getTime());
        operationJson.put("amount", amount);
        operationJson.put("accountName", withSourcePrefix(matcher.group(2)));
        operationJson.put("categoryName", "HYPOTHEC");
        operationJson.put("comment", "Дог " + matcher.group(2));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("income", details -> {
      try {
        Matcher matcher = incomePattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        String accountName = withSourcePrefix(matcher.group(1));
        // The category is derived from the account, so each card gets its own income category: the
        // prefixed "*1234" followed by " INCOME".
        String categoryName = accountName + " INCOME";
        putOperations(operationJson, (byte) 1);
        operationJson.put("date", dateTimeFormat.parse(matcher.group(4)).getTime());
        operationJson.put("amount", amount);
        operationJson.put("currencyName", matcher.group(3));
        operationJson.put("accountBalance", parseAmount(matcher.group(5)));
        operationJson.put("toAccountName", accountName);
        operationJson.put("accountCurrencyName", matcher.group(6));
        operationJson.put("categoryName", categoryName);
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("income2", details -> {
      try {
        Matcher matcher = salaryPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(3));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        String accountName;
        String categoryName;
        accountName = withSourcePrefix(matcher.group(1));
        categoryName = matcher.group(2);
        putOperations(operationJson, (byte) 1);
        operationJson.put("date", details.getTimestamp().getTime());
        operationJson.put("amount", amount);
        operationJson.put("currencyName", matcher.group(4));
        operationJson.put("toAccountName", accountName);
        operationJson.put("accountCurrencyName", matcher.group(6));
        operationJson.put("categoryName", categoryName);
        operationJson.put("comment", matcher.group(2));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("expenseTransfer", details -> {
      try {
        Matcher matcher = transferPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 2, (byte) 0);
        operationJson.put("date", details.getTimestamp().getTime());
        operationJson.put("amount", amount);
        operationJson.put("accountName", withSourcePrefix(matcher.group(1)));
        operationJson.put("currencyName", matcher.group(3));
        operationJson.put("accountCurrencyName", matcher.group(6));
        operationJson.put("comment", matcher.group(4));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("incomeTransfer", details -> {
      try {
        Matcher matcher = replenishmentPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        String accountName = withSourcePrefix(matcher.group(1));
        putOperations(operationJson, (byte) 2, (byte) 1);
        // The date comes from the seconds-precision group, and the description in group 4 becomes
        // the category.
        operationJson.put("date", dateTimeSecondsFormat.parse(matcher.group(5 )).getTime());
        operationJson.put("amount", amount);
        operationJson.put("toAccountName", accountName);
        operationJson.put("categoryName", matcher.group(4));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("incomeTransfer2", details -> {
      try {
        Matcher matcher = receivedTransferPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 2, (byte) 1);
        operationJson.put("date", details.getTimestamp().getTime());
        operationJson.put("amount", amount);
        operationJson.put("toAccountName", withSourcePrefix(matcher.group(1)));
        operationJson.put("currencyName", matcher.group(3));
        operationJson.put("accountCurrencyName", matcher.group(6));
        operationJson.put("comment", matcher.group(4));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("incomeTransfer3", details -> {
      try {
        Matcher matcher = creditPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        String dateString = matcher.group(4);
        Date date;
        // With no day and month the message timestamp is used. Otherwise trim drops the space
        // captured by group 4, e.g. "12.07 " becomes "12.07.<year>". The year comes from the message
        // timestamp, not from the clock at parse time, and is the one before when the month is
        // later than the timestamp's, as for "31.12 " received in January.
        if (dateString == null || dateString.isEmpty()) {
          date = details.getTimestamp();
        } else {
          // the message only carries day and month, so the year of its timestamp is appended
          Calendar received = Calendar.getInstance();
          received.setTime(details.getTimestamp());
          int year = received.get(Calendar.YEAR);
          // substring(3, 5) reads the month digits of "dd.MM ", which the pattern guarantees are
          // two digits. Calendar months count from zero, hence the +1. With a July timestamp,
          // "12.07 " keeps that year and "12.08 " takes the year before.
          if (Integer.parseInt(dateString.substring(3, 5)) > received.get(Calendar.MONTH) + 1) year--;
          date = dateFormat.parse(dateString.trim() + "." + year);
        }
        JSONObject operationJson = new JSONObject();
        operationJson.put("date", date.getTime());
        String accountName = withSourcePrefix(matcher.group(1));
        putOperations(operationJson, (byte) 1, (byte) 2);
        operationJson.put("amount", amount);
        operationJson.put("currencyName", matcher.group(3));
        operationJson.put("accountBalance", parseAmount(matcher.group(7)));
        operationJson.put("toAccountName", accountName);
        operationJson.put("accountCurrencyName", matcher.group(8));
        operationJson.put("categoryName",matcher.group(6));
        operationJson.put("comment", matcher.group(6));
        // The card is the target and the source is the card name plus the captured sender text, so
        // each sender text gives its own source name.
        operationJson.put("accountName", accountName + " " + matcher.group(6));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("withdraw", details -> {
      try {
        Matcher matcher = cashWithdrawPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        String accountName = withSourcePrefix(matcher.group(1));
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 2);
        // The date comes from the date-time with seconds in group 5, so it reflects the text
        // rather than the message arrival.
        operationJson.put("date", dateTimeSecondsFormat.parse(matcher.group(5)).getTime());
        operationJson.put("amount", amount);
        operationJson.put("accountName", accountName);
        // Every cash withdrawal from one card goes to the same target name, the card account plus
        // " WITHDRAW".
        operationJson.put("toAccountName", accountName + " WITHDRAW");
        operationJson.put("comment", matcher.group(4));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
    handlers.put("withdraw2", details -> {
      try {
        Matcher matcher = withdrawalPattern.matcher(details.getText());
        if (!matcher.matches()) return null;
        long amount = parseAmount(matcher.group(2));
        if (amount == 0) return null;
        String accountName = withSourcePrefix(matcher.group(1));
        JSONObject operationJson = new JSONObject();
        putOperations(operationJson, (byte) 2);
        // This shape has no date, so the message timestamp is used.
        operationJson.put("date", details.getTimestamp().getTime());
        operationJson.put("amount", amount);
        operationJson.put("currencyName", matcher.group(3));
        operationJson.put("accountName", accountName);
        operationJson.put("toAccountName", accountName + " WITHDRAW");
        operationJson.put("comment", matcher.group(4));
        operationJson.put("accountBalance", parseAmount(matcher.group(5)));
        operationJson.put("accountCurrencyName", matcher.group(6));
        return operationJson;
      } catch (Exception e) {
        // ignore
      }
      return null;
    });
  }
}
