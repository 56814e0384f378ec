/*
 * Expense-specific service built on BaseService. Saving, deleting and fetching come from the base
 * class and run in a transaction on the IO scheduler. This class adds checks for whether an
 * account or category is still referenced, plus asynchronous reference resolution. The same
 * ExpenseDao is handed to the base class as its repository and kept here for the expense-only
 * queries.
 */
package ru.quabenix.financialarchitect.service.expense;

import io.reactivex.schedulers.Schedulers;

import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;
import ru.quabenix.financialarchitect.sources.PaymentDataSource;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.service2.BaseService;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public class ExpenseService extends BaseService<Expense>
        implements ThrowingCompletableAction {

    private final ExpenseDao dao2;

    public ExpenseService(
            TransactionRunner database,
            Logger logger,
            ExpenseDao dao,
            PaymentDataSource changeTracker)
    {

        super(database, logger, dao, changeTracker);


        this.dao2 = dao;
        // BaseService builds every log message from these two fields, so they must be set here
        // before any other call.
        logTag = "ExpenseService-log";
        entityName = "expense";
    }

    @Override
    public void execute(Object expense) {
        ActionCompletables.noOp(this, expense);
    }

    @Override
    public io.reactivex.Completable toCompletable(Object expense) {
        return ActionCompletables.toCompletable(this, expense);
    }

    /**
     * Casts to Expense, so an argument of any other type throws ClassCastException.
     */
    @Override
    public io.reactivex.Completable delete(Object expense) {
        return super.delete((Expense) expense);
    }

    public boolean hasExpensesForAccount(Record account) {
        return dao2.hasAccount(account);
    }

    public boolean hasExpensesForCategory(Category category) {
        return dao2.hasCategory(category);
    }

    /**
     * Resolves on the IO scheduler and emits the same instance it received, with account and
     * category filled in wherever their ids were known.
     */
    public io.reactivex.Single<Expense> resolveReferencesAsync(Expense list) {
        return io.reactivex.Single.fromCallable(() -> {
            dao2.resolveReferences(list);
            return list;
        }).subscribeOn(Schedulers.io());
    }
}
