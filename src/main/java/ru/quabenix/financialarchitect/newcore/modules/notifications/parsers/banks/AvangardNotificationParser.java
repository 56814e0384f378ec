/*
 * Converts this bank's notification texts into ParseResult data. The constructor registers an
 * identifier and a category with AbstractTransactionParser, and createRules returns MessagePattern
 * rules. Each rule pairs a regular expression, applied with the flattenNewlinesToSpaces option,
 * with a lambda that maps its capture groups onto ExpenseNotification, IncomeNotification and
 * TransactionNotification entries in an OperationDataHolder data set. Purchases and standard
 * payments yield only an expense; refills yield an income plus a transaction; refunds yield an
 * income; transfers yield an expense plus a transaction. Amounts go through parseDecimal and
 * account masks through withPrefix, and only the first two rules take their date from the message
 * text.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class AvangardNotificationParser extends AbstractTransactionParser {

    /**
     * Passes the fixed identifier to the base class and registers "ru.avangard" through
     * setCategories; the parsing itself comes from the rules built in createRules.
     */
    public AvangardNotificationParser() {
        super("AVANGARD");
        this.setCategories("ru.avangard");
    }

    /**
     * Builds seven rules. Every pattern ends with the balance section followed by a literal END,
     * and every lambda returns null instead of a result when the amount parses to zero, so such a
     * message produces no data set.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
          new MessagePattern("(Avangard\\s)?POKUPKA\\s(.*?)\\s(\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*)\\s(\\w{3}),\\sCARD(\\*+\\d+\\s[\\w\\s]+)\\sBAL\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\sEND.*",
                  MessagePattern.flattenNewlinesToSpaces(),
                  (matcher) -> {
                      // Purchase rule. Group 3 accepts either thousands split by single spaces or
                      // a plain number. For example, in "POKUPKA SHOP 1 500.00 RUB, CARD*1234 MAIN
                      // BAL 9 000.00 RUB <dd.MM.yy> 12:30 END" the groups are: group 2 "SHOP",
                      // group 3 "1 500.00", group 4 "RUB", group 5 "*1234 MAIN", and group 6 the
                      // balance currency "RUB".
                      long expenseAmount = parseDecimal(matcher.group(3));
                      if (expenseAmount == 0) {
                          return null;
                      }
                      ParseResult result = new ParseResult();

                      ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                      // Dates the expense from group 7 of the text, read as dd.MM.yy, because this
                      // one-argument lambda has no notification whose receive time it could use.
                      expenseNotification.setDate(parseDate("dd.MM.yy", matcher.group(7)));
                      expenseNotification.setAmount(expenseAmount);
                      // Group 4 is the currency of the operation itself, while group 6 is the
                      // currency printed after BAL, which is stored separately as the account
                      // currency.
                      expenseNotification.setCurrencyName(matcher.group(4));
                      expenseNotification.setAccountCurrencyName(matcher.group(6));
                      expenseNotification.setAccountName(withPrefix(matcher.group(5)));
                      // The merchant text from group 2 serves as both category and comment.
                      expenseNotification.setCategoryName(matcher.group(2));
                      expenseNotification.setComment(matcher.group(2));
                      return result;
                  }),
          new MessagePattern("(Avangard\\s)?PLATEZ\\sTIPOVOI\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s(#\\*\\d+)\\sBAL\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\sEND.*",
                  MessagePattern.flattenNewlinesToSpaces(),
                  (matcher) -> {
                      // Standard payment rule. The amount in group 2 is any run of digits and
                      // spaces, the account comes from the "#*" mask in group 4 rather than from a
                      // CARD segment, and no category or comment is set.
                      long expenseAmount = parseDecimal(matcher.group(2));
                      if (expenseAmount == 0) {
                          return null;
                      }
                      ParseResult result = new ParseResult();

                      ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                      expenseNotification.setDate(parseDate("dd.MM.yy", matcher.group(6)));
                      expenseNotification.setAmount(expenseAmount);
                      expenseNotification.setCurrencyName(matcher.group(3));
                      expenseNotification.setAccountCurrencyName(matcher.group(5));
                      expenseNotification.setAccountName(withPrefix(matcher.group(4)));
                      return result;
                  }),

          new MessagePattern("(Avangard\\s)?POPOLN\\s(AVANGARD\\s)?((.*)\\,\\s)?([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\s(#\\*+\\d+)\\sBAL\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(NAZHACHENIE:\\s.*\\s)?[\\d\\s\\.:]+\\sEND.*",
                  MessagePattern.flattenNewlinesToSpaces(),
                  (matcher, notification) -> {
                      // Refill rule. Group 2 is an optional "AVANGARD " marker, and group 4 is an
                      // optional source that precedes ", " before the amount. A trailing
                      // "NAZHACHENIE: ..." part (group 9) is matched but never read. The time
                      // digits before END are not captured either, so the entries are dated by the
                      // notification's receive time.
                      long incomeAmount = parseDecimal(matcher.group(5));
                      if (incomeAmount == 0) {
                          return null;
                      }
                      ParseResult result = new ParseResult();

                      final String accountName = withPrefix(matcher.group(7));

                      // Both the income and the transaction for the refill are requested from this
                      // single data set.
                      OperationDataHolder dataHolder = result.addDataSet();

                      IncomeNotification incomeNotification = dataHolder.getOrCreate(IncomeNotification.class);
                      incomeNotification.setDate(notification.getReceivedAt().getTime());
                      incomeNotification.setAmount(incomeAmount);
                      incomeNotification.setCurrencyName(matcher.group(6));
                      incomeNotification.setAccountCurrencyName(matcher.group(8));
                      incomeNotification.setAccountName(accountName);

                      TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                      transactionNotification.setDate(notification.getReceivedAt().getTime());
                      transactionNotification.setAmount(incomeAmount);
                      transactionNotification.setCurrencyName(matcher.group(6));
                      transactionNotification.setAccountCurrencyName(matcher.group(8));
                      transactionNotification.setToAccountName(accountName);
                      // The source side of the transaction is named after the receiving account
                      // with " REFILL" appended.
                      transactionNotification.setAccountName(accountName + " REFILL");

                      // When a source was captured, IncomeNotification and TransactionNotification
                      // are requested again through getOrCreate and given names built from the
                      // account and the source, e.g. "<account> SOMECO" as the income category and
                      // the transaction account.
                      String incomeSource = matcher.group(4);
                      if (incomeSource != null && !incomeSource.isEmpty()) {
                          IncomeNotification incomeFromNotification = dataHolder.getOrCreate(IncomeNotification.class);
                          incomeFromNotification.setCategoryName(accountName + " " + incomeSource);
                          incomeFromNotification.setComment(incomeSource);
                          TransactionNotification transactionFromNotification = dataHolder.getOrCreate(TransactionNotification.class);
                          transactionFromNotification.setAccountName(accountName + " " + incomeSource);
                          transactionFromNotification.setComment(incomeSource);
                      }

                      // Runs after the source block. So when both group 2 and group 4 match, the "
                      // REFILL" account name is the last one set through getOrCreate on
                      // TransactionNotification.
                      String refillText = matcher.group(2);
                      if (refillText != null && !refillText.isEmpty()) {
                          TransactionNotification refillTransactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                          refillTransactionNotification.setAccountName(accountName+" REFILL");
                      }

                      return result;
                  }),

          new MessagePattern("(Avangard\\s)?POPOLN\\sBEZNAL\\s[\\w\\s]+?\\s(\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*)\\s(\\w{3})\\s(#\\*+\\d+)\\sBAL\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s[\\d\\s\\.:]+\\sEND.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notification) -> {
                              // Non-cash refill rule. The lazy [\w\s]+? skips the words after
                              // BEZNAL until the remaining text fits an amount, a currency and a
                              // "#*" account mask.
                              long incomeAmount = parseDecimal(matcher.group(2));
                              if (incomeAmount == 0) {
                                  return null;
                              }
                              ParseResult result = new ParseResult();
                              final String accountName = withPrefix(matcher.group(4));

                              OperationDataHolder dataHolder = result.addDataSet();

                              IncomeNotification incomeNotification = dataHolder.getOrCreate(IncomeNotification.class);
                              incomeNotification.setDate(notification.getReceivedAt().getTime());
                              incomeNotification.setAmount(incomeAmount);
                              incomeNotification.setCurrencyName(matcher.group(3));
                              incomeNotification.setAccountCurrencyName(matcher.group(5));
                              incomeNotification.setAccountName(accountName);

                              // Unlike the plain refill rule, this transaction gets only a
                              // destination account, with no source name, category or comment.
                              TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                              transactionNotification.setDate(notification.getReceivedAt().getTime());
                              transactionNotification.setAmount(incomeAmount);
                              transactionNotification.setCurrencyName(matcher.group(3));
                              transactionNotification.setAccountCurrencyName(matcher.group(5));
                              transactionNotification.setToAccountName(accountName);

                              return result;
                          }
          ),

          new MessagePattern("(Avangard\\s)?VOZVRAT\\s(.*),\\s\\w+\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}),\\sCARD(\\*+\\d+\\s[\\w\\s]+)\\sBAL\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s[\\d\\s\\.:]+\\sEND.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notification) -> {
                              // Refund rule. Group 2 is greedy, so it ends at the last ", <word>
                              // <amount>" before the CARD segment and may itself contain commas.
                              // The single word after that comma is matched and dropped.
                              long incomeAmount = parseDecimal(matcher.group(3));
                              if (incomeAmount == 0) {
                                  return null;
                              }

                              ParseResult result = new ParseResult();
                              final String accountName = withPrefix(matcher.group(5));

                              IncomeNotification incomeNotification = result.addDataSet().getOrCreate(IncomeNotification.class);
                              incomeNotification.setDate(notification.getReceivedAt().getTime());
                              incomeNotification.setAmount(incomeAmount);
                              incomeNotification.setCurrencyName(matcher.group(4));
                              incomeNotification.setAccountCurrencyName(matcher.group(6));
                              incomeNotification.setAccountName(accountName);
                              // The category is a fixed label, and the comment prefixes the same
                              // label to the merchant text from group 2.
                              incomeNotification.setCategoryName("Возврат");
                              incomeNotification.setComment("Возврат " + matcher.group(2));

                              return result;
                          }
          ),

          new MessagePattern("(Avangard\\s)?PEREVOD\\s(.*\\S\\.\\s.*?)\\s(\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*)\\s(\\w{3})\\s(#\\*+\\d+)\\sBAL\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s[\\d\\s\\.:]+\\sEND.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notification) -> {
                              // Transfer rule for descriptions that contain a non-space character
                              // followed by ". " somewhere in group 2. The amount, although held
                              // in incomeAmount, is booked as an expense from the account together
                              // with a transaction.
                              long incomeAmount = parseDecimal(matcher.group(3));
                              if (incomeAmount == 0) {
                                  return null;
                              }

                              ParseResult result = new ParseResult();

                              final String accountName = withPrefix(matcher.group(5));
                              final String merchantDescription = matcher.group(2);

                              OperationDataHolder dataHolder = result.addDataSet();
                              ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
                              expenseNotification.setDate(notification.getReceivedAt().getTime());
                              expenseNotification.setAmount(incomeAmount);
                              expenseNotification.setCurrencyName(matcher.group(4));
                              expenseNotification.setAccountCurrencyName(matcher.group(6));
                              expenseNotification.setAccountName(accountName);
                              // Both the category and, below, the transfer destination join the
                              // account name and the description with a space, e.g. "<account> " +
                              // merchantDescription.
                              expenseNotification.setCategoryName(accountName + " " + merchantDescription);
                              expenseNotification.setComment(merchantDescription);

                              TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                              transactionNotification.setDate(notification.getReceivedAt().getTime());
                              transactionNotification.setAmount(incomeAmount);
                              transactionNotification.setAccountCurrencyName(matcher.group(6));
                              transactionNotification.setAccountName(accountName);
                              transactionNotification.setCurrencyName(matcher.group(4));
                              transactionNotification.setToAccountName(accountName + " " + merchantDescription);
                              transactionNotification.setComment(merchantDescription);

                              return result;
                          }
          ),

          new MessagePattern("(Avangard\\s)?PEREVOD\\s(\\w{3})\\s(.*?)\\s(\\d{1,3}(?:\\s\\d{3})+\\.*\\d*|\\d+\\.*\\d*)\\s(\\w{3})\\s(#\\*+\\d+)\\sBAL\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s[\\d\\s\\.:]+\\sEND.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, notification) -> {
                              // Transfer rule where a three-character token follows PEREVOD. That
                              // token (group 2) is captured but not read. Group 3 ends lazily
                              // before the amount and becomes the description.
                              long incomeAmount = parseDecimal(matcher.group(4));
                              if (incomeAmount == 0) {
                                  return null;
                              }

                              ParseResult result = new ParseResult();

                              final String accountName = withPrefix(matcher.group(6));
                              final String merchantDescription = matcher.group(3);

                              OperationDataHolder dataHolder = result.addDataSet();
                              ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
                              expenseNotification.setDate(notification.getReceivedAt().getTime());
                              expenseNotification.setAmount(incomeAmount);
                              expenseNotification.setCurrencyName(matcher.group(5));
                              expenseNotification.setAccountCurrencyName(matcher.group(7));
                              expenseNotification.setAccountName(accountName);
                              // Unlike the previous transfer rule, the category and the
                              // destination here use the description alone, without the account
                              // name.
                              expenseNotification.setCategoryName(merchantDescription);
                              expenseNotification.setComment(merchantDescription);

                              TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                              transactionNotification.setDate(notification.getReceivedAt().getTime());
                              transactionNotification.setAmount(incomeAmount);
                              transactionNotification.setAccountCurrencyName(matcher.group(7));
                              transactionNotification.setAccountName(accountName);
                              transactionNotification.setCurrencyName(matcher.group(5));
                              transactionNotification.setToAccountName(merchantDescription);
                              transactionNotification.setComment(merchantDescription);

                              return result;
                          }
          )
        };
    }
}
