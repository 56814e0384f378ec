/*
 * Turns KubanKredit bank message texts into structured notifications. The constructor registers
 * the parser's name, category and sender name with AbstractTransactionParser, and createRules
 * supplies the MessagePattern rules. Each rule pairs a regular expression, matched after newlines
 * are flattened to spaces, with a lambda. The lambda reads the capture groups, parses the amount
 * and fills a ParseResult with one or more OperationDataHolder data sets. Every rule dates its
 * notifications from the message's received time rather than from any date in the text, and
 * returns null when the parsed amount is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class KubanKreditParser extends AbstractTransactionParser {

    public KubanKreditParser() {
        super("KubanKredit");
        super.setCategories("com.isimplelab.ibank.kubankredit");
        super.setNames("KubanKredit");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Each element is a separate rule whose lambda reads groups by number, so changing the
        // parentheses in a pattern means renumbering the matcher.group calls in the same rule.
        return new MessagePattern[]{
                new MessagePattern("Вклад\\s(\\d+)\\sот\\s[\\d\\.]+\\sСнятие\\sсредств\\sсо\\sвклада\\.\\sСумма\\s([,\\.\\d]+)\\.\\sОстаток:\\s[,\\d\\.]+.*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, m) -> {

                    // This rule handles a withdrawal from a deposit. Group 2 is the sum after
                    // "Сумма"; the deposit date and the remaining balance are matched but not
                    // captured.
                    long amount = this.parseAmount(matcher.group(2));
                    // A zero sum yields null instead of a ParseResult, so this rule produces no
                    // notification for the text.
                    if (amount == 0) {
                        return null;
                    }

                    // The deposit number from group 1, passed through withPrefix, serves as the
                    // account name.
                    String accountName = this.withPrefix(matcher.group(1));

                    ParseResult parseResult = new ParseResult();
                    // One data set holds both the expense and the transaction record, so the two
                    // describe the same operation.
                    OperationDataHolder operationDataHolder = parseResult.addDataSet();

                    ExpenseNotification notification = operationDataHolder.getOrCreate(ExpenseNotification.class);
                    notification.setDate(m.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);

                    TransactionNotification tn = operationDataHolder.getOrCreate(TransactionNotification.class);
                    tn.setDate(m.getReceivedAt().getTime());
                    tn.setAmount(amount);
                    tn.setAccountName(accountName);

                    return parseResult;
                }),
                new MessagePattern("Карта(\\*\\d+)\\sПополнение\\s([\\d\\.]+)(\\S)\\s(.*)\\s[\\d\\.:\\s]+\\s\\d{1,2}:\\d{1,2}\\sБаланс\\s[\\d\\.]+(\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, m) -> {

                    // Example: for "Карта*1234 Пополнение 500.00₽ Перевод 01.02 12:30 Баланс
                    // 1200.00₽", group 1 is "*1234" and group 2 is "500.00". Group 3 is the "₽"
                    // right after the amount, group 4 is "Перевод" (the text before the timestamp)
                    // and group 5 is the "₽" after the balance.
                    long amount = this.parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }

                    String accountName = this.withPrefix(matcher.group(1));


                    ParseResult parseResult = new ParseResult();
                    OperationDataHolder operationDataHolder = parseResult.addDataSet();

                    IncomeNotification notification = operationDataHolder.getOrCreate(IncomeNotification.class);
                    notification.setDate(m.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    // Group 3 is the currency of the operation and group 5 the currency of the
                    // card balance; the pattern limits each to one non-space character.
                    notification.setCurrencyName(matcher.group(3));
                    notification.setAccountCurrencyName(matcher.group(5));
                    // The operation word is put in front of the description, so the category and
                    // comment read as "Пополнение <description>".
                    notification.setCategoryName("Пополнение " + matcher.group(4));
                    notification.setComment("Пополнение " + matcher.group(4));

                    TransactionNotification tn = operationDataHolder.getOrCreate(TransactionNotification.class);
                    tn.setDate(m.getReceivedAt().getTime());
                    tn.setAmount(amount);
                    // For a top-up the card is the destination, so it goes into toAccountName and
                    // no source account is set.
                    tn.setToAccountName(accountName);
                    tn.setToAccountCurrencyName(matcher.group(3));
                    tn.setAccountCurrencyName(matcher.group(5));
                    tn.setComment("Пополнение " + matcher.group(4));

                    return parseResult;
                }),
                new MessagePattern("Пополнение\\s+Получено\\s[.\\d\\d:\\s]+\\sпо\\sСБП\\s([\\d\\s]+\\.*\\d*)([^.]{1,3})\\.?\\sна\\sсчет\\s(\\*\\d+)\\sот\\s(.*\\sиз\\s\\\".*\\\").*", MessagePattern.flattenNewlinesToSpaces(), (matcher, m) -> {

                    // Group 1 may hold spaces between digit groups, as in "1 500.00". Group 2
                    // takes up to three non-dot characters after the amount as currency text,
                    // which this rule does not store.
                    long amount = this.parseDecimal(matcher.group(1));
                    if (amount == 0) {
                        return null;
                    }

                    String accountName = this.withPrefix(matcher.group(3));


                    ParseResult parseResult = new ParseResult();
                    OperationDataHolder operationDataHolder = parseResult.addDataSet();

                    IncomeNotification notification = operationDataHolder.getOrCreate(IncomeNotification.class);
                    notification.setDate(m.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    // Group 4 is the sender text, which runs up to the quoted bank name after
                    // "из". It becomes both the category and the comment.
                    notification.setCategoryName(matcher.group(4));
                    notification.setComment(matcher.group(4));

                    TransactionNotification tn = operationDataHolder.getOrCreate(TransactionNotification.class);
                    tn.setDate(m.getReceivedAt().getTime());
                    tn.setAmount(amount);
                    tn.setToAccountName(accountName);
                    // The sender text is recorded as the source account of the transfer, and the
                    // card is the destination.
                    tn.setAccountName(matcher.group(4));
                    tn.setComment(matcher.group(4));

                    return parseResult;
                }),
                new MessagePattern("Карта(\\*\\d+)\\sСписание\\s([\\d\\.]+)(\\S)\\s(.*)\\s\\d{1,2}\\.[\\d\\.\\s:]+\\sБаланс\\s[\\d\\.]+(\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, m) -> {

                    long amount = this.parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }

                    String accountName = this.withPrefix(matcher.group(1));


                    ParseResult parseResult = new ParseResult();
                    OperationDataHolder operationDataHolder = parseResult.addDataSet();

                    // Unlike the top-up rule, a card debit fills only an ExpenseNotification; no
                    // TransactionNotification is created.
                    ExpenseNotification notification = operationDataHolder.getOrCreate(ExpenseNotification.class);
                    notification.setDate(m.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);
                    notification.setCurrencyName(matcher.group(3));
                    notification.setAccountCurrencyName(matcher.group(5));
                    notification.setCategoryName("Списание " + matcher.group(4));
                    notification.setComment("Списание " + matcher.group(4));


                    return parseResult;
                }),
                new MessagePattern("Карта(\\*\\d+)\\sВыдача\\s([\\d\\.]+)(\\S)\\s.*\\s[\\d\\.:\\s]+\\s\\d{1,2}:\\d{1,2}\\sБаланс\\s[\\d\\.]+(\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, m) -> {

                    long amount = this.parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }

                    String accountName = this.withPrefix(matcher.group(1));


                    ParseResult parseResult = new ParseResult();
                    OperationDataHolder operationDataHolder = parseResult.addDataSet();

                    // A cash withdrawal is recorded only as a transfer, from the card account to a
                    // derived account whose name is the card's name plus " WITHDRAW".
                    TransactionNotification tn = operationDataHolder.getOrCreate(TransactionNotification.class);
                    tn.setDate(m.getReceivedAt().getTime());
                    tn.setAmount(amount);
                    tn.setAccountName(accountName);
                    tn.setToAccountName(accountName + " WITHDRAW");
                    tn.setCurrencyName(matcher.group(3));
                    // This pattern captures no description, so group 4 here is the currency after
                    // the balance, not text as in the other card rules.
                    tn.setToAccountCurrencyName(matcher.group(4));


                    return parseResult;
                }),
                new MessagePattern("Оплачено\\sОплата\\sуслуг\\s([\\d\\.]+)(\\S)(\\sкомиссия\\s([\\d\\.]+)(\\S))?.*", MessagePattern.flattenNewlinesToSpaces(), (matcher, m) -> {

                    long amount = this.parseAmount(matcher.group(1));
                    if (amount == 0)
                        return null;

                    // This pattern captures no card number. The account name is built from group
                    // 2, the single character right after the payment amount.
                    String accountName = this.withPrefix(matcher.group(2));

                    ParseResult parseResult = new ParseResult();
                    OperationDataHolder holder = parseResult.addDataSet();

                    ExpenseNotification notification = holder.getOrCreate(ExpenseNotification.class);
                    notification.setDate(m.getReceivedAt().getTime());
                    notification.setAmount(amount);
                    notification.setAccountName(accountName);


                    // Groups 3 to 5 come from the optional commission clause, so group 4 is null
                    // when that clause is absent. A commission is recorded only when its parsed
                    // value is above zero.
                    long commissionAmount = this.parseAmount(matcher.group(4));
                    if (commissionAmount > 0) {
                        // The commission gets its own second data set, so it becomes an expense
                        // separate from the payment. It uses the same account and has "Комиссия"
                        // as both category and comment.
                        ExpenseNotification commissionCategory = parseResult.addDataSet().getOrCreate(ExpenseNotification.class);
                        commissionCategory.setDate(m.getReceivedAt().getTime());
                        commissionCategory.setAmount(commissionAmount);
                        commissionCategory.setAccountName(accountName);
                        commissionCategory.setCategoryName("Комиссия");
                        commissionCategory.setComment("Комиссия");
                    }

                    return parseResult;
                })
        };
    }
}
