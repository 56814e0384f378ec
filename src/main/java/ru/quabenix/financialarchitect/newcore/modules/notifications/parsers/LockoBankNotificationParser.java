/*
 * Turns LOCKOBANK notification texts into JSONObject operation records. The constructor registers
 * one handler per message kind in the inherited handlers map. Each handler matches the whole text
 * against one pattern, reads the amount, card, currencies and timestamp from fixed group numbers,
 * and fills the JSON fields. Multi-line formats first go through normalizeText, and amounts
 * written with a decimal comma go through parseAmount5. A handler returns null when the text does
 * not match, when the amount is zero, or when any step throws, so null only means that handler
 * produced no record.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.common.functional.Mapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;

public class LockoBankNotificationParser extends RuleProvider {
  public LockoBankNotificationParser() {
    // Instance fields declared below the constructor, such as dateFormat and the patterns, are
    // still initialised right after this super call, before any handler can run.
    super("LOCKOBANK");

    // Keys and method names differ here: "incomeTransfer" is served by parseLimitIncrease, so
    // renaming either one means keeping this entry in step.
    handlers.put("incomeTransfer", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseLimitIncrease(msgDetails)));
    handlers.put("expenseTransfer", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseExpenseTransfer(msgDetails)));
    handlers.put("expenseTransfer2", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseExpenseTransfer2(msgDetails)));
    handlers.put("expense2", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseExpense2(msgDetails)));
    // "payment" reaches parsePayment, which reads "Izmenenie ostatka" balance-change texts.
    handlers.put("payment", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parsePayment(msgDetails)));
    handlers.put("income", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseIncome(msgDetails)));
    // "income2" is served by parseCashback.
    handlers.put("income2", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseCashback(msgDetails)));
    handlers.put("withdraw", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseWithdraw(msgDetails)));
  }

  /**
   * One SimpleDateFormat is shared by every handler of this instance. It keeps mutable parse
   * state, so handlers must not parse with it concurrently. It reads timestamps in the default
   * time zone.
   */
  @SuppressLint("SimpleDateFormat")
  private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  // Card authorisation: merchant, amount, card, balance and timestamp on separate lines
  private final Pattern authPattern = Pattern.compile(
    "Auth:\\s(.*)\\s\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s\\sCard[_?]N(\\*\\*\\w{4}\\s\\s.*)" +
      "\\s\\sBAL:([\\d\\s]+\\.*\\d*)(\\w{3})\\s\\s(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}).*");

  // Amounts in these messages use a comma as the decimal separator
  private long parseAmount5(String string) {
    // For example, "1 234,56" becomes "1 234.56" before the base parseAmount sees it. The patterns
    // feeding this method allow spaces and commas in amounts, but no dots.
    return super.parseAmount(string.replace(',', '.'));
  }

  // Card notice: operation, amount; card; timestamp; available balance
  private final Pattern cardNoticePattern = Pattern.compile(
    "(.*):\\s([\\d\\s]+\\,*\\d*)\\s(\\w{3});\\sКарта\\s(\\*\\d{4});\\s" +
      "(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2});\\sДоступно\\s([\\d\\s]+\\,*\\d*)\\s(" +
      "\\w{3}).*");

  // Adjustment: description, amount, card, balance and timestamp on separate lines
  private final Pattern adjustPattern = Pattern.compile(
    "Adjust:\\s(.*)\\s\\s([\\d\\s]+\\.*\\d*) (\\w{3})\\s\\sCard[_?]N(\\*\\*\\w{4}\\s\\s.*)\\s\\sBAL:([\\d\\s]+\\.*\\d*)(\\w{3})\\s\\s(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}).*");

  // Balance change: description, amount, card, balance and timestamp on separate lines
  private final Pattern balanceChangePattern = Pattern.compile(
    "Izmenenie ostatka:\\s(.*)\\s\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s\\sCard[_?]N(\\*\\*\\w{4}\\s\\s" +
      ".*)\\s\\sBAL:([\\d\\s]+\\.*\\d*)(\\w{3})\\s\\s(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2})" +
      ".*");

  /**
   * Interest payout: group 1 is the period phrase up to "г.", group 2 the card and group 3 the
   * amount, with its currency in group 4 right after it. The rate is matched but not captured.
   */
  private final Pattern interestPattern = Pattern.compile(
    "(За .* \\d{4} г\\.) по карте №(\\*\\d{4}) Вам выплачен доход ([\\d\\s]+\\,*" +
      "\\d*)(\\w{3}) по ставке \\d+\\,*\\d*% годовых\\..*");

  // Cashback payout: amount, operation description and card
  private final Pattern cashbackPattern = Pattern.compile(
    "Вам выплачен Cashback ([\\d\\s]+\\,*\\d*)(\\w{3}) (.*) по карте " +
      "(\\*\\d{4})\\..*");

  /**
   * Limit increase: group 1 is the fixed phrase itself, which later names the category and the
   * source account. Groups 2 to 7 hold the amount, currency, card, timestamp, available balance
   * and its currency.
   */
  private final Pattern limitIncreasePattern = Pattern.compile(
    "(Увеличение\\sлимита\\sпо\\sкарте\\sЛоко-Банка):\\s([\\d\\s]+\\," +
      "*\\d*)\\s(\\w{3});\\sКарта\\s(\\*\\d{4});\\s(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2});\\s" +
      "Доступно\\s([\\d\\s]+\\,*\\d*)\\s(\\w{3}).*");

  // ATM withdrawal: ATM description, amount; card; timestamp; available balance
  private final Pattern withdrawPattern = Pattern.compile(
    "Снятие\\sчерез\\s(банкомат\\s.*):\\s([\\d\\s]+\\,*\\d*)\\s(\\w{3});\\sКарта\\s(\\*\\d{4});\\s(" +
      "\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2});\\sДоступно\\s([\\d\\s]+\\,*\\d*)\\s(\\w{3}).*");


  /**
   * Handles "Adjust:" texts, where a space separates the amount from its currency. It sets one
   * operation code, and the description in group 1 becomes both category and comment.
   */
  private JSONObject parseExpense2(MessageDetails msgDetails) {
    try {
      final String text = normalizeText(msgDetails.getText());
      final Matcher matcher = adjustPattern.matcher(text);

      // matches() needs the whole text to fit, so an unknown format yields null, never a partial
      // record.
      if (!matcher.matches())
        return null;

      final long amount = parseAmount(matcher.group(2));

      // A zero amount such as "0.00" produces no record at all.
      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 0);

      // Group 7 is the text's own timestamp. A value the format cannot parse throws, and the catch
      // turns that into null.
      mzo.put("date", dateFormat.parse(matcher.group(7)).getTime());
      mzo.put("amount", amount);
      // Group 4 holds the card mask plus the two spaces and any text after it up to "  BAL:", so
      // that whole tail becomes part of the account name.
      mzo.put("accountName", withSourcePrefix(matcher.group(4)));
      mzo.put("currencyName", matcher.group(3));
      mzo.put("accountBalance", parseAmount(matcher.group(5)));
      mzo.put("accountCurrencyName", matcher.group(6));
      mzo.put("categoryName", matcher.group(1));
      mzo.put("comment", matcher.group(1));

      return mzo;
    } catch (Exception e) {
      // Any failure, including a null text or a JSON error, ends the same way as a non-matching
      // text.
      return null;
    }
  }

  /**
   * Handles "Auth:" texts. Unlike "Adjust:", the currency follows the amount with no space, as in
   * "150.00RUR".
   */
  private JSONObject parseExpenseTransfer(MessageDetails msgDetails) {
    try {
      final String text = normalizeText(msgDetails.getText());
      final Matcher matcher = authPattern.matcher(text);

      if (!matcher.matches())
        return null;

      final long amount = parseAmount(matcher.group(2));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();

      // Two operation codes are set here, and the record gets both a source and a destination
      // account.
      putOperations(mzo, (byte) 0, (byte) 2);

      final String categoryName = matcher.group(1);
      final String accountName = withSourcePrefix(matcher.group(4));

      mzo.put("date", dateFormat.parse(matcher.group(7)).getTime());
      mzo.put("amount", amount);
      mzo.put("accountName", accountName);
      // The destination is built from the source name and the merchant. Source S and merchant
      // "SHOP" give "S SHOP", so each merchant gets its own target name.
      mzo.put("toAccountName", accountName + " " + categoryName);
      mzo.put("currencyName", matcher.group(3));
      mzo.put("accountBalance", parseAmount(matcher.group(5)));
      mzo.put("accountCurrencyName", matcher.group(6));
      mzo.put("categoryName", categoryName);
      mzo.put("comment", categoryName);

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles the semicolon-separated card notice. Its amount and balance use a decimal comma, so
   * both go through parseAmount5.
   */
  private JSONObject parseExpenseTransfer2(MessageDetails msgDetails) {
    try {
      final String text = normalizeText(msgDetails.getText());
      final Matcher matcher = cardNoticePattern.matcher(text);

      if (!matcher.matches())
        return null;

      final long amount = parseAmount5(matcher.group(2));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();

      putOperations(mzo, (byte) 0, (byte) 2);

      final String categoryName = matcher.group(1);
      final String accountName = withSourcePrefix(matcher.group(4));

      // The timestamp is group 5 here because it comes before the available balance, unlike the
      // Auth layout where it is last.
      mzo.put("date", dateFormat.parse(matcher.group(5)).getTime());
      mzo.put("amount", amount);
      mzo.put("accountName", accountName);
      mzo.put("toAccountName", accountName + " " + categoryName);
      mzo.put("currencyName", matcher.group(3));
      mzo.put("accountBalance", parseAmount5(matcher.group(6)));
      mzo.put("accountCurrencyName", matcher.group(7));
      mzo.put("categoryName", categoryName);
      mzo.put("comment", categoryName);

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Interest texts carry no timestamp, so the record is dated with the message's own timestamp.
   */
  private JSONObject parseIncome(MessageDetails msgDetails) {
    try {
      // This text is not normalised, and '.' in the pattern does not cross line breaks, so a
      // multi-line interest message does not match.
      final Matcher matcher = interestPattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      final long amount = parseAmount5(matcher.group(3));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 1);

      final String accountName = withSourcePrefix(matcher.group(2));
      mzo.put("date", msgDetails.getTimestamp().getTime());
      mzo.put("amount", amount);
      mzo.put("toAccountName", accountName);
      // The category is the account name plus " INCOME", giving one income category per card.
      mzo.put("categoryName", accountName + " INCOME");
      mzo.put("comment", matcher.group(1));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles cashback payouts. Like interest, they take the message timestamp and are not
   * normalised.
   */
  private JSONObject parseCashback(MessageDetails msgDetails) {
    try {
      final Matcher matcher = cashbackPattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      final long amount = parseAmount5(matcher.group(1));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 1);

      final String accountName = withSourcePrefix(matcher.group(4));
      mzo.put("date", msgDetails.getTimestamp().getTime());
      mzo.put("amount", amount);
      mzo.put("toAccountName", accountName);
      mzo.put("categoryName", "Cashback");
      // The description from group 3 is kept only in the comment, while the category is the fixed
      // "Cashback".
      mzo.put("comment", "Cashback " + matcher.group(3));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles the limit-increase notice on a single line. The available balance in group 6 is
   * matched but not written.
   */
  private JSONObject parseLimitIncrease(MessageDetails msgDetails) {
    try {
      final Matcher matcher = limitIncreasePattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      final long amount = parseAmount5(matcher.group(2));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 1, (byte) 2);

      final String accountName = withSourcePrefix(matcher.group(4));
      mzo.put("date", dateFormat.parse(matcher.group(5)).getTime());
      mzo.put("amount", amount);
      // The source is the card name followed by the fixed limit phrase, and the destination is the
      // card itself, so the amount moves into the card's account.
      mzo.put("accountName",
        accountName + " " + matcher.group(1));
      mzo.put("toAccountName", accountName);
      mzo.put("categoryName", matcher.group(1));
      mzo.put("currencyName", matcher.group(3));
      mzo.put("accountCurrencyName", matcher.group(7));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles "Izmenenie ostatka" texts after normalisation, with a single operation code and only a
   * destination account.
   */
  private JSONObject parsePayment(MessageDetails msgDetails) {
    try {
      final String text = normalizeText(msgDetails.getText());
      final Matcher matcher = balanceChangePattern.matcher(text);

      if (!matcher.matches())
        return null;

      final long amount = parseAmount(matcher.group(2));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 1);

      final String accountName = withSourcePrefix(matcher.group(4));
      mzo.put("date", dateFormat.parse(matcher.group(7)).getTime());
      mzo.put("amount", amount);
      mzo.put("toAccountName", accountName);
      mzo.put("currencyName", matcher.group(3));
      mzo.put("accountBalance", parseAmount(matcher.group(5)));
      mzo.put("accountCurrencyName", matcher.group(6));
      // Category is the card name plus the description, e.g. card name C and description "X" give
      // "C X".
      mzo.put("categoryName", accountName + " " + matcher.group(1));
      mzo.put("comment", matcher.group(1));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles ATM withdrawals. Group 1 keeps the word "банкомат" and becomes the comment.
   */
  private JSONObject parseWithdraw(MessageDetails msgDetails) {
    try {
      final String text = normalizeText(msgDetails.getText());
      final Matcher matcher = withdrawPattern.matcher(text);

      if (!matcher.matches())
        return null;

      final long amount = parseAmount5(matcher.group(2));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 2);

      final String accountName = withSourcePrefix(matcher.group(4));
      mzo.put("date", dateFormat.parse(matcher.group(5)).getTime());
      mzo.put("amount", amount);
      mzo.put("accountName", accountName);
      // The amount moves from the card's account to a paired account named after the card plus "
      // WITHDRAW".
      mzo.put("toAccountName", accountName + " WITHDRAW");
      mzo.put("currencyName", matcher.group(3));
      mzo.put("accountCurrencyName", matcher.group(7));
      mzo.put("comment", matcher.group(1));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  // Line breaks become double spaces so that the patterns can match multi-line messages
  private String normalizeText(String input) {
    // "\r\n" is replaced first, because replacing "\n" alone would leave a stray "\r" before the
    // spaces; a lone "\r" stays as it is. For example, "Auth: SHOP\r\n150.00RUR" becomes "Auth:
    // SHOP  150.00RUR".
    return input.replace("\r\n", "  ").replace("\n", "  ");
  }


}
