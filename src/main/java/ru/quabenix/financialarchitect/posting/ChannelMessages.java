/*
 * Keeps account balances in step with transfers. Each transfer has a source and a destination
 * Record, and only ends that are AccountRecord instances reach the account service. Applying and
 * reversing a transfer mirror each other. An edit goes through one helper, called once for the
 * source and once for the destination, and the destination call flips the signs of the amounts.
 * Both services are Dagger Lazy handles, so each is resolved only when a posting or check first
 * needs it.
 */
package ru.quabenix.financialarchitect.posting;

import dagger.Lazy;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;

/**
 * Posts a transfer to both ends. The source account is withdrawn getAmount() and the destination
 * is deposited getToAmount().
 */
public class ChannelMessages {

    /**
     * All balance changes in this class go through this service.
     */
    private final Lazy<BasicAccountService> accountService;
    private final Lazy<TransferService> transferService;

    public ChannelMessages(Lazy<BasicAccountService> accountService,
                           Lazy<TransferService> transferService) {
        this.accountService = accountService;
        this.transferService = transferService;
    }

    /**
     * Posts one end of an edited transfer as a delta. If the account changed, the old amount is
     * deposited back to the old account and the full new amount is withdrawn from the new one. If
     * the account stayed the same, only the difference is withdrawn, or nothing if the amounts
     * match. Example: the same account edited from 100 to 130 withdraws 30; edited from 100 to 80
     * it withdraws -20.
     */
    private void applyChange(Record oldRecordAccount, long oldAmount, Record newRecordAccount,
                             long newAmount) {
        boolean arecExists = oldRecordAccount instanceof AccountRecord;
        if (arecExists || newRecordAccount instanceof AccountRecord) {
            if (oldRecordAccount.getId() != newRecordAccount.getId()) {
                if (arecExists) {
                    accountService.get().deposit((AccountRecord) oldRecordAccount, oldAmount);
                }

                if (!(newRecordAccount instanceof AccountRecord)) {
                    return;
                }
            } else {
                if (oldAmount == newAmount) {
                    return;
                }

                // Same account: only the difference is withdrawn
                newAmount = newAmount - oldAmount;
            }
            accountService.get().withdraw((AccountRecord) newRecordAccount, newAmount);
        }
    }

    public void applyTransfer(Transaction transaction) {
        Record accountRecord = transaction.getAccount();
        if (accountRecord instanceof AccountRecord) {
            long amount = transaction.getAmount();
            accountService.get().withdraw((AccountRecord) accountRecord, amount);
        }

        Record toAccountRecord = transaction.getToAccount();
        if (toAccountRecord instanceof AccountRecord) {
            long amount = transaction.getToAmount();
            accountService.get().deposit((AccountRecord) toAccountRecord, amount);
        }
    }

    /**
     * Makes the opposite call to applyTransfer on each end, with the same amount getters.
     */
    public void reverseTransfer(Transaction transaction) {
        Record accountRecord = transaction.getAccount();
        if (accountRecord instanceof AccountRecord) {
            long amount = transaction.getAmount();
            accountService.get().deposit((AccountRecord) accountRecord, amount);
        }

        Record toAccountRecord = transaction.getToAccount();
        if (toAccountRecord instanceof AccountRecord) {
            long amount = transaction.getToAmount();
            accountService.get().withdraw((AccountRecord) toAccountRecord, amount);
        }
    }

    /**
     * The source is posted first, then the destination. If the destination account stays the same
     * and toAmount goes from 100 to 150, the call is applyChange(-100, -150), so withdraw receives
     * -150 - (-100) = -50. If the destination account changes, -100 is deposited to the old
     * account and -150 is withdrawn from the new one.
     */
    public void updateTransfer(Transaction oldTransaction, Transaction newTransaction) {
        applyChange(oldTransaction.getAccount(), oldTransaction.getAmount(),
                newTransaction.getAccount(), newTransaction.getAmount());
        // Destination amounts are negated so that the destination account is credited
        applyChange(oldTransaction.getToAccount(), -oldTransaction.getToAmount(),
                newTransaction.getToAccount(), -newTransaction.getToAmount());
    }

    /**
     * Throws when the transfer service reports any transaction for the account. hasTransfers runs
     * the same query and returns it as a flag instead.
     */
    public void ensureDeletable(AccountRecord accountRecord) throws ChannelException {
        if (transferService.get().hasTransactions(accountRecord)) {
            throw new ChannelException();
        }
    }


    public boolean hasTransfers(AccountRecord account){
        return transferService.get().hasTransactions(account);
    }

    /**
     * Has no fields or message; its type alone tells the caller that the account has transfers.
     */
    public static class ChannelException extends Exception {

    }
}
