/*
 * Maps stored Operation rows of type 0 to Transaction objects and back, on top of the generic
 * EntityRepository. Before rows become entities, createContext gathers accounts and categories
 * into a Lookups holder, and fillFromEntity takes each row's references from those maps.
 * resolveReferences instead fills in the missing objects of a single Transaction from its stored
 * ids.
 */
package ru.quabenix.financialarchitect.transaction.data;

import android.content.Context;

import java.util.Map;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.operation.Operation;
import ru.quabenix.financialarchitect.newcore.db.EntityRepository;

public class TransactionRepository extends EntityRepository<Transaction, Operation, TransactionRepository.Lookups> {

  private final EntryMap accountRepository;
  private final CategoryDao categoryRepository;

  public TransactionRepository(Context context, EntryMap accountRepository, CategoryDao categoryRepository) {
    super(context, Operation.class);
    this.accountRepository = accountRepository;
    this.categoryRepository = categoryRepository;
  }

  // Only operations stored with type 0
  @Override
  protected QueryBuilder2<?, Operation> query() {
    return super.query().whereEquals("type", (byte) 0);
  }

  public boolean hasTransactions(Record account) {
    // Uses the unfiltered base query, so an operation of any type on this account counts, not just
    // type 0.
    return super.query()
        .whereEquals("accountId", account.getId())
        .exists();
  }

  public void resolveReferences(Transaction transaction) {
    Long accountId = transaction.getAccountId();
    // Fetches only when the object is missing but an id is present. If the returned map has no
    // entry, setAccount(null) also clears the id.
    if (transaction.getAccount() == null && accountId != null) {
      Map<Long, Record> map = accountRepository.getEntries(accountId);
      transaction.setAccount(map.get(accountId));
    }

    Long categoryId = transaction.getCategoryId();
    if (transaction.getCategory() == null && categoryId != null) {
      Map<Long, Category> map = categoryRepository.findMapById(categoryId);
      transaction.setCategory(map.get(categoryId));
    }
  }

  @Override
  protected void fillFromEntity(Transaction entity, Operation row, Lookups lookups) {
    entity.setId(row.getId());
    entity.setDate(row.getDate());
    entity.setAmount(row.getAmount());
    entity.setDescription(row.getComment());

    // A row whose account or category is missing from the lookup maps gets null there, and the
    // matching id on the entity becomes null as well.
    entity.setAccount(lookups.accounts.get(row.getAccountId()));
    entity.setCategory(lookups.categories.get(row.getCategoryId()));
  }

  @Override
  protected Lookups createContext(Operation operation) {
    Lookups lookups = new Lookups();

    // A null operation means a bulk load, so every account and category is fetched once. Otherwise
    // only the entries for this row's ids are fetched.
    lookups.accounts = operation == null ?
        accountRepository.getAllEntries() :
        accountRepository.getEntries(operation.getAccountId());

    lookups.categories = operation == null ?
        categoryRepository.findAllById() :
        categoryRepository.findMapById(operation.getCategoryId());

    return lookups;
  }

  @Override
  protected Transaction newEntity() {
    return new Transaction();
  }

  @Override
  protected Operation toRecord(Transaction entity) {
    Operation row = new Operation(context);

    row.setId(entity.getId());
    // Type 0 matches the filter in query, so saved transactions are found again through it.
    row.setType((byte) 0);

    row.setDate(entity.getDate());
    row.setAmount(entity.getAmount());
    row.setComment(entity.getDescription());

    row.setCategoryId(entity.getCategoryId());
    // The account id is read from the account object, not from accountId, so the Record must be
    // set, as fillFromEntity and resolveReferences do, before converting.
    row.setAccountId(entity.getAccount().getId());

    return row;
  }

  static class Lookups {
    Map<Long, Record> accounts;
    Map<Long, Category> categories;
  }
}
