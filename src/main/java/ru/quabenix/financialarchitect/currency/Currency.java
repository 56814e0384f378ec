/*
 * Stores a currency as a soft-deleted, audited, positioned record in the currencies table, holding
 * an id and a title. When a new currency is saved, notifyAfterSave creates its budget rows: one
 * for each category of operation type 1, plus one with no category. delete() refuses with
 * InUseException while any account still uses the currency. Otherwise it marks the linked budgets
 * as deleted and then deletes the record itself. Two instances are equal when their ids match.
 */
package ru.quabenix.financialarchitect.currency;

import android.content.Context;

import java.io.IOException;

import ru.quabenix.financialarchitect.data.AuditValues;
import ru.quabenix.financialarchitect.data.account.AccountRepository;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category.CategoryRepository;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.db.annotation.Column;
import ru.quabenix.financialarchitect.db.annotation.Table;
import ru.quabenix.financialarchitect.storage.database.hooks.audit.Audit;
import ru.quabenix.financialarchitect.storage.database.hooks.position.PositionField;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDelete;
import ru.quabenix.financialarchitect.db.hooks.timestamp.Timestamps;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

@Table(name = "currencies")
@Timestamps
@PositionField
@SoftDelete
@Audit
public class Currency extends BaseRecord<Currency> {

    /**
     * Thrown by delete() when isInUse() finds an account still tied to this currency. It carries
     * no message or cause.
     */
    public static class InUseException extends Exception {}

    /**
     * Primary key mapped to the _id column. equals() and hashCode() compare only this value.
     */
    @Column(name = "_id")
    private long id;

    @Column
    private String title = "";

    /**
     * Passes a null context to the other constructor, so an instance made this way has context
     * left null.
     */
    public Currency() {
        this(null);
    }

    public Currency(Context context) {
        super(context);
    }

    /**
     * Помечает удалёнными бюджеты, привязанные к этой валюте.
     * Вызывается из delete() перед удалением самой записи валюты.
     */
    private void deleteLinkedBudgets()
            throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
            Category.CategoryInUseException, Category.SubcategoryExistsException, InUseException,
            ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {
        // Only this currency's rows with no delete_time yet are updated, so budgets deleted
        // earlier keep the values they already have.
        QueryBuilder query = QueryBuilder.forTable(context, "budgets");
        query.whereEquals("currency_id", id);
        query.whereNull("delete_time");

        AuditValues auditValues = new AuditValues(context);
        query.update2(auditValues.deleteValues());
    }

    /**
     * True when AccountRepository reports at least one account for this id. delete() checks this
     * before changing any table.
     */
    public boolean isInUse() {
        AccountRepository accountRepository = new AccountRepository(context);
        return accountRepository.hasAccountForCurrency(id);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void notifyAfterSave() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
            Category.CategoryInUseException, Category.SubcategoryExistsException, InUseException,
            ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {
        // The base hook runs first. Budget rows are created only when isNewRecord() is still true
        // at this point, so later saves of an existing currency insert nothing.
        super.notifyAfterSave();
        if (!isNewRecord()) {
            return;
        }

        // Создаём запись в budgets для каждой категории типа 1 и одну запись без категории (category_id = NULL)
        AuditValues auditValues = new AuditValues(context);
        QueryBuilder query = QueryBuilder.forTable(context, "budgets");

        CategoryRepository categoryRepository = new CategoryRepository(context);
        categoryRepository.withOperationType((byte) 1);
        // Each category of operation type 1 gets its own budget row for this currency. With no
        // such categories, only the null-category row below is written. For example, three type-1
        // categories give four inserts in total.
        for (Category category : categoryRepository.loadAll()) {
            query.insert(auditValues.newRecordValues(id, category.getId()));
        }
        // Запись без категории (category_id = NULL)
        query.insert(auditValues.newRecordValues(id, null));
    }

    @Override
    public void delete() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
            Category.CategoryInUseException, Category.SubcategoryExistsException, InUseException,
            ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {
        // The usage check runs outside the transaction and throws before any budget row is
        // changed.
        if (isInUse()) {
            throw new InUseException();
        }

        // Budgets are marked first and the record is deleted second, both inside one
        // runInTransaction block.
        QueryBuilder.runInTransaction(context, () -> {
            deleteLinkedBudgets();
            super.delete();
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Currency currency = (Currency) o;

        if (id != currency.id) return false;

        return true;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, which matches equals() since that looks only
        // at id. For example, id 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }
}
