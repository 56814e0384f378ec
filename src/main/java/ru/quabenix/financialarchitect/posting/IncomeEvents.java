/*
 * Credits one account for each income transaction and debits it again on reversal, skipping
 * accounts that are not AccountRecord. The update logic matches the expense side with the
 * directions swapped. When the account changes, the old income is withdrawn from the old account
 * and the new income is deposited to the new one. When the account stays the same, only the
 * difference is deposited. The transaction service only answers whether an account has
 * transactions, for the deletion check.
 */
package ru.quabenix.financialarchitect.posting;

import dagger.Lazy;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;

public class IncomeEvents {

    private final Lazy<BasicAccountService> accountService;
    private final Lazy<TransactionService> transactionService;

    public IncomeEvents(Lazy<BasicAccountService> accountService,
                        Lazy<TransactionService> transactionService) {
        this.accountService = accountService;
        this.transactionService = transactionService;
    }

    /**
     * Deposits the amount. reverseIncome withdraws the same amount, so the two calls cancel out.
     */
    public void applyIncome(Transaction transaction) {
        Record accountRecord = transaction.getAccount();
        if (accountRecord instanceof AccountRecord) {
            long amount = transaction.getAmount();
            accountService.get().deposit((AccountRecord) accountRecord, amount);
        }
    }

    public void reverseIncome(Transaction transaction) {
        Record accountRecord = transaction.getAccount();
        if (accountRecord instanceof AccountRecord) {
            long amount = transaction.getAmount();
            accountService.get().withdraw((AccountRecord) accountRecord, amount);
        }
    }

    /**
     * Example with the same account: 200 edited to 260 deposits 60, and 200 edited to 150 deposits
     * -50. Equal amounts on the same account make no call. If the new side is not an
     * AccountRecord, only the withdrawal from the old account happens.
     */
    public void updateIncome(Transaction oldTransaction, Transaction newTransaction) {
        Record accountRecord = oldTransaction.getAccount();
        Record accountRecord1 = newTransaction.getAccount();
        boolean accountExists = accountRecord instanceof AccountRecord;
        if (accountExists || accountRecord1 instanceof AccountRecord) {
            long amount = oldTransaction.getAmount();
            long amount1 = newTransaction.getAmount();
            if (accountRecord.getId() != accountRecord1.getId()) {
                if (accountExists) {
                    accountService.get().withdraw((AccountRecord) accountRecord, amount);
                }

                if (!(accountRecord1 instanceof AccountRecord)) {
                    return;
                }
            } else {
                if (amount == amount1) {
                    return;
                }

                // Same account: only the difference is deposited
                amount1 = amount1 - amount;
            }


            accountService.get().deposit((AccountRecord) accountRecord1, amount1);
        }
    }

    /**
     * Throws IncomeEvent if the transaction service reports any transaction for the account.
     * hasIncome runs the same query without throwing.
     */
    public void ensureDeletable(AccountRecord accountRecord) throws IncomeEvent {
        if (transactionService.get().hasTransactions(accountRecord)) {
            throw new IncomeEvent();
        }
    }

    public boolean hasIncome(AccountRecord account) {
        return transactionService.get().hasTransactions(account);
    }

    /**
     * Carries no data; callers catch it to block deleting an account that has income.
     */
    public static class IncomeEvent extends Exception {

    }
}
