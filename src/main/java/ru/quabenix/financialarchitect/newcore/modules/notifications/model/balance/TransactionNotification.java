/*
 * Holds the details of one transfer read from a notification: source and destination amounts,
 * their currency names, both account names, a date and a comment. Setters return the same instance
 * so values can be chained, and isActive reports whether enough was filled in to describe a
 * transfer at all.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;

public class TransactionNotification implements Operation {

    private long amount;
    private String accountCurrencyName;
    /**
     * Zero here is not an error: the mapper then uses amount for the destination as well.
     */
    private long toAmount;
    private String toAccountCurrencyName;
    private String currencyName;
    /**
     * Milliseconds since the epoch, as the mapper wraps it in java.util.Date; null means no date
     * was found.
     */
    private Long date;
    private String comment;
    private String accountName;
    private String toAccountName;

    /**
     * Needs a date, a non-zero amount and both account names non-empty; toAmount and the currency
     * names are not checked. For example, date set, amount 500, accounts "A" and "B", toAmount 0
     * gives true, while an empty toAccountName gives false.
     */
    @Override
    public boolean isActive() {
        return date != null && amount != 0 &&
                accountName != null && !accountName.isEmpty() &&
                toAccountName != null && !toAccountName.isEmpty();
    }

    public String getAccountCurrencyName() {
        return accountCurrencyName;
    }

    public String getAccountName() {
        return accountName;
    }

    public long getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public Long getDate() {
        return date;
    }

    public String getToAccountCurrencyName() {
        return toAccountCurrencyName;
    }

    public String getToAccountName() {
        return toAccountName;
    }

    public long getToAmount() {
        return toAmount;
    }

    /**
     * All setters return this, so a notification can be filled in one chained expression.
     */
    public TransactionNotification setAccountCurrencyName(String accountCurrencyName) {
        this.accountCurrencyName = accountCurrencyName;
        return this;
    }

    public TransactionNotification setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public TransactionNotification setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public TransactionNotification setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public TransactionNotification setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public TransactionNotification setDate(Long date) {
        this.date = date;
        return this;
    }

    public TransactionNotification setToAccountCurrencyName(String toAccountCurrencyName) {
        this.toAccountCurrencyName = toAccountCurrencyName;
        return this;
    }

    public TransactionNotification setToAccountName(String toAccountName) {
        this.toAccountName = toAccountName;
        return this;
    }

    public TransactionNotification setToAmount(long toAmount) {
        this.toAmount = toAmount;
        return this;
    }
}
