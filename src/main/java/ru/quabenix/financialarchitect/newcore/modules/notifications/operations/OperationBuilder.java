/*
 * Collects parsed message fields through chained setters and turns them into a ParseResult holding
 * a single data set. The byte codes given to setOperations pick which notification objects build
 * fills: 0 an ExpenseNotification, 1 an IncomeNotification and 2 a TransactionNotification. Each
 * is taken from the data set with getOrCreate and filled from the same shared fields. Any other
 * code is skipped, while a -1 anywhere, or never calling setOperations, makes build return null.
 * Fields are not reset after build, so a second build repeats the same values.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.operations;

import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class OperationBuilder {
    /**
     * Codes in the order passed to setOperations; build fills notifications in this order.
     */
    private List<Byte> operations;
    private Long date;
    private long amount;
    private long toAmount;
    private String currencyName;
    private String accountName;
    private String toAccountName;
    private String categoryName;
    private String accountCurrencyName;
    private String toAccountCurrencyName;
    private String comment;

    public OperationBuilder setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public OperationBuilder setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public OperationBuilder setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public OperationBuilder setToAccountName(String toAccountName) {
        this.toAccountName = toAccountName;
        return this;
    }

    public OperationBuilder setDate(Long date) {
        this.date = date;
        return this;
    }

    public OperationBuilder setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        return this;
    }

    public OperationBuilder setAccountCurrencyName(String accountCurrencyName) {
        this.accountCurrencyName = accountCurrencyName;
        return this;
    }

    public OperationBuilder setComment(String comment) {
        this.comment = comment;
        return this;
    }

    /**
     * Arrays.asList wraps the varargs array as a fixed-size list. Calling this with no arguments
     * gives an empty list, so build returns a result whose one data set gets nothing filled.
     */
    public OperationBuilder setOperations(Byte... operations) {
        this.operations = Arrays.asList(operations);
        return this;
    }

    private void fillExpense(ExpenseNotification expense) {
        expense.setDate(date);
        expense.setAmount(amount);
        expense.setCurrencyName(currencyName);
        // An expense falls back to the destination account when no source account was set; for
        // example, only setToAccountName("Savings") gives an expense on "Savings".
        expense.setAccountName(accountName == null ? toAccountName : accountName);
        expense.setAccountCurrencyName(accountCurrencyName);
        expense.setComment(comment);
        expense.setCategoryName(categoryName);
    }

    private void fillIncome(IncomeNotification income) {
        income.setDate(date);
        income.setAmount(amount);
        income.setCurrencyName(currencyName);
        // Income prefers the destination account and uses the source account only when no
        // destination was set, the reverse of fillExpense.
        income.setAccountName(toAccountName == null ? accountName : toAccountName);
        // Account currency falls back the other way: the source-side value wins, and the
        // destination-side one is used only when that is null.
        income.setAccountCurrencyName(accountCurrencyName == null ? toAccountCurrencyName : accountCurrencyName);
        income.setComment(comment);
        income.setCategoryName(categoryName);
    }

    /**
     * Transfers copy both sides as set, with no fallbacks, and take no category name.
     */
    private void fillTransfer(TransactionNotification transfer) {
        transfer.setDate(date);
        transfer.setAmount(amount);
        transfer.setCurrencyName(currencyName);
        transfer.setAccountName(accountName);
        transfer.setAccountCurrencyName(accountCurrencyName);
        transfer.setComment(comment);
        transfer.setToAccountName(toAccountName);
        transfer.setToAccountName(toAccountName);
        transfer.setToAmount(toAmount);
        transfer.setToAccountCurrencyName(toAccountCurrencyName);
    }

    /**
     * The null checks come before any ParseResult is made, so a -1 next to valid codes still
     * discards the whole message.
     */
    public ParseResult build() {
        // no operations or a marker of -1 means the message could not be parsed
        if (operations == null || operations.contains((byte) -1))
            return null;

        ParseResult result = new ParseResult();
        OperationDataHolder dataSet = result.addDataSet();

        // A repeated code runs its fill again on whatever getOrCreate returns for that class in
        // the one data set.
        for (byte op: operations) {
            switch (op) {
                case 0:
                    fillExpense(dataSet.getOrCreate(ExpenseNotification.class));
                    break;
                case 1:
                    fillIncome(dataSet.getOrCreate(IncomeNotification.class));
                    break;
                case 2:
                    fillTransfer(dataSet.getOrCreate(TransactionNotification.class));
                    break;
            }
        }

        return result;
    }
}
