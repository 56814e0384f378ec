/*
 * Converts one bank's card notifications, shaped "Karta <card> <HH:mm> <operation> <amount>
 * <currency> ... Dostupno: <balance> <currency>", plus a cashback message, into notification
 * records. Payments become expenses, and debits become an expense plus a transaction. Top-ups and
 * incoming transfers become an income plus a transaction aimed at the card, and cashback becomes
 * an income. The HH:mm time is matched but never captured, so every rule dates its records by the
 * message receive time. Each rule returns null when the parsed amount is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class VbrrBankParser extends AbstractTransactionParser {

    public VbrrBankParser() {
        super("VBRRBANK");
        setNames(
                "VBRR"
        );
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Card payment: card, amount, currency, merchant, balance currency
                new MessagePattern(
                        "Karta\\s(\\d\\*\\d{4})\\s\\d{2}:\\d{2}\\soplata\\s([\\d\\s\\.]+)\\s(\\w{3})\\s(.*)\\sDostupno:\\s[\\d\\s\\.]+\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // The card in group 1 is one digit, an asterisk and four digits, e.g.
                    // "4*1234". The amount may contain spaces and dots, such as "1 250.00". Group
                    // 4, the merchant, is greedy and runs up to " Dostupno:".
                    long amount = parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }
                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setCurrencyName(matcher.group(3));
                    // Group 3 is the operation currency, and group 5, the currency of the
                    // available balance, becomes the account currency.
                    expense.setAccountCurrencyName(matcher.group(5));
                    expense.setAccountName(withPrefix(matcher.group(1)));
                    expense.setCategoryName(matcher.group(4));
                    expense.setComment(matcher.group(4));
                    return result;
                }),

                // Card debit: recorded both as an expense and as a transaction
                new MessagePattern(
                        "Karta\\s(\\d\\*\\d{4})\\s\\d{2}:\\d{2}\\sspisanie\\s([\\d\\s\\.]+)\\s(\\w{3})\\s(.*)\\sDostupno:\\s[\\d\\s\\.]+\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    long amount = parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }
                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setCurrencyName(matcher.group(3));
                    expense.setAccountCurrencyName(matcher.group(5));
                    expense.setAccountName(withPrefix(matcher.group(1)));
                    expense.setCategoryName(matcher.group(4));
                    expense.setComment(matcher.group(4));

                    // A debit is written twice into the same data set: once as an expense and once
                    // as a transaction from the card with the same amount, currencies and
                    // description. The transaction has no destination account.
                    TransactionNotification transaction = dataSet.getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amount);
                    transaction.setCurrencyName(matcher.group(3));
                    transaction.setAccountCurrencyName(matcher.group(5));
                    transaction.setAccountName(withPrefix(matcher.group(1)));
                    transaction.setComment(matcher.group(4));
                    return result;
                }),

                // Card top-up or incoming transfer with an optional source description
                new MessagePattern(
                        "Karta\\s(\\d\\*\\d{4})\\s\\d{2}:\\d{2}\\s(zachislenie|popolnenie)\\s([\\d\\s\\.]+)\\s(\\w{3})(\\s(.*))?\\sDostupno:\\s[\\d\\s\\.]+\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    long amount = parseDecimal(matcher.group(3));
                    if (amount == 0) {
                        return null;
                    }
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    // Group 2 is the lowercase operation word, and group 6 is the description
                    // inside optional group 5. An absent description gives null, and an empty one
                    // is possible when two spaces precede "Dostupno", so both cases are checked.
                    String category = matcher.group(2);
                    String accountName = matcher.group(6);
                    if (accountName != null && !accountName.isEmpty()) {
                        // For example, "zachislenie" with description "Perevod" gives category
                        // "zachislenie Perevod"; without a description the category is the
                        // operation word alone.
                        category += " " + accountName;
                    }
                    // This record is an income on the card account.
                    IncomeNotification expense = dataSet.getOrCreate(IncomeNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setCurrencyName(matcher.group(4));
                    expense.setAccountCurrencyName(matcher.group(7));
                    expense.setAccountName(withPrefix(matcher.group(1)));
                    expense.setCategoryName(category);
                    expense.setComment(category);

                    // The transaction points at the card as its destination and reuses the
                    // category as its comment.
                    TransactionNotification transaction = dataSet.getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amount);
                    transaction.setCurrencyName(matcher.group(4));
                    transaction.setAccountCurrencyName(matcher.group(7));
                    transaction.setToAccountName(withPrefix(matcher.group(1)));
                    transaction.setComment(category);
                    // When a description is present, the TransactionNotification obtained again
                    // from the data set through getOrCreate is given the description as its
                    // account name.
                    if (accountName != null && !accountName.isEmpty()) {
                        TransactionNotification transaction1 = dataSet.getOrCreate(TransactionNotification.class);
                        transaction1.setAccountName(accountName);
                    }
                    return result;
                }),

                // Cashback payout
                new MessagePattern(
                        "Vyplata\\s(CASHBACK)\\s([\\d\\s\\.]+)\\s(\\w{3})\\s\\d{2}:\\d{2}\\sDostupno:\\s[\\d\\s\\.]+\\s(\\w{3}).*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // In the cashback message, group 1 is the literal CASHBACK, used as category
                    // and comment. Here the time follows the currency, and no card is present.
                    long amount = parseDecimal(matcher.group(2));
                    if (amount == 0) {
                        return null;
                    }
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    IncomeNotification expense = dataSet.getOrCreate(IncomeNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setCurrencyName(matcher.group(3));
                    expense.setAccountCurrencyName(matcher.group(4));
                    expense.setAccountName(withPrefix(matcher.group(3)));
                    expense.setCategoryName(matcher.group(1));
                    expense.setComment(matcher.group(1));
                    return result;
                }),
        };
    }
}
