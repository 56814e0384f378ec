/*
 * Turns bank notification texts into structured ExpenseNotification, IncomeNotification and
 * TransactionNotification objects by trying regular-expression rules against the message. The
 * constructor hands an identifier and sender filters to AbstractTransactionParser, and createRules
 * returns an array of MessagePattern entries, each pairing a regex (sometimes with a newline
 * preprocessing option) with a lambda that reads the matcher groups. Most lambdas parse an amount
 * first and return null when it is zero; otherwise they build a ParseResult, add one or more data
 * sets, and fill notifications obtained from each set through getOrCreate. Account names pass
 * through withPrefix, and dates come from the message receipt time unless the text carries its own
 * date.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Parses Sberbank notifications into expense, income and transfer operations.
 */
public class SberbankNotificationParser extends AbstractTransactionParser {

  /**
   * Passes its identifier string to the AbstractTransactionParser constructor, then registers one
   * category value and three name values through the inherited setCategories and setNames; how
   * those values are compared with incoming messages is handled outside this class.
   */
  public SberbankNotificationParser() {
    super("SBERBANK");
    setCategories("ru.sberbankmobile");
    setNames("900", "BPSSBERBANK", "NPFSB");
  }

  /**
   * Builds a new rule array on every call; each MessagePattern couples a regex with a lambda that
   * receives the matcher and usually the message, while a few entries use the single-argument form
   * that sees only the matcher.
   */
  @Override
  protected MessagePattern[] createRules() {
    // Rules sit in source order, and several patterns accept overlapping texts, such as the two
    // card-transfer rules starting with '[Пп]еревод' that end in a '•• dddd' card tail; keep the
    // overlaps in mind when reordering or adding entries.
    return new MessagePattern[] {
        new MessagePattern(
            "Выдача\\s(.*?)\\s(\\d{1,3}(?:\\s\\d{3})+[\\d,]*|[\\d,]+)\\s(\\S)\\s-\\s[Бб]аланс:\\s[\\d\\s,]+\\s(\\S)\\s([\\w" +
                "А-Я" +
                "\\-]{3,}\\s••\\s\\d{4}).*",
            (matcher, smsMessage) -> {
              // Cash withdrawal: a lazily captured place (group 1), the amount (group 2), the
              // operation currency (group 3), the balance, the account currency (group 4) and a
              // card label ending in '•• ' plus four digits (group 5). The amount tries the
              // space-grouped form first: '12 500,00' matches \d{1,3}(?:\s\d{3})+ as '12 500' and
              // then ',00' through [\d,]*, while '250,00' has no space group and falls back to
              // [\d,]+.
              final long amount = parseDecimal(matcher.group(2));
              // A zero amount gives no operation: the lambda returns null instead of a
              // ParseResult, a check repeated by every rule below that parses an amount.
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              // Java's \w without UNICODE_CHARACTER_CLASS covers only ASCII letters, digits and
              // underscore, so the label class adds the range А-Я for Cyrillic capitals; lowercase
              // Cyrillic and Ё remain outside it in this rule.
              final String accountName = withPrefix(matcher.group(5));

              // The withdrawal is recorded as one TransactionNotification from the card account to
              // a derived cash account named by appending ' WITHDRAW', not as an expense.
              final var trn = result.addDataSet().getOrCreate(TransactionNotification.class);
              // The time stored here and in most rules comes from smsMessage.getReceivedAt(), so
              // it reflects when the message arrived rather than any time printed in the text.
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setCurrencyName(matcher.group(3));
              trn.setAccountCurrencyName(matcher.group(4));
              trn.setAccountName(accountName);
              trn.setToAccountName(accountName + " WITHDRAW");
              // The place in group 1 is lazy, so it stops at the earliest point where the
              // remaining amount, currency, balance and card label can still match.
              trn.setComment(matcher.group(1));

              return result;
            }),
        new MessagePattern(
            "(Промо\\s)?(Сбер\\.счёт\\s|Управляй\\s|Управляй\\sОнлайн\\s|Накопительный\\sсчет\\s)?(\\*\\d+)(\\s[\\d:]+)\\sВыдача\\s([\\d\\s]+\\,*\\d*)(\\S{1,3})\\sБаланс:\\s[\\d\\s]+\\,*\\d*([^\\s.]{1,3}).*",
            (matcher, smsMessage) -> {
              // Withdrawal from an account identified by '*digits': optional promo and
              // account-kind prefixes (groups 1 and 2), the account (group 3), a time (group 4),
              // the amount (group 5) and up to three currency characters glued to it (group 6).
              // For '5 000,00₽', [\d\s]+ takes '5 000', then ',' and '00', and group 6 takes '₽'.
              // Group 7 excludes dots, so a sentence-ending '.' after the balance currency stays
              // out.
              final long amount = parseDecimal(matcher.group(5));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              // Only the '*digits' part in group 3 names the account; the kind prefixes in groups
              // 1 and 2 are matched but not used.
              final String accountName = withPrefix(matcher.group(3));

              final var trn = result.addDataSet().getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              // The currency after the amount is the operation currency; the one after the balance
              // is the account currency.
              trn.setCurrencyName(matcher.group(6));
              trn.setAccountCurrencyName(matcher.group(7));
              trn.setAccountName(accountName);
              // Uses the same ' WITHDRAW' counter-account suffix as the first rule, so both
              // withdrawal layouts produce that derived name for a given account name.
              trn.setToAccountName(accountName + " WITHDRAW");
              return result;
            }),
        new MessagePattern(
            "Операция\\sв\\sСбер[Бб]анк\\sОнлайн\\sС\\sВашей\\sкарты\\s\\*+\\s(\\d+)\\sпроизведен\\s" +
                "(перевод\\sна\\s(счет|карту)\\s(\\**\\s?\\d+))\\sна\\sсумму\\s([\\d\\s]+,*" +
                "\\d*)\\s(\\w{3}|\\S)\\..*",
            MessagePattern.flattenNewlinesToSpaces(),
            (matcher, smsMessage) -> {
              // Online-banking transfer from a card, matched after the flattenNewlinesToSpaces
              // option is applied: group 1 is the card digits after the asterisks, group 2 the
              // whole 'перевод на ...' phrase, group 3 the word for account or card, group 4 the
              // destination number with optional asterisks, and group 5 the amount such as '1
              // 200,50'.
              final long amount = parseDecimal(matcher.group(5));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder tns = result.addDataSet();

              // The regex leaves the asterisks outside group 1, so a single '*' is put back before
              // withPrefix, giving the same '*1234' shape as rules that capture the asterisk
              // directly.
              final String accountName = withPrefix("*" + matcher.group(1));
              // currencyName holds group 4, the destination number, which becomes both the expense
              // category and the transfer target below; the currency in group 6 is not read.
              final String currencyName = matcher.group(4);
              final String description = matcher.group(2);

              // One data set receives two notifications: an expense against the card and a
              // transfer to the destination, sharing amount, receipt time and the phrase from
              // group 2 as comment.
              final var trx = tns.getOrCreate(ExpenseNotification.class);
              trx.setDate(smsMessage.getReceivedAt().getTime());
              trx.setAmount(amount);
              trx.setAccountName(accountName);
              trx.setCategoryName(currencyName);
              trx.setComment(description);

              final var trn = tns.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setToAccountName(currencyName);
              trn.setComment(description);

              return result;
            }),
        new MessagePattern(
            "(\\w{3}[\\w-]?\\d{4}):\\sперевод\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\sна\\sкарту\\sполучателя\\s(.*)\\.\\sвыполнен\\..*",
            (matcher, msg) -> {
              // Transfer to a recipient's card: group 1 is three word characters, an optional
              // extra word character or hyphen and four digits, so both 'ABC1234' and 'ABC-1234'
              // fit; group 2 is the amount with dots as separators, group 3 the currency, and
              // group 4 the recipient text before '. выполнен.'.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder tns = result.addDataSet();

              final String accountName = withPrefix(matcher.group(1));
              // Category and transfer target are the account name, a space and the recipient, so
              // each card and recipient pair gets its own derived name, while the bare recipient
              // goes to the comment.
              final String categoryName = accountName + " " + matcher.group(4);

              final var expense = tns.getOrCreate(ExpenseNotification.class);
              expense.setDate(msg.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(accountName);
              expense.setCategoryName(categoryName);
              expense.setComment(matcher.group(4));

              final var trn = tns.getOrCreate(TransactionNotification.class);
              trn.setDate(msg.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setToAccountName(categoryName);
              trn.setComment(matcher.group(4));

              return result;
            }),
        new MessagePattern(
            "Перевод\\s([\\d\\s\\.]+)\\s(\\S{1,3})\\.\\sисполнен\\s.*\\sпо\\sдоговору\\s([\\d\\-]+).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (matcher, msg) -> {
              // Executed transfer under a contract, matched after newlines are flattened: group 1
              // is the amount made of digits, spaces and dots, group 2 a currency of one to three
              // characters, group 3 the contract number of digits and hyphens; this rule reads the
              // amount with parseAmount.
              final long amount = parseAmount(matcher.group(1));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder tns = result.addDataSet();
              // The contract number is wrapped in a fixed Russian description that serves as
              // category and comment and, after withPrefix, as the source account; the transfer
              // target is that account name with ' TO' appended.
              final String description = "Перевод по договору " + matcher.group(3);
              final String accountName = withPrefix(description);

              final var expense = tns.getOrCreate(ExpenseNotification.class);
              expense.setDate(msg.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(accountName);
              expense.setCategoryName(description);
              expense.setComment(description);

              final var trn = tns.getOrCreate(TransactionNotification.class);
              trn.setDate(msg.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setToAccountName(accountName + " TO");
              trn.setComment(description);

              return result;
            }),
        new MessagePattern(
            "[Пп]еревод\\sсо\\sсчёта\\s([\\d\\s]+,*\\d*)\\s(\\S{1,3}|\\S)\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S)\\s([\\w\\.а-яёА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (matcher, msg) -> {
              // Transfer out of an account: amount (group 1), its currency (group 2), the balance,
              // the balance currency (group 3) and an account label (group 4) whose class allows
              // ASCII word characters, dots, lowercase Cyrillic with ё and capitals А-Я. No
              // category or transfer target is set.
              final long amount = parseDecimal(matcher.group(1));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder tns = result.addDataSet();
              final String accountName = withPrefix(matcher.group(4));
              // The names are crossed relative to the groups: accountCurrencyName holds the
              // amount's currency and currencyName the balance's, so setCurrencyName receives the
              // amount's currency and setAccountCurrencyName the balance's.
              final String accountCurrencyName = matcher.group(2);
              final String currencyName = matcher.group(3);

              final var expense = tns.getOrCreate(ExpenseNotification.class);
              expense.setDate(msg.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(accountCurrencyName);
              expense.setAccountCurrencyName(currencyName);
              expense.setAccountName(accountName);

              final var trn = tns.getOrCreate(TransactionNotification.class);
              trn.setDate(msg.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setCurrencyName(accountCurrencyName);
              trn.setAccountCurrencyName(currencyName);
              trn.setAccountName(accountName);

              return result;
            }),
        new MessagePattern(
            "(SberPay)\\s[\\d\\.:\\s]+\\sSHOP\\s\"(.*)\"\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sPURCHASE\\sAPPROVED.*",
            MessagePattern.flattenNewlinesToSpaces(),
            (matcher, smsMessage) -> {
              // Purchase through a fixed payment-service word (group 1): group 2 is the shop name
              // inside quotes, group 3 the amount with dot decimals, group 4 a three-character
              // currency. The greedy (.*) inside the quotes runs to the last quote that is
              // followed by an amount, so a shop name containing quotes is kept whole.
              final long amount = parseDecimal(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              // The account name is the prefixed group 1 followed by a space and the currency, for
              // example the withPrefix result plus ' RUB', giving one such account per currency.
              expense.setAccountName(withPrefix(matcher.group(1)) + " " + matcher.group(4));
              expense.setCategoryName(matcher.group(2));
              expense.setComment(matcher.group(2));

              return result;
            }),
        new MessagePattern(
            "(Покупка|Оплата)\\s(.*)\\s\\s([\\d\\s,]+)\\s(\\S)\\s"
                + "-\\s[Бб]аланс:\\s[\\d\\s,]+\\s(\\S)\\s([\\w"
                + "А-Я"
                + "\\-]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Card purchase or payment: group 1 is the kind word, group 2 the merchant, and
              // exactly two whitespace characters must sit between the merchant and the amount in
              // group 3. Group 2 is greedy, so with several double gaps the merchant extends to
              // the last one that still leaves a valid amount, currencies and card label.
              final long amount = parseDecimal(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder tns = result.addDataSet();

              final var expense = tns.getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              // Groups 4 and 5 are single non-space characters, so a sign like '₽' passes, while a
              // three-letter code there makes this pattern fail.
              expense.setCurrencyName(matcher.group(4));
              expense.setAccountCurrencyName(matcher.group(5));
              expense.setAccountName(withPrefix(matcher.group(6)));
              expense.setCategoryName(matcher.group(2));
              expense.setComment(matcher.group(2));

              return result;
            }),
        new MessagePattern("(Покупка|Оплата)\\s(.*),\\sзаказ\\s.*\\s{2}Сумма:\\s([\\d\\s.]+)(\\S).*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Purchase with an order reference: the merchant (group 2) precedes ', заказ', and
              // after two whitespace characters 'Сумма:' introduces the amount (group 3, digits,
              // spaces and dots) and one non-space character (group 4).
              final long amount = parseAmount(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final ExpenseNotification expense =
                  result.addDataSet().getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              // The text has no card label, so the account is named after group 4, the character
              // that follows the amount.
              expense.setAccountName(withPrefix(matcher.group(4)));
              expense.setCategoryName(matcher.group(2));
              expense.setComment(matcher.group(2));
              return result;
            }),
        new MessagePattern("(Погашение\\sкредита)\\s+([\\d\\s,]+)\\s(\\S)\\s-\\s[Бб]аланс:\\s"
            + "[\\d\\s,]+\\s(\\S)\\s(.*сч[её]т\\s)?([\\w"
            + "А-Я\\-]{3,}\\s•"
            + "•"
            + "\\s\\d{4}|••\\s\\d{4}).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Loan repayment: amount in group 2, operation and balance currencies in groups 3 and 4,
          // optional wording ending in 'счёт ' or 'счет ' in group 5, and in group 6 either a
          // label followed by '•• dddd' or a bare '•• dddd'.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final ExpenseNotification expense =
              result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(matcher.group(3));
          expense.setAccountCurrencyName(matcher.group(4));
          // Only group 6 names the account, so the optional wording in group 5 is dropped; a text
          // carrying just '•• 1234' gives withPrefix('•• 1234').
          expense.setAccountName(withPrefix(matcher.group(6)));
          // Group 1 is a fixed phrase, so every repayment matched here lands in the same category
          // with that phrase as comment.
          expense.setCategoryName(matcher.group(1));
          expense.setComment(matcher.group(1));

          return result;
        }),
        new MessagePattern(
            "(Покупка|Оплата)"
                + "\\sв\\sСберБанк\\sОнлайн"
                + "\\s([\\d\\s,]+)"
                + "\\s(\\S)"
                + "\\s-\\s[Бб]аланс:\\s[\\d\\s,]+"
                + "\\s(\\S)\\s"
                + "(Плат.\\sсчёт\\s)?(([\\w"
                + "А-Я]{3,}\\s)?•"
                + "•\\s\\d{4}).*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Purchase or payment made through online banking: amount in group 2, currencies in
              // groups 3 and 4, an optional payment-account wording in group 5, and in group 6 the
              // card tail, optionally preceded by a label of three or more characters captured as
              // group 7.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final ExpenseNotification expense =
                  result.addDataSet().getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(matcher.group(3));
              expense.setAccountCurrencyName(matcher.group(4));
              // No category or comment is set; only amount, currencies and the account from group
              // 6 are recorded.
              expense.setAccountName(withPrefix(matcher.group(6)));

              return result;
            }),
        new MessagePattern("(Штраф\\s"
            + "ГИБДД),\\s([\\d\\s,]+)\\s(\\S+)\\.\\sПостановление\\s\\d+\\sот\\s.*",
            MessagePattern.flattenNewlinesToSpaces(),
            (matcher, smsMessage) -> {
              // Traffic fine: group 1 is the fixed fine phrase, group 2 the amount, group 3 the
              // currency word or sign up to '. Постановление'; the resolution number and date that
              // follow are matched but not captured.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final ExpenseNotification expense =
                  result.addDataSet().getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              // With no card in the notice, the account is named after the currency from group 3.
              expense.setAccountName(withPrefix(matcher.group(3)));
              expense.setCategoryName(matcher.group(1));
              expense.setComment(matcher.group(1));

              return result;
            }),
        new MessagePattern(
            "Списание\\sза\\sуслугу\\s.*\\s\\s(ПЛАТ\\.СЧЕТ)?(\\w{3}[\\w-]\\d{4}|\\*\\d{4})"
                + "\\s[\\d\\.:\\s]+\\sСписание\\s(\\d+\\.*\\d*)(\\S*)\\.\\s(Услуга\\s.*)\\s"
                + "оплачена\\sдо\\s[\\d\\.]+\\sБаланс:\\s\\d+\\.*\\d*(\\S*)\\..*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Service charge: after the service header and a double whitespace come an optional
              // 'ПЛАТ.СЧЕТ' (group 1) and the account (group 2), either a label like 'ABC-1234' or
              // '*1234'; then a time, the amount (group 3) and its currency (group 4), the service
              // description (group 5), the paid-until date and the balance currency (group 6).
              final long amount = parseDecimal(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final ExpenseNotification expense =
                  result.addDataSet().getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              // The account comes from group 2 alone; the optional marker in group 1 is not part
              // of the name.
              expense.setAccountName(withPrefix(matcher.group(2)));
              expense.setCurrencyName(matcher.group(4));
              expense.setAccountCurrencyName(matcher.group(6));
              expense.setCategoryName(matcher.group(5));
              expense.setComment(matcher.group(5));
              return result;
            }),
        new MessagePattern("[Пп]еревод\\sот\\s(.*)"
            + "\\s\\s\\+?([\\d\\s]+,*\\d*)\\s?"
            + "(\\w{3}|\\S)"
            + "(\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*\\s)?(\\w{3}|\\S)?"
            + "\\s([\\S]{3,}\\s?•*\\s?\\d{4}).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Incoming transfer from a named sender: group 1 is the sender, then a double
          // whitespace, an optional '+', the amount (group 2) and its currency (group 3). The
          // balance part (group 4) and its currency (group 5) are optional, and group 6 is a
          // non-space run of three or more characters with optional bullets before four digits, so
          // both 'ABC •• 1234' and 'ABCD1234' fit.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(6));
          final String description = matcher.group(1);
          final String transferDescription = "Перевод от " + description;
          final String currencyName = matcher.group(3);
          // Group 5 is null when the balance part is absent, so both notifications then receive a
          // null account currency.
          final String balanceCurrencyName = matcher.group(5);

          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCurrencyName(currencyName);
          income.setAccountCurrencyName(balanceCurrencyName);
          income.setAccountName(accountName);
          income.setCategoryName(description);
          income.setComment(transferDescription);

          // The transfer runs from an account named after the sender into the card account; the
          // category keeps the bare sender while the comment carries the 'Перевод от ' wording.
          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setCurrencyName(currencyName);
          trn.setAccountCurrencyName(balanceCurrencyName);
          trn.setAccountName(withPrefix(description));
          trn.setToAccountName(accountName);
          trn.setComment(transferDescription);

          return result;
        }),
        new MessagePattern("(Зачисление\\sс\\sкарты)\\s+\\+?([\\d\\s]+,*\\d*)\\s"
            + "(\\w{3}|\\S)"
            + "\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S)\\s(([\\w"
            + "А-Я]{3,}|Плат\\.\\sсчёт)\\s••\\s\\d{4}).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Credit from another card: amount in group 2, currencies in groups 3 and 4, and in
          // group 5 the account tail whose inner group 6 is either a label of three or more ASCII
          // word characters or capitals А-Я, or the literal payment-account wording.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder tns = result.addDataSet();
          final String accountName = withPrefix(matcher.group(5));
          final String categoryName = matcher.group(1);
          final String currencyName = matcher.group(3);
          final String accountCurrencyName = matcher.group(4);

          final var income = tns.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCurrencyName(currencyName);
          income.setAccountCurrencyName(accountCurrencyName);
          income.setAccountName(accountName);
          income.setComment(categoryName);

          // The transfer gets only a target account, because the pattern captures no sending card;
          // group 1 is the comment for both notifications.
          final var trn = tns.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setCurrencyName(currencyName);
          trn.setAccountCurrencyName(accountCurrencyName);
          trn.setToAccountName(accountName);
          trn.setComment(categoryName);

          return result;
        }),
        new MessagePattern("(Зачисление\\sсредств)\\s+\\+([\\d\\s,]+)\\s(\\S)"
            + "(\\s-\\s[Бб]аланс:\\s[\\d\\s,]+\\s(\\S))?\\s(.*сч[её]т\\s)?([\\w"
            + "А-Яа-я\\-]{3,}\\s••\\s\\d{4}|••\\s\\d{4}).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Funds credit with a mandatory '+': the balance part in group 4 is optional, so its
          // currency in group 5 may be null; group 6 is optional account wording and group 7
          // either a label, which here also allows lowercase а-я, or a bare '•• dddd'.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(7));
          final String categoryName = matcher.group(1);
          final String currencyName = matcher.group(3);
          final String accountCurrencyName = matcher.group(5);

          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setAccountName(accountName);
          income.setComment(categoryName);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setToAccountName(accountName);
          trn.setComment(categoryName);

          // Currencies are written only when a balance currency was captured; getOrCreate is then
          // called again on the same holder for both classes to add the operation currency from
          // group 3 next to it. Without a balance part, neither notification carries a currency.
          if (accountCurrencyName != null && !accountCurrencyName.isEmpty()) {
            final var income2 = holder.getOrCreate(IncomeNotification.class);
            income2.setCurrencyName(currencyName);
            income2.setAccountCurrencyName(accountCurrencyName);

            final var trn2 = holder.getOrCreate(TransactionNotification.class);
            trn2.setCurrencyName(currencyName);
            trn2.setAccountCurrencyName(accountCurrencyName);
          }

          return result;
        }),
        new MessagePattern(
            "(Капитализация\\sпо\\sвкладу|Зачисление\\sсоциальной\\sвыплаты|Зачисление\\sотпускных)\\s\\s\\+?([\\d\\s]+\\,*\\d*)\\s(\\S|\\w{3})\\s-\\sБаланс:\\s[\\d\\s]+\\,*\\d*\\s(\\S|\\w{3})\\s"
                + ".+\\s(••\\s\\d{4}).*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Capitalization, social payment or holiday-pay credit: group 1 is one of three
              // phrases, followed by exactly two whitespace characters, an optional '+', the
              // amount (group 2) and currencies (groups 3 and 4); after any text, group 5 keeps
              // only the '•• dddd' tail.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(matcher.group(3));
              income.setAccountCurrencyName(matcher.group(4));
              // The account name is the word 'счет ', a space and the bullet tail, e.g. 'счет ••
              // 1234', before withPrefix.
              income.setAccountName(withPrefix("счет " + matcher.group(5)));
              income.setCategoryName(matcher.group(1));
              income.setComment(matcher.group(1));

              return result;
            }),
        new MessagePattern(
            "([\\wА-Я-]+\\d{4})\\s[\\d\\.\\s:]+"
                + "\\sОТКАЗ\\sПокупка\\s(\\d+)(\\S{1,3})\\s([^А-Я]*)\\s.*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Declined purchase: group 1 is a label of word characters, capitals and hyphens
              // ending in four digits, group 2 a whole-number amount, group 3 up to three currency
              // characters, and group 4 a merchant made of characters other than Cyrillic
              // capitals.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              // Although the purchase was declined, the rule records an income in the fixed
              // 'Возврат' category with the merchant in the comment.
              final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName(withPrefix(matcher.group(1)));
              income.setCategoryName("Возврат");
              income.setComment("Возврат " + matcher.group(4));

              return result;
            }),
        new MessagePattern(
            ".*\\.\\s{2}(Зачисление\\sпенсии)\\s{2}\\+?([\\d\\s]+\\,*\\d*)\\s(\\S|\\w{3})",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Pension credit preceded by other text: the pattern needs a '.' and two whitespace
              // characters before the pension phrase, two more before the optional '+' and the
              // amount (group 2), and ends with the currency (group 3) without the trailing '.*'
              // most rules carry.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              // The text has no card label, so the account is named after the currency from group
              // 3.
              income.setAccountName(withPrefix(matcher.group(3)));
              income.setCategoryName(matcher.group(1));
              income.setComment(matcher.group(1));

              return result;
            }),
        new MessagePattern("Зачисление(\\s(.*\\S))?\\s\\s\\+?([\\d\\s]+,*\\d*)\\s"
            + "(\\w{3}|\\S)"
            + "\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*\\s"
            + "(\\w{3}|\\S)\\s([\\w"
            + "А-Я-]{3,}\\s•"
            + "•\\s\\d{4}).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Generic credit: an optional description (group 2, ending on a non-space character
          // inside optional group 1), a double whitespace, optional '+', amount (group 3),
          // currencies (groups 4 and 5) and a card label (group 6). Text with no description, such
          // as the keyword followed by two spaces and '500 ₽', still matches, leaving group 2
          // null.
          final long amount = parseDecimal(matcher.group(3));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(6));
          final String categoryName = matcher.group(2);
          final String currencyName = matcher.group(4);
          final String accountCurrencyName = matcher.group(5);

          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCurrencyName(currencyName);
          income.setAccountCurrencyName(accountCurrencyName);
          income.setAccountName(accountName);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setCurrencyName(currencyName);
          trn.setAccountCurrencyName(accountCurrencyName);
          trn.setToAccountName(accountName);

          // A description adds category and comment and sets the transfer source to '<account>
          // <description>'; without one the income has no category and the transfer no source
          // account.
          if (categoryName != null && !categoryName.isEmpty()) {
            final var income2 = holder.getOrCreate(IncomeNotification.class);
            income2.setCategoryName(accountName + " " + categoryName);
            income2.setComment(categoryName);

            final var trn2 = holder.getOrCreate(TransactionNotification.class);
            trn2.setAccountName(accountName + " " + categoryName);
            trn2.setComment(categoryName);
          }

          return result;
        }),
        new MessagePattern("💳\\sЗачисление\\sзарплаты"
            + "\\s\\s\\+?\\s?([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)"
            + "\\s-\\sБаланс:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S)"
            + "\\s(Плат.\\sсчёт\\s)?(([\\w"
            + "А-Я\\-]{3,}\\s)?••\\s\\d{4}).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Salary credit that starts with a card emoji: two whitespace characters, an optional
          // '+' and space, the amount (group 1), currencies (groups 2 and 3), optional
          // payment-account wording (group 4) and the card tail (group 5) with an optional label
          // (group 6).
          final long amount = parseDecimal(matcher.group(1));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(5));
          final String currencyName = matcher.group(2);
          final String accountCurrencyName = matcher.group(3);

          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCurrencyName(currencyName);
          income.setAccountCurrencyName(accountCurrencyName);
          income.setAccountName(accountName);
          // Category and comment are fixed strings, and this rule adds no TransactionNotification.
          income.setCategoryName("Зачисление зарплаты");
          income.setComment("Зачисление зарплаты");

          return result;
        }),
        new MessagePattern("((.*)\\s\\s)?(.*)\\sперевел\\(а\\)\\sвам\\s([\\d\\s]+\\.*\\d*)(\\S)(\\sна\\s"
            + "карту\\s(\\w+))?(\\s\\sБаланс:\\s[\\d\\s]+\\.*\\d*(\\S))?(\\s\\sСообщение:\\s"
            + "\"(.*)\")?.*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Person-to-person credit: group 2 is an optional header before a double whitespace,
          // group 3 the sender, group 4 the amount with dot decimals, group 5 a one-character
          // currency, group 7 an optional card after 'на карту', group 9 an optional balance
          // currency and group 11 an optional quoted message.
          final long amount = parseAmount(matcher.group(4));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String name = matcher.group(3);
          // The comment is the sender, then the header, then the message, each joined by a space
          // only when present: sender 'SENDER', header 'HDR' and message 'thanks' give 'SENDER HDR
          // thanks'; with neither optional part it is just 'SENDER'.
          String comment = name;
          if (matcher.group(2) != null && !matcher.group(2).isEmpty()) {
            comment += " " + matcher.group(2);
          }

          if (matcher.group(11) != null && !matcher.group(11).isEmpty()) {
            comment += " " + matcher.group(11);
          }

          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCategoryName(name);
          income.setComment(comment);

          // The transfer source is the raw sender text without withPrefix, and its target is set
          // only further down when a card was captured.
          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setAccountName(name);
          trn.setComment(comment);

          // Currencies are added only when the balance part matched (group 9); without it the
          // one-character currency in group 5 is not stored.
          if (matcher.group(9) != null && !matcher.group(9).isEmpty()) {
            final var income2 = holder.getOrCreate(IncomeNotification.class);
            income2.setCurrencyName(matcher.group(5));
            income2.setAccountCurrencyName(matcher.group(9));

            final var trn2 = holder.getOrCreate(TransactionNotification.class);
            trn2.setCurrencyName(matcher.group(5));
            trn2.setAccountCurrencyName(matcher.group(9));
          }

          // A captured card in group 7 becomes both the income account and the transfer target;
          // without it the income has no account name.
          if (matcher.group(7) != null && !matcher.group(7).isEmpty()) {
            final var income2 = holder.getOrCreate(IncomeNotification.class);
            income2.setAccountName(withPrefix(matcher.group(7)));

            final var trn2 = holder.getOrCreate(TransactionNotification.class);
            trn2.setToAccountName(withPrefix(matcher.group(7)));
          }

          return result;
        }),
        new MessagePattern("(Зачислен\\sперевод\\s)?(\\w+\\s)?(\\w+\\d{4})"
            + "\\s(\\d{2}\\.\\d{2}\\.\\d{2})"
            + "\\sзачислен\\sперевод\\s(\\d+\\.*\\d*)(\\S*)\\s(из\\s.*\\s\\S\\.)(\\s"
            + "Сообщение:\\s(.*)\\.)?.*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Credited transfer with its own date: optional lead-in and word prefix (groups 1 and
          // 2), a card label ending in four digits (group 3), day, month and year in two-digit
          // form (group 4), the amount (group 5), currency characters (group 6), the 'из ...'
          // phrase ending in one character and a dot (group 7), and an optional message (group 9).
          final long amount = parseAmount(matcher.group(5));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          // The date comes from group 4 through parseDate with the dd.MM.yy pattern, not from the
          // receipt time, so a delayed message keeps the date printed in it.
          final long time = parseDate("dd.MM.yy", matcher.group(4));
          // currencyName holds group 7, the 'из ...' phrase, which serves as category, as transfer
          // source and as the fallback comment; the currency characters in group 6 are not read.
          final String currencyName = matcher.group(7);
          final String accountName = withPrefix(matcher.group(3));
          // A non-empty message in group 9 replaces the source phrase as the comment.
          final String comment =
              matcher.group(9) == null || matcher.group(9).isEmpty() ? currencyName :
                  matcher.group(9);

          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(time);
          income.setAmount(amount);
          income.setAccountName(accountName);
          income.setCategoryName(currencyName);
          income.setComment(comment);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(time);
          trn.setAmount(amount);
          trn.setToAccountName(accountName);
          trn.setAccountName(currencyName);
          trn.setComment(comment);

          return result;
        }),
        new MessagePattern("[Пп]еревод\\s(.*[^\\d])"
            + "\\s([\\d\\s]+,*\\d*)"
            + "\\s(\\w{3}|\\S)"
            + "\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*"
            + "\\s(\\w{3}|\\S)"
            + "\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Outgoing transfer: group 1 must end with a non-digit, which keeps it from swallowing
          // the amount's leading digits. For 'Перевод ABC 1 500 ₽ - Баланс: 10 000 ₽ ABC •• 1234',
          // longer candidates for group 1 fail later in the pattern, so group 1 is 'ABC' and group
          // 2 is '1 500'.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var holder = result.addDataSet();

          final String accountName = withPrefix(matcher.group(5));
          final String desc = matcher.group(1);
          final String currencyName = matcher.group(3);
          final String accountCurrencyName = matcher.group(4);

          final var expense = holder.getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(currencyName);
          expense.setAccountCurrencyName(accountCurrencyName);
          expense.setAccountName(accountName);
          // Category and transfer target are '<account> <desc>', a derived counter-account per
          // card and description.
          expense.setCategoryName(accountName + " " + desc);
          expense.setComment(desc);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setCurrencyName(currencyName);
          trn.setAccountCurrencyName(accountCurrencyName);
          trn.setAccountName(accountName);
          trn.setToAccountName(accountName + " " + desc);
          trn.setComment(desc);
          return result;
        }),
        new MessagePattern("Открытка\\sот\\s(.*\\S)\\.\\s\\+?([\\d\\s]+,*\\d*)"
            + "\\s(\\w{3}|\\S)"
            + "\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*"
            + "\\s(\\w{3}|\\S)"
            + "\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Money postcard from a sender: group 1 is the sender up to the last non-space character
          // before '. ', group 2 the amount after an optional '+', groups 3 and 4 the currencies
          // and group 5 the card label.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();

          final String accountName = withPrefix(matcher.group(5));
          final String desc = matcher.group(1);
          final String currencyName = matcher.group(3);
          final String accountCurrencyName = matcher.group(4);

          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCurrencyName(currencyName);
          income.setAccountCurrencyName(accountCurrencyName);
          income.setAccountName(accountName);
          income.setCategoryName(accountName + " " + desc);
          income.setComment(desc);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setCurrencyName(currencyName);
          trn.setAccountCurrencyName(accountCurrencyName);
          // The direction is the reverse of the outgoing transfer rule: the source is '<account>
          // <sender>' and the target the card account.
          trn.setAccountName(accountName + " " + desc);
          trn.setToAccountName(accountName);
          trn.setComment(desc);
          return result;
        }),
        new MessagePattern("(Зачисление\\sсоцвыплаты)\\s+\\+?([\\d\\s]+,*\\d*)"
            + "\\s(\\S{1,3})\\s+([\\wа-яА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Social payment without a balance part: whitespace after the phrase, optional '+', the
          // amount (group 2), a currency of one to three characters (group 3), whitespace, and a
          // card label (group 4) that also allows lowercase а-я.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(4));

          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          // Only account, amount, category and comment are set; the currency in group 3 is not
          // stored.
          income.setAccountName(accountName);
          income.setCategoryName(matcher.group(1));
          income.setComment(matcher.group(1));

          return result;
        }),
        new MessagePattern("(Списание\\sна\\sвклад)\\s\\s\\+?([\\d\\s]+,*\\d*)"
            + "\\s(\\w{3}|\\S)"
            + "\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S)"
            + "\\s(Плат.\\sсчёт\\s)?(([\\wА-Я]{3,}\\s)?••\\s\\d{4}).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Move to a deposit: amount (group 2), currencies (groups 3 and 4), optional
          // payment-account wording (group 5) and the card tail (group 6) with an optional label
          // (group 7).
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(6));
          final String categoryName = matcher.group(1);
          final String currencyName = matcher.group(3);
          final String accountCurrencyName = matcher.group(4);

          // Only a transfer is recorded, from the card to a derived account named '<account> '
          // plus the phrase from group 1; no expense is created.
          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setCurrencyName(currencyName);
          trn.setAccountCurrencyName(accountCurrencyName);
          trn.setAccountName(accountName);
          trn.setToAccountName(accountName + " " + categoryName);
          trn.setComment(categoryName);

          return result;
        }),
        new MessagePattern("Отмена\\sавторизации\\s(.*)\\s\\s([\\d\\s]+\\,*\\d*)\\s(\\S|\\w{3})"
            + "\\s-\\sБаланс:\\s[\\d\\s]+\\,*\\d*\\s(\\S|\\w{3})"
            + "\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Authorization cancellation: the merchant (group 1) before a double whitespace, the
          // amount (group 2), currencies (groups 3 and 4) and the card label (group 5).
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          // For a currency like '₽' the one-character branch of (\S|\w{3}) matches; for 'RUB' that
          // branch leaves 'UB' before the required whitespace, so the engine backtracks to \w{3}.
          income.setCurrencyName(matcher.group(3));
          income.setAccountCurrencyName(matcher.group(4));
          income.setAccountName(withPrefix(matcher.group(5)));
          // The reversal is booked as income in the fixed 'Возврат' category with the merchant
          // appended to the comment.
          income.setCategoryName("Возврат");
          income.setComment("Возврат " + matcher.group(1));

          return result;
        }),
        new MessagePattern("(Отказ:\\s)?Отмена\\sпокупки\\s(.*)\\s\\s([\\d\\s]+\\,*\\d*)"
            + "\\s(\\S|\\w{3})\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Purchase cancellation without a balance: optional refusal prefix (group 1), merchant
          // (group 2), double whitespace, amount (group 3), currency (group 4) and card label
          // (group 5); the currency is matched but not stored.
          final long amount = parseDecimal(matcher.group(3));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setAccountName(withPrefix(matcher.group(5)));
          income.setCategoryName("Возврат");
          income.setComment("Отмена покупки " + matcher.group(2));

          return result;
        }),
        new MessagePattern("Отказ:\\sПокупка\\s(.*?)\\s+(\\d{1,3}(?:\\s\\d{3})+\\,*\\d*|\\d+\\,*\\d*)\\s(\\S|\\w{3})"
            + "\\s-\\sБаланс:\\s[\\d\\s]+\\,*\\d*\\s(\\S|\\w{3})"
            + "\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Declined purchase with a balance: the amount in group 2 prefers space-grouped
          // thousands, so 'Отказ: Покупка SHOP 12 300,00 ₽ ...' gives group 2 '12 300,00' and
          // group 1 'SHOP'.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          // The refusal is booked as income in the 'Возврат' category, keeping both currencies.
          final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setAccountName(withPrefix(matcher.group(5)));
          income.setCategoryName("Возврат");
          income.setCurrencyName(matcher.group(3));
          income.setAccountCurrencyName(matcher.group(4));
          // Group 1 is lazy, so the thousands of a space-split amount stay out of it; trim keeps
          // any stray spaces out of the comment.
          income.setComment("Отмена покупки " + matcher.group(1).trim());

          return result;
        }),
        new MessagePattern("(Возврат|Отмена)\\sпокупки\\s(.*)\\s\\+\\s([\\d\\s]+\\,*\\d*)\\s(\\S|\\w{3})"
            + "\\s-\\sБаланс:\\s[\\d\\s]+\\,*\\d*\\s(\\S|\\w{3})"
            + "\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Refund or cancellation with a plus sign: group 1 is one of two kind words, group 2 the
          // merchant before ' + ', group 3 the amount, groups 4 and 5 the currencies and group 6
          // the card label.
          final long amount = parseDecimal(matcher.group(3));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCurrencyName(matcher.group(4));
          income.setAccountCurrencyName(matcher.group(5));
          income.setAccountName(withPrefix(matcher.group(6)));
          income.setCategoryName("Возврат");
          // The comment starts with 'Возврат покупки ' whichever word group 1 matched.
          income.setComment("Возврат покупки " + matcher.group(2));

          return result;
        }),
        new MessagePattern("([мМ]обильный\\sбанк(\\sза\\sуслугу\\s«.*»))\\s+([\\d\\s]+,*\\d*)"
            + "\\s(\\w{3}|\\S)\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S)"
            + "\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Mobile-banking fee: group 1 spans the whole phrase including the service name in «»
          // (group 2), then whitespace, the amount (group 3), currencies (groups 4 and 5) and the
          // card label (group 6).
          final long amount = parseDecimal(matcher.group(3));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setAccountName(withPrefix(matcher.group(6)));
          // The category is a fixed string while the full phrase with the service name goes to the
          // comment.
          expense.setCategoryName("мобильный банк");
          expense.setComment(matcher.group(1));
          expense.setCurrencyName(matcher.group(4));
          expense.setAccountCurrencyName(matcher.group(5));

          return result;
        }),
        new MessagePattern("(Списание\\s.*)\\s\\s\\+?([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)"
            + "\\s-\\sБаланс:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S)"
            + "\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Generic debit: group 1 keeps the phrase from 'Списание' up to the double whitespace
          // and serves as category and comment; the amount (group 2) follows an optional '+', then
          // currencies (groups 3 and 4) and the card label (group 5).
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(matcher.group(3));
          expense.setAccountCurrencyName(matcher.group(4));
          expense.setAccountName(withPrefix(matcher.group(5)));
          expense.setCategoryName(matcher.group(1));
          expense.setComment(matcher.group(1));

          return result;
        }),
        new MessagePattern("[Пп]еревод\\s(.*\\D)\\s([\\d\\s]+,*\\d*)\\s(\\S{1,3}|\\S)"
            + "\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S)\\s([\\w\\.\\-а-яёА-Я]{3,}\\s••"
            + "\\s\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Outgoing transfer with a wider label class: group 1 must end in a non-digit, and the
          // card label in group 5 also accepts dots, hyphens, lowercase Cyrillic and ё, so labels
          // that the earlier transfer rule's [\wА-Я] class rejects can match here.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(5));
          final String desc = matcher.group(1);
          final String currency = matcher.group(3);
          final String accountCurrency = matcher.group(4);

          final var expense = holder.getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(currency);
          expense.setAccountCurrencyName(accountCurrency);
          expense.setAccountName(accountName);
          // Category and transfer target use group 1 directly, the same value desc holds.
          expense.setCategoryName(accountName + " " + matcher.group(1));
          expense.setComment(desc);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setCurrencyName(currency);
          trn.setAccountCurrencyName(accountCurrency);
          trn.setAccountName(accountName);
          trn.setToAccountName(accountName + " " + matcher.group(1));
          trn.setComment(desc);

          return result;
        }),
        new MessagePattern("Перевод\\sс\\sкарты\\s+([\\d\\s]+,?\\d+)"
            + "\\s(\\S)\\s"
            + "-\\s[Бб]аланс:\\s[\\d\\s,]+\\s(\\S)\\s"
            + "(Плат.\\sсчёт\\s|Накопительный\\sсчет\\s)?(([\\w"
            + "А-Я]{3,}\\s)?••\\s\\d{4}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Transfer from a card: the amount in group 1 needs at least one digit after the
          // optional comma, currencies are single characters (groups 2 and 3), group 4 is optional
          // account wording, and group 5 the card tail with an optional label (group 6).
          final long amount = parseDecimal(matcher.group(1));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(5));
          final String currency = matcher.group(2);
          final String accountCurrency = matcher.group(3);

          // Expense and transfer carry no category or target, since the pattern captures no
          // receiving side.
          final var expense = holder.getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(currency);
          expense.setAccountCurrencyName(accountCurrency);
          expense.setAccountName(accountName);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setCurrencyName(currency);
          trn.setAccountCurrencyName(accountCurrency);
          trn.setAccountName(accountName);

          return result;
        }),
        new MessagePattern("(\\w{3}[\\w-]?\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?(\\d{2}:\\d{2}"
            + ")\\s[Пп]еревод\\s(\\d+\\.*\\d*)"
            + "(\\S*)\\sот\\s(.*\\.(?=\\sБаланс:)|.*\\.)(\\sБаланс:\\s[\\d+\\.*\\d*]+(\\S*))?"
            + ".*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Incoming transfer on a card: label (group 1), optional date (group 2), time (group 3),
          // a plain-number amount (group 4), currency suffix (group 5), and the sender phrase
          // (group 6), which stops at the dot before ' Баланс:' through the lookahead branch or
          // otherwise runs to the last dot; group 8 is the balance currency when that part
          // matched.
          final long amount = parseDecimal(matcher.group(4));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(1));
          final String description = matcher.group(6);
          final String currencyName = matcher.group(5);
          final String balanceCurrencyName = matcher.group(8);

          final var income = holder.getOrCreate(IncomeNotification.class);
          // The optional date in group 2 is matched but the receipt time is stored.
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setAccountName(accountName);
          income.setCategoryName(accountName + " " + description);
          income.setComment(description);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setAccountName(accountName + " " + description);
          trn.setToAccountName(accountName);
          trn.setComment(description);

          // As in the other credit rules, currencies are added through a second getOrCreate call
          // only when a balance currency is present.
          if (balanceCurrencyName != null && !balanceCurrencyName.isEmpty()) {
            final var income2 = holder.getOrCreate(IncomeNotification.class);
            income2.setCurrencyName(currencyName);
            income2.setAccountCurrencyName(balanceCurrencyName);

            final var trn2 = holder.getOrCreate(TransactionNotification.class);
            trn2.setCurrencyName(currencyName);
            trn2.setAccountCurrencyName(balanceCurrencyName);
          }

          return result;
        }),
        new MessagePattern("(\\w{3}[\\w-]?\\d{4})\\s"
            + "Зачисление\\sсредств\\s"
            + "(\\d+\\.*\\d*)(\\S*)\\s"
            + "на\\sсчёт\\s"
            + "(.*)\\."
            + "\\sБаланс\\sкарты:\\s[\\d+\\.*\\d*]+(\\S*),\\sбаланс\\sсчёта:\\s[\\d+\\.*\\d*]+(\\S*)"
            + ".*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Money moved from a card to an account: card label (group 1), amount (group 2),
          // currency suffix (group 3), target account text (group 4), card balance currency (group
          // 5) and account balance currency (group 6).
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final OperationDataHolder holder = result.addDataSet();
          final String accountName = withPrefix(matcher.group(1));
          final String account = withPrefix(matcher.group(4));
          final String currencyName = matcher.group(3);
          final String cardCurrencyName = matcher.group(5);
          final String balanceCurrencyName = matcher.group(6);

          // One data set gets three notifications: income on the target account, expense on the
          // card and a transfer between them; only the transfer records the target account's
          // currency, through setToAccountCurrencyName.
          final var income = holder.getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setAccountName(account);
          income.setCurrencyName(currencyName);
          income.setAccountCurrencyName(balanceCurrencyName);

          final var expense = holder.getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setAccountName(accountName);
          expense.setCurrencyName(currencyName);
          expense.setAccountCurrencyName(cardCurrencyName);

          final var trn = holder.getOrCreate(TransactionNotification.class);
          trn.setDate(smsMessage.getReceivedAt().getTime());
          trn.setAmount(amount);
          trn.setAccountName(accountName);
          trn.setToAccountName(account);
          trn.setCurrencyName(currencyName);
          trn.setAccountCurrencyName(cardCurrencyName);
          trn.setToAccountCurrencyName(balanceCurrencyName);

          return result;
        }),

        new MessagePattern("Oplata\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s+Kartoi\\s(#\\d{4})\\s[\\s\\d\\-:].*\\sMesto:\\s(.*)\\s>\\s.*\\sOstatok:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Transliterated payment text: amount (group 1), currency (group 2), '#' plus four
          // digits (group 3), the place (group 4) before ' > ', and the balance currency (group 5)
          // after 'Ostatok:'.
          final long amount = parseDecimal(matcher.group(1));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(matcher.group(2));
          expense.setAccountCurrencyName(matcher.group(5));
          // The account name is withPrefix applied to '#dddd', a different shape from the '*dddd'
          // and label-based names other rules produce.
          expense.setAccountName(withPrefix(matcher.group(3)));
          expense.setCategoryName(matcher.group(4));
          expense.setComment(matcher.group(4));

          return result;
        }),
        new MessagePattern("(\\w{3}[\\w-]?\\d{4})\\s[\\s\\d.:]+\\s"
            + "плата\\sза\\sвыписку\\/запрос\\sбаланса\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s"
            + "Ежемесячная\\sплата\\sза\\sуслугу\\s(.*)"
            + "\\sБаланс:\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Monthly fee for statements or balance requests: card label (group 1), amount (group
          // 2), currency right after the number (group 3), service name (group 4) and balance
          // currency (group 5).
          final long amount = parseAmount(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setAccountName(withPrefix(matcher.group(1)));
          expense.setCurrencyName(matcher.group(3));
          expense.setAccountCurrencyName(matcher.group(5));
          expense.setCategoryName(matcher.group(4));
          expense.setComment(matcher.group(4));

          return result;
        }),
        new MessagePattern("ПЛАТ\\.СЧЕТ(\\*\\d{4})\\s[\\d:]+"
            + "\\sОплата\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s"
            + "Баланс:\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Payment-account payment with no merchant: account '*dddd' (group 1), a time, amount
          // (group 2) and currencies (groups 3 and 4). A text with a merchant between the currency
          // and 'Баланс:' does not fit here, since 'Баланс:' must follow after one whitespace; the
          // next rule takes that shape.
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(matcher.group(3));
          expense.setAccountCurrencyName(matcher.group(4));
          expense.setAccountName(withPrefix(matcher.group(1)));

          return result;
        }),

        new MessagePattern("ПЛАТ\\.СЧЕТ(\\*\\d{4})\\s[\\d:]+"
            + "\\s(Покупка|Оплата)\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s(.*)"
            + "\\sБаланс:\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Payment-account purchase or payment with a description: account (group 1), kind (group
          // 2), amount (group 3), currency (group 4), merchant text (group 5, greedy up to the
          // last ' Баланс:') and balance currency (group 6).
          final long amount = parseDecimal(matcher.group(3));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(matcher.group(4));
          expense.setAccountCurrencyName(matcher.group(6));
          expense.setAccountName(withPrefix(matcher.group(1)));
          expense.setCategoryName(matcher.group(5));
          expense.setComment(matcher.group(5));

          return result;
        }),
        new MessagePattern("ПЛАТ\\.СЧЕТ(\\*\\d{4})\\s[\\s\\d.:]+"
            + "\\sСписание\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\.\\s"
            + "(Услуга\\s.*)\\sоплачена\\s.*\\sБаланс:"
            + "\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Payment-account service charge: account (group 1), a date-time run, amount (group 2),
          // currency (group 3) before '.', the service description starting with 'Услуга' (group
          // 4) up to ' оплачена', and the balance currency (group 5).
          final long amount = parseDecimal(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(matcher.group(3));
          expense.setAccountCurrencyName(matcher.group(5));
          expense.setAccountName(withPrefix(matcher.group(1)));
          expense.setCategoryName(matcher.group(4));
          expense.setComment(matcher.group(4));

          return result;
        }),
        new MessagePattern("[\\d.]+\\sс\\sкарты"
            + "\\s(\\S{2}\\s)?(\\S+\\d+)\\sвзыскана\\sсумма"
            + "\\s([\\d\\s]+\\,*\\d*)(\\w{3}|\\S)\\sпо\\s"
            + ".*(№\\S+\\sот\\s[\\d.]+)\\."
            + ".*\\sПричина:\\s([^.]+)\\..*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Enforced debit from a card: an optional two-character word (group 1), the card (group
          // 2), amount (group 3), currency (group 4), a document reference '№... от ...' (group 5)
          // and the reason up to the next dot (group 6).
          final long amount = parseDecimal(matcher.group(3));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setAccountName(withPrefix(matcher.group(2)));
          expense.setCategoryName(matcher.group(6));
          // The comment is the reason followed by the document reference, so reason 'R' and
          // reference '№1 от X' give 'R №1 от X'.
          expense.setComment(matcher.group(6) + " " + matcher.group(5));

          return result;
        }),

        new MessagePattern("Сбер\\.счёт\\s(\\*\\d{4})\\s"
            + "(Платёж\\s.*?)\\s(\\d{1,3}(?:\\s\\d{3})+\\,*\\d*|\\d+\\,*\\d*)(\\w{3}|\\S)"
            + "\\sБаланс:\\s[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Payment from a savings account: '*dddd' (group 1), the lazily captured payment
          // description (group 2), an amount preferring space-grouped thousands (group 3),
          // currency right after the number (group 4) and balance currency (group 5).
          final long amount = parseDecimal(matcher.group(3));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setCurrencyName(matcher.group(4));
          expense.setAccountCurrencyName(matcher.group(5));
          // The description in group 2 is matched but not written to the expense.
          expense.setAccountName(withPrefix(matcher.group(1)));
          expense.setCurrencyName(matcher.group(4));
          expense.setAccountCurrencyName(matcher.group(5));

          return result;
        }),
        new MessagePattern("Popolnenie\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s+Kartoi\\s(#\\d{4})\\s[\\s\\d\\-:].*\\sMesto:\\s(.*)\\s>\\s.*\\sOstatok:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Transliterated top-up with the same layout as the transliterated payment rule: amount
          // (group 1), currency (group 2), '#dddd' (group 3), place (group 4) and balance currency
          // (group 5).
          final long amount = parseDecimal(matcher.group(1));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          // Recorded only as a transfer into the '#dddd' account, with no source account and no
          // income.
          final var transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
          transaction.setDate(smsMessage.getReceivedAt().getTime());
          transaction.setAmount(amount);
          transaction.setCurrencyName(matcher.group(2));
          transaction.setAccountCurrencyName(matcher.group(5));
          transaction.setToAccountName(withPrefix(matcher.group(3)));
          transaction.setComment(matcher.group(4));

          return result;
        }),
        new MessagePattern("Сбер\\.счёт\\s(\\*\\d+)\\s(Взнос\\sналичными)"
            + "\\s([\\d\\s]+\\,*\\d*)(\\w{3}|\\S)\\sБаланс:\\s"
            + "[\\d\\s]+\\,*\\d*(\\w{3}|\\S).*", MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Cash deposit to a savings account: account (group 1), the fixed phrase (group 2),
          // amount (group 3) and currencies (groups 4 and 5).
          final long amount = parseDecimal(matcher.group(3));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final String accountName = withPrefix(matcher.group(1));
          final var transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
          transaction.setDate(smsMessage.getReceivedAt().getTime());
          transaction.setAmount(amount);
          transaction.setCurrencyName(matcher.group(4));
          transaction.setAccountCurrencyName(matcher.group(5));
          transaction.setToAccountName(accountName);
          // The source is the account name followed by the phrase, a derived account per savings
          // account from which cash deposits enter.
          transaction.setAccountName(accountName + " " + matcher.group(2));
          transaction.setComment(matcher.group(2));

          return result;
        }),
        new MessagePattern("Otmena\\soplaty\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s+Karty\\s(#\\d{4})\\s[\\s\\d\\-:].*\\sMesto:\\s(.*)\\s>\\s.*\\sOstatok:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
            MessagePattern.removeNewlines(), (matcher, smsMessage) -> {
          // Transliterated payment cancellation; it expects 'Karty' where the payment rule has
          // 'Kartoi', uses the same group layout, and books an income in the 'Возврат' category
          // with the place in the comment.
          final long amount = parseDecimal(matcher.group(1));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCurrencyName(matcher.group(2));
          income.setAccountCurrencyName(matcher.group(5));
          income.setAccountName(withPrefix(matcher.group(3)));
          income.setCategoryName("Возврат");
          income.setComment("Возврат " + matcher.group(4));

          return result;
        }),
        new MessagePattern("Zachislenie\\s"
            + "([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S),\\s(IBAN\\s\\#\\d+)\\."
            + "Ostatok:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*", MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Transliterated credit to an IBAN: amount (group 1), currency (group 2), 'IBAN
              // #digits' (group 3), and the balance currency (group 4) after '.Ostatok:' with no
              // space between.
              final long amount = parseDecimal(matcher.group(1));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder holder = result.addDataSet();

              final var income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(matcher.group(2));
              income.setAccountCurrencyName(matcher.group(4));
              // The account is named after the currency from group 2 and the IBAN reference in
              // group 3 goes only to the comment, so credits in one currency share an account
              // name.
              income.setAccountName(withPrefix(matcher.group(2)));
              income.setComment(matcher.group(3));

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setCurrencyName(matcher.group(2));
              trn.setAccountCurrencyName(matcher.group(4));
              trn.setToAccountName(withPrefix(matcher.group(2)));
              trn.setComment(matcher.group(3));

              return result;
            }),

        new MessagePattern("ПЛАТ\\.СЧЕТ(\\*\\d{4})"
            + "\\s[\\d:]+\\s"
            + "[Зз]ачисление\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)"
            + "\\sБаланс:\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (matcher, smsMessage) -> {
              // Payment-account credit: account (group 1), a time, the credit keyword with either
              // case of its first letter, amount (group 2) and currencies (groups 3 and 4); income
              // and transfer both target the '*dddd' account.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder holder = result.addDataSet();

              final var income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(matcher.group(3));
              income.setAccountCurrencyName(matcher.group(4));
              income.setAccountName(withPrefix(matcher.group(1)));

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setCurrencyName(matcher.group(3));
              trn.setAccountCurrencyName(matcher.group(4));
              trn.setToAccountName(withPrefix(matcher.group(1)));

              return result;
            }),
        new MessagePattern("(Сбербанк\\sБизнес\\sОнлайн:\\s|СберБизнес[:\\.]\\s)?"
            + "Поступление\\s(\\d+\\.*\\d*)\\s(\\S{3})*\\sна\\sсч[её]т\\s(\\*\\d+)"
            + "\\sсо\\sсч[её]та\\s(\\*\\d+)\\s(по\\sдокументу\\s.*\\sот\\s.*)\\."
            + "\\sБаланс:\\s[\\d\\s]+,*\\d*\\s(\\S{3}).*",
            (matcher, smsMessage) -> {
              // Business receipt: optional business prefix (group 1), amount with dot decimals
              // (group 2), a currency group (group 3), target account '*digits' (group 4), source
              // account (group 5), the 'по документу ... от ...' description (group 6) and balance
              // currency (group 7).
              final long amount = parseAmount(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final String description = matcher.group(6);
              final ParseResult result = new ParseResult();
              final OperationDataHolder holder = result.addDataSet();

              final var income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              // Group 3 is quantified with *, so it holds the last three-character run it matched,
              // or null when the amount is followed directly by ' на сч'.
              income.setCurrencyName(matcher.group(3));
              income.setAccountCurrencyName(matcher.group(7));
              income.setAccountName(withPrefix(matcher.group(4)));
              income.setCategoryName(description);
              income.setComment(description);

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setCurrencyName(matcher.group(3));
              trn.setAccountCurrencyName(matcher.group(7));
              // Both accounts come from the text, so the transfer links source group 5 to target
              // group 4 while the income is booked on the target.
              trn.setAccountName(withPrefix(matcher.group(5)));
              trn.setToAccountName(withPrefix(matcher.group(4)));
              trn.setComment(description);

              return result;
            }),
        new MessagePattern("Сбер\\.счёт\\s(\\*\\d{4})\\s[\\d:]+"
            + "\\sПеревод\\s([\\d\\s]+,*\\d*)\\s?(\\w{3}|\\S{1,3})"
            + "\\sна\\sкарту\\sПЛАТ\\.СЧЕТ(\\*\\d{4})\\.\\sБаланс\\s.*",
            (matcher, smsMessage) -> {
              // Savings account to payment card: savings '*dddd' (group 1), amount (group 2),
              // currency with an optional space before it (group 3) and the target card '*dddd'
              // after 'ПЛАТ.СЧЕТ' (group 4).
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder holder = result.addDataSet();
              final String accountName = withPrefix(matcher.group(1));

              final var expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(accountName);
              // The target name is the prefixed savings account followed by the raw card digits
              // from group 4.
              expense.setCategoryName(accountName + " " + matcher.group(4));

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setToAccountName(accountName + " " + matcher.group(4));

              return result;
            }),
        new MessagePattern("ПЛАТ\\.СЧЕТ(\\*\\d{4})\\s[\\s\\d.:]+"
            + "\\sсписание\\s([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s([\\w\\s-]*)"
            + "\\sБаланс:\\s[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*",
            (matcher, smsMessage) -> {
              // Payment-account debit with a lowercase keyword: account (group 1), amount (group
              // 2), currency (group 3), description of word characters, spaces and hyphens (group
              // 4) and balance currency (group 5).
              final long amount = parseAmount(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final OperationDataHolder holder = result.addDataSet();
              final String accountName = withPrefix(matcher.group(1));

              final var expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(matcher.group(3));
              expense.setAccountCurrencyName(matcher.group(5));
              expense.setAccountName(accountName);
              // Because \w is ASCII-only here, group 4 accepts only Latin letters, digits,
              // underscores, spaces and hyphens; a Cyrillic description makes the whole pattern
              // fail.
              expense.setCategoryName(matcher.group(4));

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setCurrencyName(matcher.group(3));
              trn.setAccountCurrencyName(matcher.group(5));
              trn.setAccountName(accountName);
              trn.setToAccountName(accountName + " " + matcher.group(4));

              return result;
            }),
        new MessagePattern("Автоплатеж\\s\"(.*)\"\\sс\\sкарты\\s(\\w{3}[\\w-]?\\d{4})"
            + "\\sна\\sсумму\\s(\\d+\\.*\\d*)\\sисполнен\\."
            + "\\sКомиссия\\sсоставила\\s(\\d+\\.*\\d*)\\s.*",
            (matcher, smsMessage) -> {
              // Autopayment with a quoted name (group 1), card label (group 2), amount (group 3)
              // and fee (group 4), both plain numbers with no currency sign captured.
              final long amount = parseAmount(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final String description = matcher.group(1);
              final String accountName = withPrefix(matcher.group(2));
              final ParseResult result = new ParseResult();

              // The payment itself is a transfer from the card to an account named by the quoted
              // text, not an expense.
              final var trn = result.addDataSet().getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setToAccountName(description);
              trn.setComment(description);

              // A positive fee goes into a second data set from another addDataSet call, so it is
              // a separate operation: amount '500' and fee '5' give a transfer with the parsed 500
              // and a fee expense with the parsed 5 named '<name> комиссия', while fee '0' adds
              // nothing.
              final long fee = parseAmount(matcher.group(4));
              if (fee > 0L) { // also add separated fee expense
                final String feeDescription = description + " комиссия";
                final var expenseFee = result.addDataSet().getOrCreate(ExpenseNotification.class);
                expenseFee.setDate(smsMessage.getReceivedAt().getTime());
                expenseFee.setAmount(fee);
                expenseFee.setAccountName(accountName);
                expenseFee.setCategoryName(feeDescription);
                expenseFee.setComment(feeDescription);
              }

              return result;
            }),
        new MessagePattern("Автоперевод\\s\"(.*)\"\\sс\\sкарты\\s(\\w{3}[\\w-]?\\d{4})"
            + "\\sна\\sкарту\\s(\\w{3}[\\w-]?\\d{4})\\sна\\s(\\d+\\.*\\d*)(\\S)"
            + "\\sисполнен\\.\\sКомиссия\\s(\\d+\\.*\\d*)(\\S).*",
            (matcher, smsMessage) -> {
              // Auto-transfer between two cards: quoted name (group 1), source card (group 2),
              // target card (group 3), amount with a one-character currency (groups 4 and 5) and
              // fee with its currency (groups 6 and 7).
              final long amount = parseAmount(matcher.group(4));
              if (amount == 0L) {
                return null;
              }

              final String description = matcher.group(1);
              final String accountName = withPrefix(matcher.group(2));
              final String toAccountName = withPrefix(matcher.group(3));
              final ParseResult result = new ParseResult();
              final OperationDataHolder holder = result.addDataSet();

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setToAccountName(toAccountName);
              trn.setComment(description);

              // The same data set also holds an expense of the full amount whose category is the
              // prefixed target card.
              final var expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(accountName);
              expense.setCategoryName(toAccountName);
              expense.setComment(description);

              // A zero fee leaves the result with only the first data set.
              final long fee = parseAmount(matcher.group(6));
              if (fee > 0L) { // also add separated fee expense
                final String feeDescription = description + " комиссия";
                final var expenseFee = result.addDataSet().getOrCreate(ExpenseNotification.class);
                expenseFee.setDate(smsMessage.getReceivedAt().getTime());
                expenseFee.setAmount(fee);
                expenseFee.setAccountName(accountName);
                expenseFee.setCategoryName(feeDescription);
                expenseFee.setComment(feeDescription);
              }

              return result;
            }),
        new MessagePattern("(\\w{3}[\\w-]\\d{4})\\s?"
            + "(\\d{2}\\.\\d{2}\\.\\d{2})?(\\s\\d{2}:\\d{2})?\\s?"
            + "([мМ]обильный\\sбанк|оплата\\sМобильного\\sбанка\\sза\\s[\\d/\\-]*|мобильный\\sбанк"
            + "\\sза\\s[\\d/\\-\\.]*)\\s(\\d+\\.*\\d*)(\\S*)"
            + "(\\sБаланс:\\s\\d+\\.*\\d*(\\S*))?.*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Mobile-banking fee on a card: label (group 1), optional date (group 2) and time (group
          // 3), one of three phrasings (group 4), two of which may carry a period of digits and
          // separators, amount (group 5), currency suffix (group 6) and an optional balance
          // currency (group 8).
          final long amount = parseDecimal(matcher.group(5));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final long time = smsMessage.getReceivedAt().getTime();
          // A date printed in the text wins, parsed as dd.MM.yy; otherwise the receipt time is
          // used.
          final long date = matcher.group(2) == null || matcher.group(2).isEmpty() ? time
              : parseDate("dd.MM.yy", matcher.group(2));

          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(date);
          expense.setAmount(amount);
          expense.setAccountName(withPrefix(matcher.group(1)));
          expense.setCategoryName("мобильный банк");
          expense.setComment(matcher.group(4));

          final String balanceCurrencyName = matcher.group(8);
          // Currencies are set only when a balance currency was found, so a text without 'Баланс:'
          // leaves the expense without currency.
          if (balanceCurrencyName != null && !balanceCurrencyName.isEmpty()) {
            expense.setCurrencyName(matcher.group(6));
            expense.setAccountCurrencyName(matcher.group(8));
          }

          return result;
        }),
        new MessagePattern("(.*:\\s)?(\\w{3}[\\w-]\\d{4})\\s"
            + "(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?"
            + "(\\d{2}:\\d{2})\\S*\\s"
            + "([пП]окупка|[Оо]плата)\\s"
            + "(по\\sСБП\\s)?(\\d+\\.*\\d*)"
            + "(\\S)*\\s?(.*)\\s"
            + "Баланс:\\s\\d+\\.*\\d*(\\S).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Card purchase or payment, optionally after a header ending in ': ' (group 1): label
          // (group 2), optional date (group 3), time (group 4) followed by any non-space
          // characters, kind (group 5), optional fast-payment wording (group 6), amount (group 7),
          // currency (group 8), merchant (group 9) and balance currency (group 10).
          final long amount = parseDecimal(matcher.group(7));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setAccountName(withPrefix(matcher.group(2)));
          // Group 8 is written (\S)*, so it keeps only the last character of the suffix: '100₽'
          // gives '₽', but '100руб' gives 'б'.
          expense.setCurrencyName(matcher.group(8));
          expense.setAccountCurrencyName(matcher.group(10));
          expense.setCategoryName(matcher.group(9));
          expense.setComment(matcher.group(9));

          return result;
        }),
        new MessagePattern("(\\w{3}[\\w-]\\d{4})\\s"
            + "(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?"
            + "(\\d{2}:\\d{2})\\S*\\s"
            + "(списание\\sплаты\\sза\\sпакет\\sуслуг)\\s"
            + "(\\d+\\.*\\d*)(\\S)\\s.*\\s"
            + "Баланс:\\s\\d+\\.*\\d*(\\S).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Service-package fee: label (group 1), optional date (group 2), time (group 3), the
          // fixed phrase (group 4), amount (group 5), one-character currency (group 6) and balance
          // currency (group 7).
          final long amount = parseDecimal(matcher.group(5));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setAccountName(withPrefix(matcher.group(1)));
          expense.setCurrencyName(matcher.group(6));
          expense.setAccountCurrencyName(matcher.group(7));
          expense.setCategoryName(matcher.group(4));
          expense.setComment(matcher.group(4));

          return result;
        }),

        new MessagePattern("Выполнено\\sдосрочное\\sпогашение"
            + "\\s+Досрочное\\sпогашение\\sна\\sсумму\\s"
            + "(\\d+\\.?\\d*)(\\S{1,3})\\sвыполнено\\..*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Early loan repayment confirmation: amount (group 1) with an optional dot and currency
          // (group 2) of one to three characters before ' выполнено.'; with no account in the
          // text, the account name comes from that currency.
          final long amount = parseDecimal(matcher.group(1));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setAccountName(withPrefix(matcher.group(2)));

          return result;
        }),

        new MessagePattern(
            "Автоплатёж"
                + "\\s\\\"(.*)\\\""
                + "\\sисполнен"
                + "\\sПлатёж"
                + "\\sна\\s([\\d\\s]+\\.*\\d*)(\\S)"
                + "\\sс\\sкарты\\s(\\w+\\d+)"
                + "\\sисполнен\\."
                + "\\sКомиссия\\s"
                + "([\\d\\s]+\\.*\\d*)(\\S)\\..*",
            MessagePattern.flattenNewlinesToSpaces(),
            (matcher, smsMessage) -> {
              // Autopayment in the two-sentence form with 'Платёж на': quoted name (group 1),
              // amount (group 2), currency (group 3), card (group 4), fee (group 5) and fee
              // currency (group 6). Here the payment is an expense on the card with the quoted
              // name as category.
              final long amount = parseAmount(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(withPrefix(matcher.group(4)));
              expense.setCategoryName(matcher.group(1));
              expense.setComment(matcher.group(1));
              final long fee = parseAmount(matcher.group(5));

              // A positive fee gets its own data set in the fixed 'Комиссия' category on the same
              // card.
              if (fee > 0L) { // also add separated fee expense
                final var expenseFee = result.addDataSet().getOrCreate(ExpenseNotification.class);
                expenseFee.setDate(smsMessage.getReceivedAt().getTime());
                expenseFee.setAmount(fee);
                expenseFee.setAccountName(withPrefix(matcher.group(4)));
                expenseFee.setCategoryName("Комиссия");
                expenseFee.setComment("Комиссия");
              }

              return result;
            }),
        new MessagePattern("Автоплат[ёе]ж"
            + "\\s[\\\"«](.*)[\\\"»]"
            + "\\sна\\s([\\d\\s]+\\.*\\d*)(\\S)"
            + "\\sс\\sкарты\\s(\\w+\\d+)"
            + "\\sисполнен\\."
            + "\\sКомиссия\\s"
            + "([\\d\\s]+\\.*\\d*)(\\S)\\..*", MessagePattern.flattenNewlinesToSpaces(), (matcher, smsMessage) -> {
          // Single-sentence autopayment: the name may be in straight quotes or «», the keyword may
          // be written with е or ё, and groups and handling match the previous rule.
          final long amount = parseAmount(matcher.group(2));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final var expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
          expense.setDate(smsMessage.getReceivedAt().getTime());
          expense.setAmount(amount);
          expense.setAccountName(withPrefix(matcher.group(4)));
          expense.setCategoryName(matcher.group(1));
          expense.setComment(matcher.group(1));
          final long fee = parseAmount(matcher.group(5));

          if (fee > 0L) {
            final var expenseFee = result.addDataSet().getOrCreate(ExpenseNotification.class);
            expenseFee.setDate(smsMessage.getReceivedAt().getTime());
            expenseFee.setAmount(fee);
            expenseFee.setAccountName(withPrefix(matcher.group(4)));
            expenseFee.setCategoryName("Комиссия");
            expenseFee.setComment("Комиссия");
          }

          return result;
        }),
        new MessagePattern("Сбер.счёт\\s(\\*\\d+)\\s\\d{2}:\\d{2}\\sВыдача"
            + "\\s([\\d\\s]+\\,*\\d*)(\\w{3})\\sБаланс:\\s[\\d\\s]+\\,*\\d*(\\w{3}).*",
            (matcher, smsMessage) -> {
              // Cash withdrawal from a savings account with an 'HH:MM' time and three-character
              // currencies (groups 3 and 4); the '.' in the account-kind word is unescaped and so
              // accepts any character. The result is a transfer to '<account> WITHDRAW'.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(1));

              final var trn = result.addDataSet().getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setCurrencyName(matcher.group(3));
              trn.setAccountCurrencyName(matcher.group(4));
              trn.setAccountName(accountName);
              trn.setToAccountName(accountName + " WITHDRAW");
              return result;
            }),
        new MessagePattern(
            "(Промо\\s)?(Универсальный\\s|Сбер\\.счёт\\s|Управляй\\s|Управляй\\s\\+\\s|Управляй\\sОнлайн\\s|Накопительный\\sсчет\\s)?"
                + "(\\*\\d+)"
                + "\\s"
                + "Зачисление"
                + "\\s([\\d\\s]+\\,*\\d*)(\\S{1,3})"
                + "(\\s"
                + "Баланс:\\s[\\d\\s]+\\,*\\d*(\\S{1,3})"
                + ")?" + ".*",
            (matcher, smsMessage) -> {
              // Credit to a '*digits' account: optional promo and kind prefixes (groups 1 and 2),
              // the account (group 3), amount (group 4), a currency of one to three characters
              // (group 5) and an optional balance part whose currency is group 7.
              final long amount = parseDecimal(matcher.group(4));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              // In group 2 the plain 'Управляй\s' branch comes before the one with '+', so for
              // 'Управляй + *1234' the first branch matches, (\*\d+) then meets '+', and the
              // engine backtracks to the 'Управляй\s\+\s' branch.
              final String accountName = withPrefix(matcher.group(3));

              final OperationDataHolder holder = result.addDataSet();
              final var income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName(accountName);

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setToAccountName(accountName);

              final String balanceCurrencyName = matcher.group(7);

              // Currencies are added through a second getOrCreate call only when the balance
              // currency matched; the transfer's date is set again there.
              if (balanceCurrencyName != null && !balanceCurrencyName.isEmpty()) {
                final var income2 = holder.getOrCreate(IncomeNotification.class);
                income2.setCurrencyName(matcher.group(5));
                income2.setAccountCurrencyName(balanceCurrencyName);

                final var trn2 = holder.getOrCreate(TransactionNotification.class);
                trn2.setDate(smsMessage.getReceivedAt().getTime());
                trn2.setCurrencyName(matcher.group(5));
                trn2.setAccountCurrencyName(balanceCurrencyName);
              }

              return result;
            }), new MessagePattern(
        "(СберВклад\\s|Промо\\s)?(Сбер\\.счёт\\s|Упр"
            + "авляй\\s|Управляй\\s\\+\\s|Управляй\\sОнлайн\\s|Накопительный\\sсчет\\s|Счёт\\s.*)?"
            + "(\\*"
            + "\\d+)\\s(Капитализация)\\s(на\\s)?"
            + "([\\d\\s]+\\,*\\d*)([^.\\s]{1,3})"
            + ".*\\.?\\sБаланс:\\s[\\d\\s]+\\,*\\d*([^.\\s]{1,3}).*",
        (matcher, smsMessage) -> {
          // Capitalization on a '*digits' account: optional lead word (group 1), kind prefix or
          // 'Счёт ...' (group 2), account (group 3), keyword (group 4), optional 'на ' (group 5),
          // amount (group 6) and currencies (groups 7 and 8). '*1234 Капитализация на 150,25₽.
          // Баланс: 10 150,25₽' gives amount '150,25' and '₽' for both currencies, the trailing
          // dot excluded by [^.\s].
          final long amount = parseDecimal(matcher.group(6));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          final String account = withPrefix(matcher.group(3));

          final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
          income.setDate(smsMessage.getReceivedAt().getTime());
          income.setAmount(amount);
          income.setCurrencyName(matcher.group(7));
          income.setAccountCurrencyName(matcher.group(8));
          income.setAccountName(account);
          income.setCategoryName(matcher.group(4));
          income.setComment(matcher.group(4));

          return result;
        }),
        new MessagePattern("(Сбер\\.счёт\\s"
            + "|Промо\\sУправляй\\s|Управляй\\s|Управляй\\sОнлайн\\s|Накопительный\\sсчет\\s)?(\\*\\d+)"
            + "\\s\\d{2}:\\d{2}\\sЗакрытие"
            + "\\sс\\sпереводом\\s([\\d\\s]+\\,*\\d*)"
            + "(\\S{1,3}).*",
            (matcher, smsMessage) -> {
              // Account closure with transfer: optional kind prefix (group 1), '*digits' (group
              // 2), a time, amount (group 3) and currency (group 4); only a transfer from the
              // closed account is recorded, with no target or currency.
              final long amount = parseDecimal(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(2));

              final var trn = result.addDataSet().getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setAccountName(accountName);
              return result;
            }),
        new MessagePattern("(Сбер\\.счёт\\s"
            + "|Промо\\sУправляй\\s|Управляй\\s\\+\\s|Управляй\\s|Управляй\\sОнлайн\\s|Накопительный\\sсчет\\s)?(\\*\\d+)"
            + "\\sОткрытие"
            + "\\sна\\s([\\d\\s]+\\,*\\d*)"
            + "(\\S{1,3}).*",
            (matcher, smsMessage) -> {
              // Account opening with the same layout minus the time; the transfer names only the
              // new account and sets no target or currency.
              final long amount = parseDecimal(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(2));

              final var trn = result.addDataSet().getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setAccountName(accountName);
              return result;
            }),
        new MessagePattern("([^,]*),\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\sвам\\sперечислена"
            + "\\s(выплата)\\sв\\sсумме\\s([\\d\\s]+\\.*\\d*)(\\S)\\s"
            + "(в\\sкачестве\\s[а-яА-Я\\d\\s,]+)\\..*", (matcher) -> {
          // Payout notice using the single-argument lambda, so no message object is in scope and
          // the date comes from the text: group 1 is the text before the first comma, group 2 the
          // date in dd.MM.yy, group 3 a fixed word, group 4 the amount, group 5 the currency and
          // group 6 the purpose starting 'в качестве'.
          final long amount = parseAmount(matcher.group(4));
          if (amount == 0L) {
            return null;
          }

          final ParseResult result = new ParseResult();
          // The account name joins the currency and the leading text, e.g. '₽ X', and the category
          // joins the fixed word from group 3 with the purpose.
          final String accountName = withPrefix(matcher.group(5) + " " + matcher.group(1));
          final String category = matcher.group(3) + " " + matcher.group(6);

          final var transaction = result.addDataSet().getOrCreate(IncomeNotification.class);
          transaction.setDate(parseDate("dd.MM.yy", matcher.group(2)));
          transaction.setAmount(amount);
          transaction.setAccountName(accountName);
          transaction.setCategoryName(category);
          transaction.setComment(category);

          return result;
        }),
        new MessagePattern("(\\w{3}[\\w-]\\d{4})(\\s(\\d{2}\\.\\d{2}\\.\\d{2}))?(\\s\\d{2}:\\d{2})?"
            + "\\s([вВ]озврат\\sпокупки|[оО]тмена\\sпокупки|[оО]тмена\\sавторизации)"
            + "\\s(по\\sСБП\\s)?(\\d+\\.*\\d*)(\\S)*\\s?(.*)"
            + "\\sБаланс:\\s\\d+\\.*\\d*(\\S).*",
            (matcher, smsMessage) -> {
              // Refund or cancellation on a card: label (group 1), optional date (group 3) and
              // time (group 4), kind phrase (group 5), optional fast-payment wording (group 6),
              // amount (group 7), currency (group 8, last character only), free text (group 9) and
              // balance currency (group 10).
              final long amount = parseAmount(matcher.group(7));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(1));
              // An empty free text falls back to the kind phrase from group 5, which the pattern
              // requires, so category and comment are never blank.
              String description = matcher.group(9);
              if (description == null || description.isEmpty()) {
                description = matcher.group(5);
              }

              final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(matcher.group(8));
              income.setAccountCurrencyName(matcher.group(10));
              income.setAccountName(accountName);
              income.setCategoryName(description);
              income.setComment(description);

              return result;
            }),
        new MessagePattern("(Перечисление\\sпроцентов)\\s+\\+?([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S)"
            + "\\s-\\s[Бб]аланс:\\s[\\d\\s]+,*\\d*\\s(\\w{3}|\\S)"
            + "\\s([\\wА-Я]{3,}\\s••\\s\\d{4}).*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Interest credit with a balance: phrase (group 1), amount (group 2) after an
              // optional '+', currencies (groups 3 and 4) and card label (group 5).
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(5));
              final String categoryName = matcher.group(1);

              final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(matcher.group(3));
              income.setAccountCurrencyName(matcher.group(4));
              income.setAccountName(accountName);
              income.setCategoryName(categoryName);
              income.setComment(categoryName);

              return result;
            }),
        new MessagePattern(".*\\s+(Перечисление\\sпроцентов)\\s+\\+?([\\d\\s]+,*\\d*)\\s(\\w{3}|\\S).*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Interest credit after other text, with no balance or card: the leading '.*\s+'
              // absorbs everything before the phrase, and the account is named after the currency
              // in group 3.
              final long amount = parseDecimal(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(3));
              final String categoryName = matcher.group(1);

              final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName(accountName);
              income.setCategoryName(categoryName);
              income.setComment(categoryName);

              return result;
            }),
        new MessagePattern("[\\d\\.]+\\sвыплачены\\s((дивиденды)\\s.*)\\sза\\s.*"
            + "\\sв\\sразмере\\s([\\d\\s]+[\\,\\.]*\\d*)(\\S|\\w{3}).*",
            MessagePattern.removeNewlines(),
            (matcher, smsMessage) -> {
              // Dividend payout: a leading run of digits and dots, then group 1 from the dividend
              // word up to the last ' за ', group 2 holding just that word, and the amount in
              // group 3 accepting comma or dot separators.
              final long amount = parseDecimal(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              // No account name is set because the pattern captures none; the single word is the
              // category and the longer phrase the comment.
              final var income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCategoryName(matcher.group(2));
              income.setComment(matcher.group(1));

              return result;
            }),
        new MessagePattern("(\\w{3}[\\w-]\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?"
            + "(\\d{2}:\\d{2}(\\S{3})?\\s)?[Зз]ачисление\\s(\\d+\\.*\\d*)(\\S*)\\s(.*)"
            + "\\s?Баланс:\\s\\d+\\.*\\d*(\\S*).*",
            (matcher, smsMessage) -> {
              // Card credit: label (group 1), optional date (group 2), optional time with an
              // optional three-character suffix (groups 3 and 4), amount (group 5), currency
              // suffix (group 6), description (group 7) and balance currency (group 8). Group 7 is
              // greedy and the following \s? optional, so the description keeps the space before
              // 'Баланс:'; with no description the space after the currency is taken by \s and
              // group 7 is empty.
              final long amount = parseAmount(matcher.group(5));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String name = withPrefix(matcher.group(1));
              final OperationDataHolder holder = result.addDataSet();

              final var income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(matcher.group(6));
              income.setAccountCurrencyName(matcher.group(8));
              income.setAccountName(name);

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setCurrencyName(matcher.group(6));
              trn.setAccountCurrencyName(matcher.group(8));
              trn.setToAccountName(name);

              final String description = matcher.group(7);
              // A non-empty description adds category and comment and makes the transfer source
              // '<account> <description>'.
              if (description != null && !description.isEmpty()) {
                final var income2 = holder.getOrCreate(IncomeNotification.class);
                income2.setCategoryName(description);
                income2.setComment(description);

                final var trn2 = holder.getOrCreate(TransactionNotification.class);
                trn2.setAccountName(name + " " + description);
                trn2.setComment(description);
              }

              return result;
            }),
        new MessagePattern("(\\w{3}[\\w-]\\d{4})"
            + "\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?(\\d{2}:\\d{2}\\s)?[Зз]ачисление"
            + "\\s(\\d+\\.*\\d*)\\s(\\S{3})\\..*",
            (matcher, smsMessage) -> {
              // Card credit whose three-character currency is separated by a space and followed by
              // a dot, with no balance: label (group 1), optional date and time, amount (group 4)
              // and currency (group 5), which is not stored.
              final long amount = parseAmount(matcher.group(4));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String name = withPrefix(matcher.group(1));

              final OperationDataHolder holder = result.addDataSet();

              final var income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName(name);

              // The variable named expense holds a TransactionNotification whose only account is
              // the target card.
              final var expense = holder.getOrCreate(TransactionNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setToAccountName(name);

              return result;
            }),
        new MessagePattern("(Сбер\\.счёт\\s|Управляй\\sОнлайн\\s|Накопительный\\sсчет\\s)?"
            + "(\\*\\d{4})\\s[Зз]ачисление\\s(\\d+\\,*\\d*)(\\S*)"
            + "\\sБаланс:\\s\\d+\\,*\\d*(\\S*).*",
            (matcher, smsMessage) -> {
              // Credit with comma decimals: optional kind prefix (group 1), '*' with exactly four
              // digits (group 2), amount (group 3), its currency suffix (group 4) and the balance
              // currency (group 5).
              final long amount = parseDecimal(matcher.group(3));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String name = withPrefix(matcher.group(2));
              final OperationDataHolder holder = result.addDataSet();

              final var income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(smsMessage.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName(name);
              income.setCurrencyName(matcher.group(4));
              income.setAccountCurrencyName(matcher.group(5));

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setToAccountName(name);
              trn.setCurrencyName(matcher.group(4));
              trn.setAccountCurrencyName(matcher.group(5));

              return result;
            }),
        new MessagePattern("(Сбербанк\\sБизнес\\sОнлайн:\\s|СберБизнес\\.\\s)?"
            + "Списание\\s(\\d+\\.*\\d*)\\s(\\S{3})\\sсо\\sсч[её]та\\s(\\*?\\d+)"
            + "\\sна\\sсч[её]т\\s(\\*?\\d+)\\s(.*)\\."
            + "\\s[Бб]аланс:\\s[\\d\\s,]+\\.*\\d*\\s(\\S{3}).*",
            (matcher, smsMessage) -> {
              // Business debit: optional prefix (group 1), amount (group 2), three-character
              // currency (group 3), source and target accounts each with an optional '*' (groups 4
              // and 5), purpose text (group 6) up to '. Баланс:' and balance currency (group 7).
              final long amount = parseAmount(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(4));
              // The purpose prefixed with 'Списание ' serves as the expense category and as the
              // comment for both notifications.
              final String description = "Списание " + matcher.group(6);
              final OperationDataHolder holder = result.addDataSet();

              final var expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(accountName);
              expense.setCategoryName(description);
              expense.setComment(description);
              expense.setCurrencyName(matcher.group(3));
              expense.setAccountCurrencyName(matcher.group(7));

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setToAccountName(withPrefix(matcher.group(5)));
              trn.setComment(description);
              trn.setCurrencyName(matcher.group(3));
              trn.setAccountCurrencyName(matcher.group(7));

              return result;
            }),
        new MessagePattern("(Сбербанк Онлайн\\.\\s)?С\\s(Вашей\\sкарты|Вашего\\sсчета)"
            + "\\s(\\**\\s?\\d+)\\sпроизведен\\sперевод"
            + "\\s(на\\s(счет|карту)\\s№\\s\\**\\s?\\d+)?"
            + "\\s?на\\sсумму\\s(\\d+,?\\d+)\\s(\\S{1,3})\\..*",
            (matcher, smsMessage) -> {
              // Online transfer from a card or account: optional lead-in (group 1), source kind
              // (group 2), source number with optional asterisks (group 3), optional destination
              // phrase (group 4), amount (group 6) and currency (group 7). The amount pattern
              // \d+,?\d+ needs at least two digits, so '5' does not match while '50' and '50,00'
              // do.
              final long amount = parseDecimal(matcher.group(6));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(3));
              final OperationDataHolder holder = result.addDataSet();

              final var expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(smsMessage.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setAccountName(accountName);

              final var trn = holder.getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);

              final String description = matcher.group(4);
              // A named destination becomes the expense category and transfer target through a
              // second getOrCreate on the same holder; otherwise neither is set.
              if (description != null && !description.isEmpty()) {
                final var expense2 = holder.getOrCreate(ExpenseNotification.class);
                expense2.setCategoryName(description);
                expense2.setComment(description);

                final var trn2 = holder.getOrCreate(TransactionNotification.class);
                trn2.setToAccountName(description);
                trn2.setComment(description);
              }

              return result;
            }),
        new MessagePattern("\\S+\\s(\\*\\d+)\\s[\\d\\:]+\\sПеревод"
            + "\\s([\\d\\s]+\\.*\\d*)(\\S{1,3})\\sна\\sкарту\\s(\\w+-?\\d+)\\."
            + "\\sБаланс\\sкарты:\\s[\\d\\s]+\\.*\\d*(\\S{1,3}).*",
            (matcher, smsMessage) -> {
              // Account-to-card transfer with a card balance: any leading word, source '*digits'
              // (group 1), a time, amount (group 2), currency (group 3), target card of word
              // characters with an optional hyphen before digits (group 4) and the card balance
              // currency (group 5).
              final long amount = parseAmount(matcher.group(2));
              if (amount == 0L) {
                return null;
              }

              final ParseResult result = new ParseResult();
              final String accountName = withPrefix(matcher.group(1));

              // Only a transfer is recorded; group 4 is the target account after withPrefix and
              // the raw comment.
              final var trn = result.addDataSet().getOrCreate(TransactionNotification.class);
              trn.setDate(smsMessage.getReceivedAt().getTime());
              trn.setAmount(amount);
              trn.setAccountName(accountName);
              trn.setToAccountName(withPrefix(matcher.group(4)));
              trn.setComment(matcher.group(4));
              trn.setCurrencyName(matcher.group(3));
              trn.setAccountCurrencyName(matcher.group(5));
              return result;
            }),
        new MessagePattern("(\\w{3}[\\w-]\\d{4})\\sНедостаточно\\sсредств.*", (matcher) -> {
          // ignore this sms
          return ParseResult.ofMatched();
        }),
        new MessagePattern("Загрузка\\sобновления\\s.*", (matcher) -> {
          // ignore this sms
          return ParseResult.ofMatched();
        }),
    };
  }
}
