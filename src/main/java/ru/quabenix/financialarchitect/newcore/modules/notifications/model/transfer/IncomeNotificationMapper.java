/*
 * Maps an IncomeNotification to a Transaction and handles persisting it and the rules it teaches.
 * find fills a new Transaction, resolving the account and category from the notification keys.
 * isExecuted reports whether it is complete. save calls resolveReferences on the model and then
 * records account and category rules from the notification keys. store saves the transaction
 * itself, and isEnabled checks both repositories for skip rules. All three dependencies sit behind
 * Lazy, so each is first obtained when a method needs it.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer;

import dagger.Lazy;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;

import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreator;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;

public class IncomeNotificationMapper implements OperationCreator<IncomeNotification, Transaction> {

    /**
     * The transaction service is used by save, through resolveReferences, and by store, through
     * save.
     */
    private final Lazy<TransactionService> incomeDaoProvider;
    private final Lazy<AccountRecognitionRepository> accountRepositoryProvider;
    private final Lazy<CategoryRuleRepository> categoryRepositoryProvider;

    public IncomeNotificationMapper(Lazy<TransactionService> incomeDaoProvider,
                                    Lazy<AccountRecognitionRepository> accountRepositoryProvider,
                                    Lazy<CategoryRuleRepository> categoryRepositoryProvider) {
        this.incomeDaoProvider = incomeDaoProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.categoryRepositoryProvider = categoryRepositoryProvider;
    }

    @Override
    public Class<IncomeNotification> getOperationType() {
        return IncomeNotification.class;
    }

    /**
     * True only when date, a non-zero amount, an account and a category id are all set. For
     * example, the amount zeroed by a currency mismatch in find yields false.
     */
    @Override
    public boolean isExecuted(Transaction model) {
        return model.getDate() != null
                && model.getAmount() != 0
                && model.getAccount() != null
                && model.getCategoryId() != null;
    }

    @Override
    public Single<Transaction> find(IncomeNotification operation) {
        // Deferred until subscription, so the account and category lookups run on the subscriber's
        // scheduler.
        return Single.fromCallable(() -> {
            Transaction transaction = new Transaction();
            transaction.setDate(operation.getDate() == null ? null : new Date(operation.getDate()));
            // For example, 200 in "USD" against an account in "USD" stays 200. Against "EUR" it
            // becomes 0. With a null currency on either side it stays 200.
            long amount = operation.getAmount();
            // The amount can't be used when it is in another currency than the account
            if (operation.getCurrencyName() != null && operation.getAccountCurrencyName() != null
                    && !operation.getCurrencyName().equals(operation.getAccountCurrencyName())) {
                amount = 0;
            }
            transaction.setAmount(amount);
            transaction.setAccount(accountRepositoryProvider.get().findAccountByKey(operation.getAccountName()));
            transaction.setCategory(categoryRepositoryProvider.get().findCategoryForKey(operation.getCategoryName()));
            // A missing comment is stored as an empty description rather than null.
            transaction.setDescription(operation.getComment() == null ? "" : operation.getComment());
            return transaction;
        });
    }

    @Override
    public Completable save(IncomeNotification operation, Transaction model) {
        // ignoreElement drops the value emitted by resolveReferences and keeps only completion or
        // error. The following andThen steps run only after it completes.
        Completable completable = incomeDaoProvider.get().resolveReferences(model).ignoreElement();
        String accountName = operation.getAccountName();
        Long accountId = model.getAccountId();
        // The account rule is written only for a non-empty key and a resolved account id. The same
        // check guards the category rule below.
        if (accountName != null && !accountName.isEmpty() && accountId != null) {
            completable = completable.andThen(accountRepositoryProvider.get().assignAccountRule(accountName, accountId));
        }
        String categoryName = operation.getCategoryName();
        Long categoryId = model.getCategoryId();
        if (categoryName != null && !categoryName.isEmpty() && categoryId != null) {
            completable = completable.andThen(categoryRepositoryProvider.get().saveRule(categoryName, categoryId));
        }
        return completable;
    }

    @Override
    public Completable store(Transaction model) {
        return incomeDaoProvider.get().save(model);
    }

    @Override
    public Single<Boolean> isEnabled(IncomeNotification operation) {
        return Single.fromCallable(() -> accountRepositoryProvider.get().isSkipRule(operation.getAccountName())
                || categoryRepositoryProvider.get().isSkipRule(operation.getCategoryName()));
    }
}
