/*
 * Turns an ExpenseNotification into an Expense and persists it together with the rules learned
 * from it. find builds the Expense by looking up the account and category from the notification's
 * keys. isExecuted tells whether that Expense is complete. save writes the expense and then links
 * the notification's account and category keys to the chosen ids. store only writes the expense,
 * and isEnabled asks both repositories for a skip rule. Each repository is reached through a Lazy,
 * so it is obtained on first use, not when the mapper is built.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.model.card;

import dagger.Lazy;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Date;

import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreator;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;

public class ExpenseNotificationMapper implements OperationCreator<ExpenseNotification, Expense> {

    /**
     * Dagger Lazy handles; each get() returns the same instance after the first call.
     */
    private final Lazy<ExpenseService> expenseDaoProvider;
    private final Lazy<AccountRecognitionRepository> accountRepositoryProvider;
    private final Lazy<CategoryRuleRepository> categoryRepositoryProvider;

    public ExpenseNotificationMapper(Lazy<ExpenseService> expenseDaoProvider,
                                     Lazy<AccountRecognitionRepository> accountRepositoryProvider,
                                     Lazy<CategoryRuleRepository> categoryRepositoryProvider) {
        this.expenseDaoProvider = expenseDaoProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.categoryRepositoryProvider = categoryRepositoryProvider;
    }

    @Override
    public Class<ExpenseNotification> getOperationType() {
        return ExpenseNotification.class;
    }

    /**
     * Mirrors ExpenseNotification.isActive on the built model: a date, a non-zero amount, a
     * resolved account and a category id must all be present.
     */
    @Override
    public boolean isExecuted(Expense model) {
        return model.getDate() != null
                && model.getAmount() != 0
                && model.getAccount() != null
                && model.getCategoryId() != null;
    }

    @Override
    public Single<Expense> find(ExpenseNotification operation) {
        // The callable runs at subscription, so the repository lookups happen on whichever
        // scheduler the caller subscribes on.
        return Single.fromCallable(() -> {
            Expense expense = new Expense();
            expense.setDate(operation.getDate() == null ? null : new Date(operation.getDate()));
            // For example, 1500 in currency "USD" on an account in "EUR" becomes 0, which makes
            // isExecuted false. If either currency name is null, the 1500 is kept.
            long amount = operation.getAmount();
            // The amount can't be used when it is in another currency than the account
            if (operation.getCurrencyName() != null && operation.getAccountCurrencyName() != null
                    && !operation.getCurrencyName().equals(operation.getAccountCurrencyName())) {
                amount = 0;
            }
            expense.setAmount(amount);
            // The lookups receive the raw keys, which may be null or empty.
            expense.setAccount(accountRepositoryProvider.get().findAccountByKey(operation.getAccountName()));
            expense.setCategory(categoryRepositoryProvider.get().findCategoryForKey(operation.getCategoryName()));
            // A null comment becomes an empty description.
            expense.setDescription(operation.getComment() == null ? "" : operation.getComment());
            return expense;
        });
    }

    @Override
    public Completable save(ExpenseNotification operation, Expense model) {
        // andThen runs each rule write only after the previous step completes, so no rule is
        // stored if saving the expense fails.
        Completable completable = expenseDaoProvider.get().save(model);
        String accountName = operation.getAccountName();
        Long accountId = model.getAccountId();
        // A rule is stored only when the notification had a non-empty account key and the model
        // ended up with an account id. The category rule below follows the same check.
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
    public Completable store(Expense model) {
        return expenseDaoProvider.get().save(model);
    }

    @Override
    public Single<Boolean> isEnabled(ExpenseNotification operation) {
        return Single.fromCallable(() -> accountRepositoryProvider.get().isSkipRule(operation.getAccountName())
                || categoryRepositoryProvider.get().isSkipRule(operation.getCategoryName()));
    }
}
