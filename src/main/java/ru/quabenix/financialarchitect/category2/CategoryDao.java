/*
 * Adapts the generic EntityRepository to Category objects, which are themselves BaseRecord
 * subtypes, so converting between records and entities is a cast, not a copy. Writes go from save
 * to persist, which first binds this repository's Context to a category that has none and then
 * runs the category's own pre-update validation. Any of the declared exceptions propagates to the
 * caller. Keys come from the category id.
 */
package ru.quabenix.financialarchitect.category2;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.newcore.db.EntityRepository;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public class CategoryDao extends EntityRepository {
  /**
   * Context received at construction and also passed to the superclass; kept here so that new or
   * detached categories can be bound to it.
   */
  private final Context context2;

  public CategoryDao(Context context) {
    super(context, Category.class);
    this.context2 = context;
  }

  /**
   * Generic entry point used by the repository; a non-Category argument fails with
   * ClassCastException before any work is done.
   */
  @Override
  public void save(Object entity) throws Category.CreditCardInUseException, IOException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, ChannelMessages.ChannelException, Currency.InUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, AccrualUpdater.AccrualBlockedException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent
  {
    persist((Category) entity);
  }
  @SuppressWarnings("unchecked") public void persist(Category category) throws Category.CreditCardInUseException, IOException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, ChannelMessages.ChannelException, Currency.InUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, AccrualUpdater.AccrualBlockedException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent {
    // Runs first so the category carries a Context when validateBeforeUpdate runs; a context the
    // category already has is left in place.
    attachContext(category);
    category.validateBeforeUpdate();
  } @SuppressWarnings("unchecked") protected void onUpdate(Category entity, Category original, Void aVoid) {
  } @Override @SuppressWarnings("unchecked") protected long getKey(Object entity) {
    return keyOf((Category) entity);
  } @SuppressWarnings("unchecked") protected Category onInsert(Category entity) {
    return entity;
  }
  @Override
  protected Object toEntity(BaseRecord record) {
    // The record object itself becomes the entity with no copy made, so later changes to the
    // result also change the record.
    Category entity = (Category) record;
    onInsert(entity);
    return entity;
  }
  @Override
  protected List toEntities(List records) {
    // The list is returned as is, without calling toEntity on its elements, so onInsert is not
    // applied on this path.
    return records;
  }
  protected long keyOf(Category entity) {
    return entity.getId();
  }
  @Override @SuppressWarnings("unchecked") protected BaseRecord toRecord(Object entity) {
    // Returns the same object as a BaseRecord, after giving it this repository's Context if it
    // lacked one.
    return attachContext((Category) entity);
  }
  @Override @SuppressWarnings({ "unchecked", "rawtypes" }) protected void fillFromEntity(Object source, BaseRecord target, Object metadata) {
    // The metadata is cast to Void, so only null gets through without a ClassCastException; source
    // and target are handed to the typed onUpdate hook.
    onUpdate((Category) source, (Category) target, (Void) metadata);
  }
  @Override
  protected Category newEntity() {
    // New categories start out already bound to the repository's Context.
    return new Category(context2);
  }
  @SuppressWarnings("unchecked") protected Category attachContext(Category entity) {
    // Only a missing context is filled in, so an existing one is kept, and the same instance is
    // returned to allow chaining.
    if (entity.getContext() == null) {
      entity.attachContext(context2);
    }
    return entity;
  }
}
