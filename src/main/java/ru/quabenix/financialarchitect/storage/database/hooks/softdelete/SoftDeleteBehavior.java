/*
 * Lifecycle hook for soft deletion. markDeleted stamps a deletion time on rows instead of removing
 * them, and onPreQuery restricts every query to rows whose deletion column is null, so marked rows
 * drop out of normal reads. The column name is read from a SoftDelete annotation in the
 * constructor.
 */
package ru.quabenix.financialarchitect.storage.database.hooks.softdelete;

import android.content.ContentValues;

import java.io.IOException;

import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.db.hooks.LifecycleCallbacks;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;

public class SoftDeleteBehavior extends LifecycleCallbacks {
    private String deleteTimeColumn;
    public SoftDeleteBehavior(SoftDelete annotation) {
        deleteTimeColumn = annotation.deleteTimeField();
    }

    @Override
    public void onPreQuery(QueryBuilder2 query) {
        // An empty column name disables the filter. The superclass hook still runs after the null
        // condition is added.
        if (!deleteTimeColumn.isEmpty())
            query.whereNull(deleteTimeColumn);
        super.onPreQuery(query);
    }

    /**
     * Updates every row the given query selects, so the caller must narrow the query to the
     * intended rows first. Returns the int result of update2.
     */
    public int markDeleted(QueryBuilder2 query) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        ContentValues values = new ContentValues();
        if (!deleteTimeColumn.isEmpty())
            values.put(deleteTimeColumn, System.currentTimeMillis());
        return query.update2(values);
    }
}
