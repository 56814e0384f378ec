/*
 * Turns a TransactionNotification into a Transaction and writes it through TransferService, with
 * AccountRecognitionRepository looking up accounts by name and keeping naming rules. find builds
 * the Transaction from the notification, store saves it, and save resolves accounts and then
 * records which account id each name maps to. isEnabled asks the repository whether either account
 * name is covered by a skip rule, and isExecuted checks a built Transaction for a date, a non-zero
 * amount and matching banks.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance;

import dagger.Lazy;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreator;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;

public class TransactionNotificationMapper implements OperationCreator<TransactionNotification, Transaction> {

    /**
     * Both services are Lazy, so neither is created until the first get() call.
     */
    private final Lazy<TransferService> transactionDaoProvider;
    private final Lazy<AccountRecognitionRepository> accountLookupProvider;

    public TransactionNotificationMapper(Lazy<TransferService> transactionDaoProvider, Lazy<AccountRecognitionRepository> accountLookupProvider) {
        this.transactionDaoProvider = transactionDaoProvider;
        this.accountLookupProvider = accountLookupProvider;
    }

    @Override
    public Class<TransactionNotification> getOperationType() {
        return TransactionNotification.class;
    }

    /**
     * True only with a date, a non-zero amount, both accounts present and a non-null source bank
     * equal to the destination bank; a null destination bank makes equals return false.
     */
    @Override
    public boolean isExecuted(Transaction operation) {
        if (operation.getDate() != null && operation.getAmount() != 0) {
            Record accountBean = operation.getAccount();
            Record toAccount = operation.getToAccount();
            return accountBean != null && accountBean.getBank() != null && toAccount != null && accountBean.getBank().equals(toAccount.getBank());
        }

        return false;
    }

    @Override
    public Single<Transaction> find(TransactionNotification operation) {
        // Nothing is built until the Single is subscribed, and the work runs on the subscribing
        // thread.
        return Single.fromCallable(() -> {
            Transaction transaction = new Transaction();

            transaction.setDate(operation.getDate() == null ? null : new Date(operation.getDate()));

            long amount = operation.getAmount();
            long toAmount = operation.getToAmount();
            // Amounts in differing currencies cannot be carried over as they are
            if ((operation.getCurrencyName() != null && operation.getAccountCurrencyName() != null && !operation.getCurrencyName().equals(operation.getAccountCurrencyName()))
                    || (operation.getCurrencyName() != null && operation.getToAccountCurrencyName() != null && !operation.getCurrencyName().equals(operation.getToAccountCurrencyName()))
                    || (operation.getAccountCurrencyName() != null && operation.getToAccountCurrencyName() != null && !operation.getAccountCurrencyName().equals(operation.getToAccountCurrencyName()))) {
                // Any two non-null currency names that differ zero both amounts; a null name takes
                // part in no check. For example, currency "USD" with account currency "RUB" gives
                // 0 and 0, while currency null with both account currencies "RUB" keeps the
                // amounts.
                amount = 0L;
                toAmount = 0L;
            }
            transaction.setAmount(amount);

            // Account names are passed straight to the repository; whatever it returns for an
            // unknown name ends up in the transaction.
            transaction.setAccount(accountLookupProvider.get().findAccountByKey(operation.getAccountName()));

            // A missing destination amount falls back to the source amount: amount 1000 with
            // toAmount 0 stores 1000. After a currency mismatch both are 0, so 0 is stored.
            transaction.setToAmount(toAmount != 0 ? toAmount : amount);

            transaction.setToAccount(accountLookupProvider.get().findAccountByKey(operation.getToAccountName()));

            // A null comment is stored as an empty string.
            transaction.setComment(operation.getComment() == null ? "" : operation.getComment());
            return transaction;
        });
    }

    @Override
    public Completable store(Transaction transaction) {
        return transactionDaoProvider.get().save(transaction);
    }

    @Override
    public Completable save(TransactionNotification templateTransaction, Transaction transaction) {
        // The account lookup runs first. Rule assignments are chained after it, source first and
        // then destination.
        Completable result = transactionDaoProvider.get().resolveAccounts(transaction).ignoreElement();

        String accName = templateTransaction.getAccountName();
        Long accId = transaction.getAccountId();
        // A rule is added only when the side has a non-empty name and the transaction has an id
        // for that side; otherwise the chain is left unchanged.
        if (accName != null && !accName.isEmpty() && accId != null) {
            result = result.andThen(accountLookupProvider.get().assignAccountRule(accName, accId));
        }

        accName = templateTransaction.getToAccountName();
        accId = transaction.getToAccountId();
        if (accName != null && !accName.isEmpty() && accId != null) {
            result = result.andThen(accountLookupProvider.get().assignAccountRule(accName, accId));
        }

        return result;
    }

    @Override
    public Single<Boolean> isEnabled(TransactionNotification operation) {
        // True if either account name is a skip rule; when the source name is, the destination
        // lookup is skipped by the short-circuit.
        return Single.fromCallable(() -> accountLookupProvider.get().isSkipRule(operation.getAccountName()) || accountLookupProvider.get().isSkipRule(operation.getToAccountName()));
    }
}
