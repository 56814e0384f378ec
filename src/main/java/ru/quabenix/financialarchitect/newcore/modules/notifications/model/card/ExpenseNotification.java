/*
 * A card expense notification as a mutable holder of values read from a notification, set through
 * chained setters that each return this. isActive is true only when the date, a non-zero amount
 * and non-empty account and category keys are all present. ExpenseNotificationMapper reads these
 * fields to build an Expense and to look up account and category rules.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.model.card;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;

public class ExpenseNotification implements Operation {

    /**
     * Boxed so that null can mean no date was read; the mapper passes it to new Date(long), so it
     * is epoch milliseconds.
     */
    private Long date;
    private String comment;
    /**
     * Zero counts as a missing amount in isActive and in the mapper's isExecuted check.
     */
    private long amount;
    private String currencyName;
    private String accountName;
    /**
     * Compared with currencyName by the mapper, which zeroes the amount when both are set and
     * differ.
     */
    private String accountCurrencyName;
    private String categoryName;

    /**
     * For example, a date, amount 1500, accountName "card" and categoryName "" give false, because
     * the category key is empty; the currencies are not checked here.
     */
    @Override
    public boolean isActive() {
        return date != null && amount != 0 && accountName != null && !accountName.isEmpty() && categoryName != null && !categoryName.isEmpty();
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

    public String getCategoryName() {
        return categoryName;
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

    public ExpenseNotification setAccountCurrencyName(String accountCurrencyName) {
        this.accountCurrencyName = accountCurrencyName;
        return this;
    }

    public ExpenseNotification setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public ExpenseNotification setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public ExpenseNotification setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        return this;
    }

    public ExpenseNotification setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public ExpenseNotification setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public ExpenseNotification setDate(Long date) {
        this.date = date;
        return this;
    }
}
