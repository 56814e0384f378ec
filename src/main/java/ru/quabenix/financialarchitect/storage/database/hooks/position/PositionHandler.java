/*
 * Lifecycle hook that keeps rows in a user-defined order through a position column. Inserts append
 * after the current maximum position, every query is sorted by that column, and the static
 * updatePositions rewrites positions to match the order of a given list. The column name comes
 * from a PositionField annotation. updatePositions finds it by scanning the record mapper's
 * listeners for a PositionHandler, so the handler must be registered on that mapper or reordering
 * does nothing.
 */
package ru.quabenix.financialarchitect.storage.database.hooks.position;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;
import java.util.List;

import ru.quabenix.financialarchitect.data.AuditValues;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.database.EntityMapper;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.database.QueryBuilder3;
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

public class PositionHandler extends LifecycleCallbacks {
    private String positionColumn;

    public PositionHandler(PositionField annotation) {
        positionColumn = annotation.position();
    }

    /**
     * Stores each item's list index as its position, along with the audit update fields, with
     * every row update run inside one QueryBuilder.runInTransaction call.
     */
    private static <T extends BaseRecord> void writePositions(Context context, List<T> items, EntityMapper<T> mapper, String positionField) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        QueryBuilder query = QueryBuilder.forTable(context, mapper.getTableName());

        // One query builder and one AuditValues are shared by all rows in the loop.
        AuditValues au = new AuditValues(context);
        QueryBuilder.runInTransaction(context, () -> {
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = new ContentValues();
                // For a list of three records the stored positions become 0, 1 and 2, whatever
                // they were before.
                values.put(positionField, i);
                au.addUpdateFields(values);
                query.updateById(items.get(i).getId(), values);
            }
        });
    }

    /**
     * Only the first item's mapper and context are used, so the list must hold records of a single
     * mapped type. An empty list, a null mapper or a mapper without a PositionHandler returns
     * without writing anything.
     */
    public static <T extends BaseRecord> void updatePositions(List<T> items) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        if (items.size() == 0)
            return;
        BaseRecord first = items.get(0);
        EntityMapper<T> mapper = first.getMapper();
        if (mapper == null)
            return;
        String positionField = "";
        // If more than one PositionHandler is registered, the column of the last one found is
        // used.
        for (LifecycleCallbacks l : mapper.getListeners()) {
            if (l instanceof PositionHandler)
                positionField = ((PositionHandler) l).positionColumn;
        }
        if (positionField.isEmpty())
            return;

        writePositions(first.getContext(), items, mapper, positionField);
    }

    @Override
    public void onPreInsert(QueryBuilder2 query, ContentValues values) {
        // Skipped when the column name is empty or the caller already supplied a position.
        if ((!positionColumn.isEmpty()) && !values.containsKey(positionColumn)) {
            // New rows go after the current maximum position
            QueryBuilder3 posQuery = QueryBuilder.forTable(query.getContext(), query.getTable());
            // Turns the new builder into a SELECT MAX(column) over the same table. For example, if
            // the largest stored position is 4, the new row gets 5.
            posQuery.replaceColumns("MAX(" + positionColumn + ")");
            long nextPos = ((QueryBuilder) posQuery).firstLong() + 1;
            values.put(positionColumn, nextPos);
        }
    }

    @Override
    public void onPreQuery(QueryBuilder2 query) {
        // Runs for each query, so results come back ordered by the position column.
        query.setOrderBy(true, positionColumn);
    }
}
