/*
 * Converts this bank's notification texts into ParseResult data. The constructor registers an
 * identifier, a category and a name, and createRules returns MessagePattern rules, each a regular
 * expression applied with the flattenNewlinesToSpaces option plus a lambda. The lambdas map
 * capture groups onto ExpenseNotification, IncomeNotification and TransactionNotification entries
 * in OperationDataHolder data sets. Patterns accept both Cyrillic and Latin spellings of the bank
 * tag and of some keywords. Most outflows become an expense alongside a transaction in one data
 * set, and inflows become an income; the two transfer rules that report a fee put a positive fee
 * in a second data set.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class RshbNotificationParser extends AbstractTransactionParser {

    /**
     * Registers the fixed identifier with the base class, "ru.rshb.dbo" through setCategories, and
     * "RSHB" through setNames.
     */
    public RshbNotificationParser() {
        super("RSHB");
        this.setCategories("ru.rshb.dbo");
        this.setNames("RSHB");
    }

    /**
     * Builds seven rules. Amount groups accept digits, spaces and commas and go through
     * parseAmount. The currency group accepts three word characters or any single non-space
     * character, yet no lambda here sets a currency. Every lambda returns null when the amount is
     * zero and dates its entries by the notification's receive time.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
          new MessagePattern(
                  "(RSHB|РСХБ)\\s\\d{2}:\\d{2}\\sсчет\\s(\\*[\\d]+)\\sсписание\\s([\\d\\s\\,]+\\.*\\d*)(\\w{3}|\\S)\\sбаланс\\s[\\d\\s\\,]+\\.*\\d*.*",
                  MessagePattern.flattenNewlinesToSpaces(),
                  (matcher, notification) -> {
                      // Debit rule of the form "счет *NNNN списание <amount><currency> баланс
                      // ...". No \s separates group 3 from the currency, so a space before the
                      // currency ends up inside group 3. Group 2 keeps its leading "*" when passed
                      // to withPrefix.
                      long amount = parseAmount(matcher.group(3));
                      if (amount == 0) {
                          return null;
                      }

                      final String endCardNumberWithPrefixAndPostfix = withPrefix(matcher.group(2));

                      ParseResult result = new ParseResult();
                      OperationDataHolder dataSet = result.addDataSet();

                      // The same debit is recorded as a transaction out of the account and as an
                      // expense from it, in one data set. Neither entry gets a destination or a
                      // category.
                      TransactionNotification transactionNotification = dataSet.getOrCreate(TransactionNotification.class);
                      transactionNotification.setDate(notification.getReceivedAt().getTime());
                      transactionNotification.setAmount(amount);
                      transactionNotification.setAccountName(endCardNumberWithPrefixAndPostfix);

                      ExpenseNotification expenseNotification = dataSet.getOrCreate(ExpenseNotification.class);
                      expenseNotification.setDate(notification.getReceivedAt().getTime());
                      expenseNotification.setAmount(amount);
                      expenseNotification.setAccountName(endCardNumberWithPrefixAndPostfix);

                      return result;
                  }),

          new MessagePattern("(RSHB|РСХБ)\\sПеревод\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}|\\S)\\sс\\sкарты\\s(\\*[\\d]+)\\.\\sКомиссия\\s([\\d\\s\\,]+\\.*\\d*).*",
                          MessagePattern.flattenNewlinesToSpaces(),
                          (matcher, notification) -> {
                              // Card transfer rule. Group 2 is the amount, group 4 the source card
                              // mask, and group 5 the fee that follows "Комиссия".
                              long amount = parseAmount(matcher.group(2));
                              if (amount == 0) {
                                  return null;
                              }

                              final String endCardNumberWithPrefixAndPostfix = withPrefix(matcher.group(4));

                              ParseResult result = new ParseResult();
                              OperationDataHolder dataHolder = result.addDataSet();

                              TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
                              transactionNotification.setDate(notification.getReceivedAt().getTime());
                              transactionNotification.setAmount(amount);
                              transactionNotification.setAccountName(endCardNumberWithPrefixAndPostfix);

                              ExpenseNotification expenseNotification = dataHolder.getOrCreate(ExpenseNotification.class);
                              expenseNotification.setDate(notification.getReceivedAt().getTime());
                              expenseNotification.setAmount(amount);
                              expenseNotification.setAccountName(endCardNumberWithPrefixAndPostfix);

                              // A positive fee becomes a separate expense in a second data set,
                              // with a fixed category and comment. When parseAmount returns 0 for
                              // the fee, the result keeps only the first data set.
                              long feeAmount = parseAmount(matcher.group(5));
                              if (feeAmount > 0) {
                                  expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                                  expenseNotification.setDate(notification.getReceivedAt().getTime());
                                  expenseNotification.setAmount(feeAmount);
                                  expenseNotification.setAccountName(endCardNumberWithPrefixAndPostfix);
                                  expenseNotification.setCategoryName("Комиссия");
                                  expenseNotification.setComment("Комиссия");
                              }

                              return result;

                          }
          ),

          new MessagePattern(
                  "(RSHB|РСХБ)\\s\\d{2}:\\d{2}\\sсчет\\s(\\*[\\d]+)\\sпополнение\\s([\\d\\s\\,]+\\.*\\d*)(\\w{3}|\\S)\\.\\sбаланс\\s[\\d\\s\\,]+\\.*\\d*.*",
                  MessagePattern.flattenNewlinesToSpaces(),
                  (matcher, notification) -> {
                      // Top-up rule. It has the same shape as the debit rule but uses "пополнение"
                      // and needs a "." right after the currency.
                      long amount = parseAmount(matcher.group(3));
                      if (amount == 0) {
                          return null;
                      }

                      final String endCardNumberWithPrefixAndPostfix = withPrefix(matcher.group(2));

                      ParseResult result = new ParseResult();
                      OperationDataHolder dataSet = result.addDataSet();

                      // The transaction gets only a destination, while the income entry names the
                      // same account as its own.
                      TransactionNotification transactionNotification = dataSet.getOrCreate(TransactionNotification.class);
                      transactionNotification.setDate(notification.getReceivedAt().getTime());
                      transactionNotification.setAmount(amount);
                      transactionNotification.setToAccountName(endCardNumberWithPrefixAndPostfix);

                      IncomeNotification incomeNotification = dataSet.getOrCreate(IncomeNotification.class);
                      incomeNotification.setDate(notification.getReceivedAt().getTime());
                      incomeNotification.setAmount(amount);
                      incomeNotification.setAccountName(endCardNumberWithPrefixAndPostfix);

                      return result;
                  }),

          new MessagePattern(
                  "(РСХБ|RSHB)?\\s?(\\w+\\d{4})\\s\\d{2}:\\d{2}\\s(pokupka|покупка)\\s([\\d\\s\\,]+\\.*\\d*)(\\w{3}|\\S)\\s(.*\\S).*",
                  MessagePattern.flattenNewlinesToSpaces(),
                  (matcher, notification) -> {
                      // Purchase rule. The bank tag and the following space are optional, and
                      // group 2 is a word ending in four digits that names the card. Group 6 runs
                      // greedily to the last non-space character of the flattened text, so the
                      // merchant keeps everything after the currency.
                      long amount = parseAmount(matcher.group(4));
                      if (amount == 0) {
                          return null;
                      }

                      final String endCardNumberWithPrefixAndPostfix = withPrefix(matcher.group(2));

                      ParseResult result = new ParseResult();

                      ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                      expenseNotification.setDate(notification.getReceivedAt().getTime());
                      expenseNotification.setAmount(amount);
                      expenseNotification.setAccountName(endCardNumberWithPrefixAndPostfix);

                      // The whole tail in group 6 is used as both category and comment.
                      expenseNotification.setCategoryName(matcher.group(6));
                      expenseNotification.setComment(matcher.group(6));

                      return result;
                  }),

          new MessagePattern("(РСХБ|RSHB)\\sРСХБ\\s[\\d\\s/:]+\\s(CashBack)\\sпо\\sсчету\\s(\\*\\d{4})\\sзачислен,\\sсумма\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}|\\S)\\sдоступно\\s[\\d\\s\\,]+\\.*\\d*.*",
                          MessagePattern.flattenNewlinesToSpaces(),
                          (matcher, notification) -> {
                              // Cashback rule. Group 2 matches the literal CashBack, which becomes
                              // the category and the comment, and group 3 is the four-digit
                              // account mask.
                              long amount = parseAmount(matcher.group(4));
                              if (amount == 0) {
                                  return null;
                              }

                              final String endCardNumberWithPrefixAndPostfix = withPrefix(matcher.group(3));

                              ParseResult result = new ParseResult();

                              IncomeNotification incomeNotification = result.addDataSet().getOrCreate(IncomeNotification.class);
                              incomeNotification.setDate(notification.getReceivedAt().getTime());
                              incomeNotification.setAmount(amount);
                              incomeNotification.setAccountName(endCardNumberWithPrefixAndPostfix);
                              incomeNotification.setCategoryName(matcher.group(2));
                              incomeNotification.setComment(matcher.group(2));

                              return result;
                          }),

          new MessagePattern(
                  "RSHB\\s[\\d\\/\\s:]+\\sperevod\\sodobr\\.\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}|\\S)\\s(s\\skarty\\s(\\*\\d+)\\sna\\skartu\\s(\\*\\d+)).*",
                  MessagePattern.flattenNewlinesToSpaces(),
                  (matcher, notification) -> {
                      // Approved card-to-card transfer. Group 3 holds the whole "s karty *X na
                      // kartu *Y" phrase, which is used as the comment, while groups 4 and 5,
                      // nested inside it, give the source and destination cards.
                      long amount = parseAmount(matcher.group(1));
                      if (amount == 0) {
                          return null;
                      }

                      String fromEndCardNumberWithPrefixAndPostfix = withPrefix(matcher.group(4));
                      String toEndCardNumberWithPrefixAndPostfix = withPrefix(matcher.group(5));

                      ParseResult result = new ParseResult();
                      OperationDataHolder operationDataHolder = result.addDataSet();

                      ExpenseNotification expenseNotification = operationDataHolder.getOrCreate(ExpenseNotification.class);
                      expenseNotification.setDate(notification.getReceivedAt().getTime());
                      expenseNotification.setAmount(amount);
                      expenseNotification.setAccountName(fromEndCardNumberWithPrefixAndPostfix);
                      // The destination card doubles as the expense category.
                      expenseNotification.setCategoryName(toEndCardNumberWithPrefixAndPostfix);
                      expenseNotification.setComment(matcher.group(3));

                      TransactionNotification transactionNotification = operationDataHolder.getOrCreate(TransactionNotification.class);
                      transactionNotification.setDate(notification.getReceivedAt().getTime());
                      transactionNotification.setAmount(amount);
                      transactionNotification.setAccountName(fromEndCardNumberWithPrefixAndPostfix);
                      transactionNotification.setToAccountName(toEndCardNumberWithPrefixAndPostfix);
                      transactionNotification.setComment(matcher.group(3));

                      return result;
                  }),

          new MessagePattern(
                  "(РСХБ\\s|RSHB\\s)?Перевод\\s(.*?)\\s(\\d{1,3}(?:\\s\\d{3})+[\\d\\,]*\\.*\\d*|[\\d\\,]+\\.*\\d*)\\s(\\w{3}|\\S)\\s(so\\sscheta|со\\sсчёта)\\s(\\*\\d{4})\\sв\\s.*\\sуспешно\\sзавершен\\.\\s+Идентификатор\\sоперации\\s.*\\.\\sКомиссия\\s([\\d\\s\\,]+\\.*\\d*)\\s(\\w{3}|\\S).*",
                  MessagePattern.flattenNewlinesToSpaces(),
                  (matcher, notification) -> {
                      // Account transfer rule. The amount in group 3 is either space-grouped
                      // thousands followed by optional digits and commas, e.g. "1 500,00", or a
                      // run of digits and commas. Group 5 accepts either spelling of the account
                      // phrase, group 6 is the account mask, and groups 7 and 8 are the fee amount
                      // and currency.
                      long amount = parseAmount(matcher.group(3));
                      if (amount == 0) {
                          return null;
                      }

                      String fromEndCardNumberWithPrefixAndPostfix = withPrefix(matcher.group(6));
                      // Group 2 is free text, not a "*" card mask, so it is kept as written
                      // without withPrefix. It ends as early as possible, and the amount splits
                      // only thousands by spaces, so "1 500" stays whole and digits that end the
                      // recipient, such as "**** 1234", stay in group 2.
                      String toEndCardNumberWithPrefixAndPostfix = matcher.group(2);

                      ParseResult result = new ParseResult();
                      OperationDataHolder operationDataHolder = result.addDataSet();

                      // The free-text recipient becomes the expense category and comment, and
                      // below, the transaction's destination and comment.
                      ExpenseNotification expenseNotification = operationDataHolder.getOrCreate(ExpenseNotification.class);
                      expenseNotification.setDate(notification.getReceivedAt().getTime());
                      expenseNotification.setAmount(amount);
                      expenseNotification.setAccountName(fromEndCardNumberWithPrefixAndPostfix);
                      expenseNotification.setCategoryName(toEndCardNumberWithPrefixAndPostfix);
                      expenseNotification.setComment(toEndCardNumberWithPrefixAndPostfix);

                      TransactionNotification transactionNotification = operationDataHolder.getOrCreate(TransactionNotification.class);
                      transactionNotification.setDate(notification.getReceivedAt().getTime());
                      transactionNotification.setAmount(amount);
                      transactionNotification.setAccountName(fromEndCardNumberWithPrefixAndPostfix);
                      transactionNotification.setComment(toEndCardNumberWithPrefixAndPostfix);
                      transactionNotification.setToAccountName(toEndCardNumberWithPrefixAndPostfix);

                      // As in the card transfer rule, a positive fee goes into its own data set,
                      // and a fee of 0 adds none.
                      long feeAmount = parseAmount(matcher.group(7));
                      if (feeAmount > 0) {
                          expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                          expenseNotification.setDate(notification.getReceivedAt().getTime());
                          expenseNotification.setAmount(feeAmount);
                          expenseNotification.setAccountName(fromEndCardNumberWithPrefixAndPostfix);
                          expenseNotification.setCategoryName("Комиссия");
                          expenseNotification.setComment("Комиссия");
                      }

                      return result;
                  })
        };
    }
}
