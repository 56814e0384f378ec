/*
 * Adjusts one account's balance for each expense. Only expenses whose account is an AccountRecord
 * are posted. Applying withdraws the amount and reversing deposits it back. An edit moves the
 * whole amount when the account changes, and only the difference when it stays the same. The
 * expense service is used only to check whether an account can be deleted.
 */
package ru.quabenix.financialarchitect.posting;

import dagger.Lazy;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;

public class ExpenseEvents {

    private final Lazy<BasicAccountService> accountService;
    private final Lazy<ExpenseService> expenseService;

    public ExpenseEvents(Lazy<BasicAccountService> accountService,
                         Lazy<ExpenseService> expenseService) {
        this.accountService = accountService;
        this.expenseService = expenseService;
    }

    /**
     * Any Record kind other than AccountRecord is skipped without a balance change.
     */
    public void applyExpense(Expense expense) {
        Record accountRecord = expense.getAccount();
        if (accountRecord instanceof AccountRecord) {
            long amount = expense.getAmount();
            accountService.get().withdraw((AccountRecord) accountRecord, amount);
        }
    }

    public void reverseExpense(Expense expense) {
        Record accountRecord = expense.getAccount();
        if (accountRecord instanceof AccountRecord) {
            long amount = expense.getAmount();
            accountService.get().deposit((AccountRecord) accountRecord, amount);
        }
    }

    /**
     * If the account changed, the old amount is returned to the old account and the new amount is
     * withdrawn from the new one. Either step is skipped when that side is not an AccountRecord.
     * Example: the same account edited from 50 to 70 withdraws 20, and edited from 50 to 40 it
     * withdraws -10.
     */
    public void updateExpense(Expense oldExpense, Expense newExpense) {
        Record accountRecord = oldExpense.getAccount();
        Record accountRecord1 = newExpense.getAccount();
        boolean accountExists = accountRecord instanceof AccountRecord;
        if (accountExists || accountRecord1 instanceof AccountRecord) {
            long amount = oldExpense.getAmount();
            long amount1 = newExpense.getAmount();
            if (accountRecord.getId() != accountRecord1.getId()) {
                if (accountExists) {
                    accountService.get().deposit((AccountRecord) accountRecord, amount);
                }

                if (!(accountRecord1 instanceof AccountRecord)) {
                    return;
                }
            } else {
                if (amount == amount1) {
                    return;
                }

                // Same account: only the difference is withdrawn
                amount1 = amount1 - amount;
            }

            accountService.get().withdraw((AccountRecord) accountRecord1, amount1);
        }
    }

    /**
     * Throws ExpenseEvent if the expense service finds any expense for the account. hasExpenses
     * returns the same answer as a boolean.
     */
    public void ensureDeletable(AccountRecord accountRecord) throws ExpenseEvent {
        if (expenseService.get().hasExpensesForAccount(accountRecord)) {
            throw new ExpenseEvent();
        }
    }

    public boolean hasExpenses(AccountRecord account){
        return expenseService.get().hasExpensesForAccount(account);
    }

    /**
     * An empty checked exception whose type alone marks an account that still has expenses.
     */
    public static class ExpenseEvent extends Exception {

    }
}
