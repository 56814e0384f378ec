/*
 * Repository for Currency objects, built on EntityRepository in the same shape as CategoryDao.
 * Currencies are BaseRecord subtypes, so conversions are casts and keys are currency ids. Writes
 * go from save to persist, which binds this repository's Context to a currency that lacks one and
 * then calls the currency's own save, letting the declared exceptions propagate. findAllById
 * exposes the superclass's id-keyed map.
 */
package ru.quabenix.financialarchitect.item;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.newcore.db.EntityRepository;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public class ItemDao extends EntityRepository {
  /**
   * Context received at construction; it is also handed to the superclass, together with
   * Currency.class as the managed type.
   */
  private final Context context3;

  public ItemDao(Context context) {
    super(context, Currency.class);
    this.context3 = context;
  }

  @Override
  public void save(Object entity) throws Category.CreditCardInUseException, IOException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, ChannelMessages.ChannelException, Currency.InUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, AccrualUpdater.AccrualBlockedException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent
  {
    // A non-Currency argument fails with ClassCastException here, before the currency is touched.
    persist((Currency) entity);
  }
  @SuppressWarnings("unchecked") public void persist(Currency currency) throws Category.CreditCardInUseException, IOException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, ChannelMessages.ChannelException, Currency.InUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, AccrualUpdater.AccrualBlockedException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent {
    // Binding comes first so the currency has a Context when its own save runs; a context it
    // already has is kept.
    attachContext(currency);
    currency.save();
  } @SuppressWarnings("unchecked") protected void onUpdate(Currency entity, Currency original, Void aVoid) {
  } @Override @SuppressWarnings("unchecked") protected long getKey(Object entity) {
    return keyOf((Currency) entity);
  } @SuppressWarnings("unchecked") protected Currency onInsert(Currency entity) {
    return entity;
  }
  @Override
  protected Object toEntity(BaseRecord record) {
    // Returns the record itself as the entity, with no copy made.
    Currency entity = (Currency) record;
    onInsert(entity);
    return entity;
  }
  @Override
  protected List toEntities(List records) {
    // Returned as is; toEntity and onInsert are not applied to the elements.
    return records;
  }
  protected long keyOf(Currency entity) {
    return entity.getId();
  }
  @Override @SuppressWarnings("unchecked") protected BaseRecord toRecord(Object entity) {
    // Returns the same object as a BaseRecord, with this repository's Context attached if it was
    // missing.
    return attachContext((Currency) entity);
  }
  @Override @SuppressWarnings("unchecked") public Map<Long, Currency> findAllById() {
    // Delegates to the superclass with a null argument, leaving it to findMapById to decide what
    // null selects.
    return findMapById(null);
  }
  @Override @SuppressWarnings({ "unchecked", "rawtypes" }) protected void fillFromEntity(Object source, BaseRecord target, Object metadata) {
    // The metadata must be null to survive the cast to Void.
    onUpdate((Currency) source, (Currency) target, (Void) metadata);
  }
  @Override
  protected Currency newEntity() {
    // New currencies start out bound to this repository's Context.
    return new Currency(context3);
  }
  @SuppressWarnings("unchecked") protected Currency attachContext(Currency entity) {
    // Fills in only a missing context and returns the same instance.
    if (entity.getContext() == null) {
      entity.attachContext(context3);
    }
    return entity;
  }
}
