/*
 * Parses one bank's transliterated statement-style messages, which begin with digits, dots and
 * colons followed by an account token in group 1. Three payment and tax forms become expense
 * records, and one tax-service form becomes an expense, an income and a transaction in a single
 * data set. The first three rules flatten newlines to double spaces and rely on \s{2} after the D_
 * amount to end it; the fourth flattens to single spaces and uses \s+. All four take the date from
 * the message receive time and return null for a zero amount.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class GlobusParser extends AbstractTransactionParser {

    public GlobusParser() {
        super("GlobusBank");
        setNames(
                "GlobusBank"
        );
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Payment under a contract: account, purpose, contract number, amount
                new MessagePattern(
                        "[\\d\\s\\.\\:]+([\\w-]+)\\s+AT\\s\"KB\\s\"HLOBUS\"\\s+Oplata\\sza\\s(.*)\\.\\s([dD]ohovoru\\s[\\d#/]+)\\svid\\s[\\d\\s\\.]+.*Bez\\sPDV\\.\\s+D_([\\d\\s,.]*\\d*)\\s{2}[\\d\\s',.]*\\d*.*",
                        MessagePattern.flattenNewlinesToDoubleSpaces(), (matcher, message) -> {
                    // The D_ amount may hold digits, spaces, commas and dots. The double space
                    // after it, produced by flattening a newline, separates it from the next
                    // figure.
                    long amount = parseDecimal(matcher.group(4));
                    if (amount == 0) {
                        return null;
                    }
                    // The category puts the contract reference first and the payment purpose
                    // second: purpose "internet" with reference "Dohovoru 15/2" gives "Dohovoru
                    // 15/2 internet".
                    String category = matcher.group(3) + " " + matcher.group(2);

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(withPrefix(matcher.group(1)));
                    expense.setCategoryName(category);
                    expense.setComment(category);
                    return result;
                }),

                // Payment for a period: account, purpose, period, amount
                new MessagePattern(
                        "[\\d\\s\\.\\:]+([\\w-]+)\\s+AT\\s\"KB\\s\"HLOBUS\"\\s+Oplata\\sza\\s(.*)\\sza\\speriod\\s(.*)\\.\\sBez\\sPDV\\.\\s+D_([\\d\\s,.]*\\d*)\\s{2}[\\d\\s',.]*\\d*.*",
                        MessagePattern.flattenNewlinesToDoubleSpaces(), (matcher, message) -> {
                    long amount = parseDecimal(matcher.group(4));
                    if (amount == 0) {
                        return null;
                    }
                    // Group 2 is the text between "Oplata za " and " za period "; the period in
                    // group 3 is matched but not stored.
                    String category = matcher.group(2);

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(withPrefix(matcher.group(1)));
                    expense.setCategoryName(category);
                    expense.setComment(category);
                    return result;
                }),

                // Single tax payment: account, tax name, period, amount
                new MessagePattern(
                        "[\\d\\s\\.\\:]+([\\w-]+)\\s+.*\\s{2}[*;\\d]+(iedynyi\\spodatok)\\s(za[^.]+)\\.\\s+D_(['\\d\\s,.]*\\d*)\\s{2}[\\d\\s',.]*\\d*.*",
                        MessagePattern.flattenNewlinesToDoubleSpaces(), (matcher, message) -> {
                    // In the tax form, group 2 is always the fixed tax phrase and group 3 is the
                    // period text from "za" up to the next dot. The amount class here also admits
                    // apostrophes.
                    long amount = parseDecimal(matcher.group(4));
                    if (amount == 0) {
                        return null;
                    }

                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(withPrefix(matcher.group(1)));
                    // The category is just the tax phrase, and the comment appends the period
                    // after a space.
                    expense.setCategoryName(matcher.group(2));
                    expense.setComment(matcher.group(2) + " " + matcher.group(3));
                    return result;
                }),

                // Tax service operation: recorded as expense, income and transaction
                new MessagePattern(
                        "[\\d\\s\\.\\:]+([\\w-]+)\\s+HU\\sDPS\\sV\\s.*\\s\\*.*;\\sD_(['\\d\\s,.]*\\d*)\\s+[\\d\\s',.]*\\d*.*",
                        MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
                    // Trim is applied because the amount group's character class includes
                    // whitespace, so spaces around the number can be captured.
                    long amount = parseDecimal(matcher.group(2).trim());
                    if (amount == 0) {
                        return null;
                    }
                    // Заполняем данные операции
                    ParseResult result = new ParseResult();
                    OperationDataHolder dataSet = result.addDataSet();
                    // The same date, amount and account are written to an expense, an income and a
                    // transaction in one data set. None of them gets a currency, category or
                    // comment.
                    ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
                    expense.setDate(message.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(withPrefix(matcher.group(1)));

                    IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
                    income.setDate(message.getReceivedAt().getTime());
                    income.setAmount(amount);
                    income.setAccountName(withPrefix(matcher.group(1)));

                    TransactionNotification transaction = dataSet.getOrCreate(TransactionNotification.class);
                    transaction.setDate(message.getReceivedAt().getTime());
                    transaction.setAmount(amount);
                    transaction.setAccountName(withPrefix(matcher.group(1)));
                    return result;
                }),
        };
    }
}
