/*
 * Turns MBANK notification texts, written in upper-case transliteration, into JSONObject operation
 * records. The constructor fills the inherited handlers map with six handlers. Each handler
 * matches the whole text against one pattern, rejects a zero amount, and reads the card,
 * currencies, balance and timestamp from fixed group numbers. It returns null on any mismatch or
 * exception. Timestamps are parsed with a shared day-first dateFormat, and amounts go to the
 * inherited parseAmount as written, with a dot as the decimal mark.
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

public class MbankNotificationParser extends RuleProvider {
  public MbankNotificationParser() {
    super("MBANK");

    handlers.put("expense", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseExpense(msgDetails)));
    handlers.put("expense2", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseExpense2(msgDetails)));
    handlers.put("withdraw", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseWithdraw(msgDetails)));
    // The three transferIncome handlers set the same operation codes and destination fields; they
    // differ in the pattern each matches and in which fields besides those are stored.
    handlers.put("transferIncome", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseTransferIncome(msgDetails)));
    handlers.put("transferIncome2", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseTransferIncome2(msgDetails)));
    handlers.put("transferIncome3", ((Mapper<MessageDetails, JSONObject>)
        msgDetails -> parseTransferIncome3(msgDetails)));
  }
  /**
   * Day comes first, so "dd.MM.yyyy" must match the DATA field exactly. The one instance is shared
   * by every handler and keeps mutable state, so parsing must not run concurrently.
   */
  @SuppressLint("SimpleDateFormat")
  private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

  // Payment: amount, card, timestamp, merchant and balance
  private final Pattern expensePattern = Pattern.compile(
    "OPLATA: ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (\\d{2}\\.\\d{2}\\.\\d{4} " +
      "\\d{2}:\\d{2}:\\d{2}) ([^>]*).* OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3})");

  // Credit to card or account: amount, card, timestamp and balance
  private final Pattern creditPattern = Pattern.compile(
    "(ZACHISLENIE|ZACHISLENIE " +
      "NA SCHET): ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (\\d{2}\\.\\d{2}\\.\\d{4} " +
      "\\d{2}:\\d{2}:\\d{2}) OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3})");

  // Account top-up: amount, card, timestamp, source and balance
  private final Pattern depositPattern = Pattern.compile(
    "POPOLNENIE SCHETA: ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (" +
      "\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}) ([^>]*).* OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3})");

  // Debit: amount, card, timestamp, description and balance
  private final Pattern expense2Pattern = Pattern.compile(
    "SPISANIE:\\s([\\d\\.]+)\\s(\\w{3})\\sKARTA\\s(#\\d{4})\\sDATA\\s([\\d\\.]+\\s[\\d:]+)\\s(.*)" +
      "\\sOSTATOK\\s([\\d\\.]+)\\s(\\w{3}).*");

  // Cash withdrawal: amount, card, timestamp, place and balance
  private final Pattern cashPattern = Pattern.compile(
    "NALICHNYE:\\s([\\d\\.]+)\\s(\\w{3})\\sKARTA\\s(#\\d{4})\\sDATA\\s([\\d\\.]+" +
      "\\s[\\d:]+)\\s(.*)\\sOSTATOK\\s([\\d\\.]+)\\s(\\w{3}).*");

  // Card top-up: credited amount, charged amount, card, timestamp and balance
  private final Pattern cardTopUpPattern = Pattern.compile(
    "POPOLNENIE\\sKARTOCHKI:\\s([\\d\\s\\.]+)\\s(\\w{3})\\s\\(PLATA:\\s([\\d\\s\\.]+)\\s(\\w{3})\\)\\s" +
      "KARTA\\s(#\\d+)\\sDATA\\s(\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d\\s\\d\\d:\\d\\d:\\d\\d)\\s.*OSTATOK\\s(" +
      "[\\d\\s\\.]+)\\s(\\w{3}).*");

  /**
   * Handles "OPLATA:" payments. Group 5 is the merchant: it stops at the first '>' if one appears,
   * otherwise it runs up to " OSTATOK". The text must end right after the balance currency,
   * because the pattern has no trailing wildcard.
   */
  private JSONObject parseExpense(MessageDetails msgDetails) {
    try {
      final Matcher matcher = expensePattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      final long amount = parseAmount(matcher.group(1));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 0);

      final String accountName = withSourcePrefix(matcher.group(3));
      mzo.put("date", dateFormat.parse(matcher.group(4)).getTime());
      mzo.put("amount", amount);
      mzo.put("accountName", accountName);
      mzo.put("currencyName", matcher.group(2));
      mzo.put("accountBalance", parseAmount(matcher.group(6)));
      mzo.put("accountCurrencyName", matcher.group(7));
      mzo.put("categoryName", matcher.group(5));
      mzo.put("comment", matcher.group(5));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles "SPISANIE:" debits. Amounts here allow only digits and dots, so "1 000.00" with a
   * space does not match. The loose date group leaves the real check to dateFormat.
   */
  private JSONObject parseExpense2(MessageDetails msgDetails) {
    try {
      final Matcher matcher = expense2Pattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      final long amount = parseAmount(matcher.group(1));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 0);

      final String accountName = withSourcePrefix(matcher.group(3));
      mzo.put("date", dateFormat.parse(matcher.group(4)).getTime());
      mzo.put("amount", amount);
      mzo.put("accountName", accountName);
      mzo.put("currencyName", matcher.group(2));
      mzo.put("accountCurrencyName", matcher.group(7));
      mzo.put("categoryName", matcher.group(5));
      mzo.put("comment", matcher.group(5));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles "ZACHISLENIE:" and "ZACHISLENIE NA SCHET:" credits. Group 1 holds which of the two was
   * seen, and it is not written to the record.
   */
  private JSONObject parseTransferIncome(MessageDetails msgDetails) {
    try {
      final Matcher matcher = creditPattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      final long amount = parseAmount(matcher.group(2));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      // Credits set two operation codes but only a destination account, with the balance taken
      // from group 6.
      putOperations(mzo, (byte) 1, (byte) 2);

      final String accountName = withSourcePrefix(matcher.group(4));
      mzo.put("date", dateFormat.parse(matcher.group(5)).getTime());
      mzo.put("amount", amount);
      mzo.put("toAccountName", accountName);
      mzo.put("currencyName", matcher.group(3));
      mzo.put("accountBalance", parseAmount(matcher.group(6)));
      mzo.put("accountCurrencyName", matcher.group(7));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles "POPOLNENIE SCHETA:" top-ups. The source text in group 5 is matched but not stored.
   */
  private JSONObject parseTransferIncome2(MessageDetails msgDetails) {
    try {
      final Matcher matcher = depositPattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      final long amount = parseAmount(matcher.group(1));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 1, (byte) 2);

      final String accountName = withSourcePrefix(matcher.group(3));
      mzo.put("date", dateFormat.parse(matcher.group(4)).getTime());
      mzo.put("amount", amount);
      mzo.put("toAccountName", accountName);
      mzo.put("currencyName", matcher.group(2));
      mzo.put("accountBalance", parseAmount(matcher.group(6)));
      mzo.put("accountCurrencyName", matcher.group(7));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  private JSONObject parseTransferIncome3(MessageDetails msgDetails) {
    try {
      final Matcher matcher = cardTopUpPattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      // The record takes the credited amount from group 1, with its currency in group 2. The card
      // in group 5 may have any number of digits.
      final long amount = parseAmount(matcher.group(1));
      parseAmount(matcher.group(3));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 1, (byte) 2);

      final String accountName = withSourcePrefix(matcher.group(5));
      mzo.put("date", dateFormat.parse(matcher.group(6)).getTime());
      mzo.put("amount", amount);
      mzo.put("toAccountName", accountName);
      mzo.put("currencyName", matcher.group(2));
      mzo.put("accountCurrencyName", matcher.group(8));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Handles "NALICHNYE:" cash withdrawals, with the same dot-only amount rule as "SPISANIE:".
   */
  private JSONObject parseWithdraw(MessageDetails msgDetails) {
    try {
      final Matcher matcher = cashPattern.matcher(msgDetails.getText());

      if (!matcher.matches())
        return null;

      final long amount = parseAmount(matcher.group(1));

      if (amount == 0L)
        return null;

      final JSONObject mzo = new JSONObject();
      putOperations(mzo, (byte) 2);

      final String accountName = withSourcePrefix(matcher.group(3));
      mzo.put("date", dateFormat.parse(matcher.group(4)).getTime());
      mzo.put("amount", amount);
      mzo.put("accountName", accountName);
      // The amount moves to a paired account named after the card plus " WITHDRAW", and the place
      // from group 5 becomes the comment.
      mzo.put("toAccountName", accountName + " WITHDRAW");
      mzo.put("currencyName", matcher.group(2));
      mzo.put("accountCurrencyName", matcher.group(7));
      mzo.put("comment", matcher.group(5));

      return mzo;
    } catch (Exception e) {
      return null;
    }
  }
}
