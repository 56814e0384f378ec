/*
 * Persists a category row in the categories table and keeps its dependent rows consistent as it is
 * saved and deleted. The hasSubcategories and isInUse checks query Category, Operation, Credit and
 * Account rows by this id. delete runs those checks in a fixed order, then marks the category's
 * budget rows and removes the record in one transaction. After a save, notifyAfterSave inserts one
 * budgets row per currency for a new category; when parent_id changes on an existing one, it
 * passes the category's live budget ids to ItemRequests for each parent id it finds. Equality and
 * hashing use the id alone.
 */
package ru.quabenix.financialarchitect.category;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.HashMap;

import ru.quabenix.financialarchitect.data.AuditValues;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.model.data.Credit;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.operation.Operation;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.provider.loaders.ItemRequests;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.database.QueryBuilder3;
import ru.quabenix.financialarchitect.db.annotation.Column;
import ru.quabenix.financialarchitect.db.annotation.Table;
import ru.quabenix.financialarchitect.storage.database.hooks.audit.Audit;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDelete;
import ru.quabenix.financialarchitect.storage.database.hooks.position.PositionField;
import ru.quabenix.financialarchitect.db.hooks.timestamp.Timestamps;

@Table(name = "categories")
@Timestamps
@PositionField
@SoftDelete
@Audit
public class Category extends BaseRecord<Category> {

    /**
     * Row key, 0 by default; equals and hashCode compare nothing else, so two categories that both
     * still hold 0 compare equal.
     */
    @Column(name = "_id")
    private long id;

    @Column
    private String title = "";

    /**
     * A CategoryType code: isFinal reads 1 as a final category and isGroup reads 0 as a group, so
     * a new category starts as final.
     */
    @Column
    private byte type = 1;

    /**
     * isInUseByTransactions and isInUseByCreditCards act only when this is 1, and notifyAfterSave
     * skips parent handling when it is 0. hasSubcategories counts only children that share this
     * value.
     */
    @Column(name = "operation_type")
    private byte operationType;

    /**
     * Null when no parent is set. notifyAfterSave passes this field, and separately the parent_id
     * found in the pending values, to detachBudgets.
     */
    @Column(name = "parent_id")
    private Long parentId;

    /**
     * Delegates with a null Context, and every query method below passes context on to the query
     * builders.
     */
    public Category() {
        this(null);
    }

    public Category(Context context) {
        super(context);
    }

    public static class RecordInUseException extends Exception {}

    public static class SubcategoryExistsException extends Exception {}

    public static class CategoryInUseException extends Exception {}

    public static class CreditCardInUseException extends Exception {}

    public byte getOperationType() {
        return operationType;
    }

    public Long getParentId() {
        return parentId;
    }

    public byte getType() {
        return type;
    }

    /**
     * True when any category with the same operation_type has parent_id equal to this id; children
     * of another operation type are not counted.
     */
    public boolean hasSubcategories() {
        return QueryBuilder2.forClass(context, Category.class)
                .whereEquals("operation_type", operationType)
                .whereEquals("parent_id", id)
                .exists();
    }

    /**
     * Always false for an unsaved record or when operationType is not 1; otherwise true when any
     * Credit row carries this category_id.
     */
    public boolean isInUseByTransactions() {
        if (operationType != 1 || isNewRecord()) {
            return false;
        }

        return QueryBuilder2.forClass(context, Credit.class)
                .whereEquals("category_id", id)
                .exists();
    }

    /**
     * Same guards as isInUseByTransactions, then it matches Account rows whose
     * credit_card_category_id or credit_card_commission_category_id equals this id, with id bound
     * to both placeholders.
     */
    public boolean isInUseByCreditCards() {
        if (operationType != 1 || isNewRecord()) {
            return false;
        }

        QueryBuilder3 query = QueryBuilder2.forClass(context, Account.class);
        query.addWhere("credit_card_category_id = ? OR credit_card_commission_category_id = ?", id, id);

        return ((QueryBuilder2) query).exists();
    }

    /**
     * Checks Operation rows with this category_id, with no operationType or unsaved-record guard,
     * so it queries even for id 0.
     */
    public boolean isInUseByBudgets() {
        return QueryBuilder2.forClass(context, Operation.class)
                .whereEquals("category_id", id)
                .exists();
    }

    public boolean isFinal() {
        return type == 1;
    }

    public boolean isGroup() {
        return type == 0;
    }

    /**
     * Reassigns every Operation row whose category_id is this id to category's id in a single
     * update. Credit rows, Account references and budgets rows keep this id.
     */
    public void moveRecordsTo(Category category) throws
            IOException,
            CreditCardInUseException,
            RecordInUseException,
            CategoryInUseException,
            SubcategoryExistsException,
            Currency.InUseException,
            IncomeEvents.IncomeEvent,
            ExpenseEvents.ExpenseEvent,
            ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        ContentValues values = new ContentValues();
        values.put("category_id", category.getId());

        QueryBuilder2.forClass(context, Operation.class)
                .whereEquals("category_id", id)
                .update2(values);
    }

    /**
     * Saves first, then acts only if type changed. Becoming a group (0) while Operation rows
     * reference it throws CategoryInUseException, and becoming final (1) while same-type children
     * exist throws SubcategoryExistsException. Both checks run in the same runInTransaction
     * callback as the save, after it.
     */
    public void validateBeforeUpdate() throws
            IOException,
            CreditCardInUseException,
            RecordInUseException,
            CategoryInUseException,
            SubcategoryExistsException,
            Currency.InUseException,
            IncomeEvents.IncomeEvent,
            ExpenseEvents.ExpenseEvent,
            ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        QueryBuilder.runInTransaction(context, () -> {
            super.save();

            if (isChanged("type")) {
                if (type == 0 && isInUseByBudgets()) {
                    throw new CategoryInUseException();
                }

                if (type == 1 && hasSubcategories()) {
                    throw new SubcategoryExistsException();
                }
            }
        });
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOperationType(byte operationType) {
        this.operationType = operationType;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    protected void notifyAfterSave() throws
            IOException,
            CreditCardInUseException,
            RecordInUseException,
            CategoryInUseException,
            SubcategoryExistsException,
            Currency.InUseException,
            IncomeEvents.IncomeEvent,
            ExpenseEvents.ExpenseEvent,
            ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        super.notifyAfterSave();

        // The branch depends on isNewRecord: an existing record may need its budgets passed on to
        // a parent, while a new one gets fresh budget rows.
        if (!isNewRecord()) {
            ContentValues values = getPendingValues();

            // Runs only when parent_id changed and operationType is non-zero. detachBudgets is
            // called once for the parentId field and once for the pending parent_id, and each call
            // is skipped when its id is null.
            if (isChanged("parent_id") && operationType != 0) {
                if (parentId != null) {
                    detachBudgets(parentId);
                }

                // The containsKey check means a missing key yields null, and getAsLong on a stored
                // null value also yields null, so both skip the second detachBudgets call.
                Long newParentId = values.containsKey("parent_id") ? values.getAsLong("parent_id") : null;

                if (newParentId != null) {
                    detachBudgets(newParentId);
                }
            }
        } else {
            // A new category gets a budget row for every currency
            AuditValues auditValues = new AuditValues(context);

            QueryBuilder query = QueryBuilder.forTable(context, "budgets");

            // With zero currencies nothing is inserted. Each insert reuses the same budgets query,
            // with values from newRecordValues(currency id, this id).
            for (Currency currency : new CurrencyRepository(context).findAll()) {
                ContentValues values = auditValues.newRecordValues(currency.getId(), id);
                query.insert(values);
            }
        }
    }

    /**
     * All four checks run before any write and in this order, so a category that is both
     * referenced by Operation rows and has children reports CategoryInUseException. deleteBudgets
     * and super.delete share one transaction callback, and the budgets go first.
     */
    @Override
    public void delete() throws
            IOException,
            CreditCardInUseException,
            RecordInUseException,
            CategoryInUseException,
            SubcategoryExistsException,
            Currency.InUseException,
            IncomeEvents.IncomeEvent,
            ExpenseEvents.ExpenseEvent,
            ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        if (isInUseByBudgets()) {
            throw new CategoryInUseException();
        }

        if (hasSubcategories()) {
            throw new SubcategoryExistsException();
        }

        if (isInUseByTransactions()) {
            throw new RecordInUseException();
        }

        if (isInUseByCreditCards()) {
            throw new CreditCardInUseException();
        }

        QueryBuilder.runInTransaction(context, () -> {
            deleteBudgets();
            super.delete();
        });
    }

    /**
     * Requires the exact Category class and then compares only id, so an instance of a subclass
     * never equals a Category.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || Category.class != obj.getClass())
            return false;

        Category o = (Category) obj;

        return id == o.id;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Folds the 64-bit id into an int by xoring its high and low halves. For example, id 5 gives
     * 5, and id (1L << 32) | 1 gives 1 ^ 1 = 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Collects the _id of this category's budgets rows whose delete_time is null. It passes them
     * to ItemRequests.updateValues as map keys with null values, together with the given parent
     * id. The parameter shadows the parentId field.
     */
    private void detachBudgets(long parentId) {
        QueryBuilder query = QueryBuilder.forTable(context, "budgets");
        query.replaceColumns("_id");
        query.whereEquals("category_id", id);
        query.whereNull("delete_time");

        Cursor cursor = query.rawQuery2();

        HashMap<Long, Long> budgetIds = new HashMap<>();

        if (cursor != null) {
            // Rewinds to before the first row so that moveToNext visits every row; the finally
            // block closes the cursor even if reading throws.
            cursor.moveToPosition(-1);

            try {
                while (cursor.moveToNext()) {
                    budgetIds.put(cursor.getLong(0), null);
                }
            } finally {
                cursor.close();
            }
        }

        // No call is made when the category has no live budget rows.
        if (!budgetIds.isEmpty()) {
            ItemRequests.updateValues(context, parentId, budgetIds);
        }
    }

    /**
     * Updates this category's budgets rows that still have a null delete_time with
     * AuditValues.deleteValues(); rows that already carry a delete_time are left untouched.
     */
    private void deleteBudgets() throws
            IOException,
            CreditCardInUseException,
            RecordInUseException,
            CategoryInUseException,
            SubcategoryExistsException,
            Currency.InUseException,
            IncomeEvents.IncomeEvent,
            ExpenseEvents.ExpenseEvent,
            ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        QueryBuilder query = QueryBuilder.forTable(context, "budgets");
        query.whereEquals("category_id", id);
        query.whereNull("delete_time");

        ContentValues values = new AuditValues(context).deleteValues();
        query.update2(values);
    }
}
