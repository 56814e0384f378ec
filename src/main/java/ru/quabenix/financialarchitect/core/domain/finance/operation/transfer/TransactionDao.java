/*
 * Maps Transaction objects to and from Operation rows, using the account map from EntryMap to turn
 * stored account ids into Records. Reads build an AccountCache through createContext and fill each
 * transaction in fillFromEntity. Writes go through toRecord. Queries built with query() are
 * limited to rows whose type is 2.
 */
package ru.quabenix.financialarchitect.core.domain.finance.operation.transfer;

import android.content.Context;

import java.util.Map;

import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.data.operation2.Operation;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.newcore.db.EntityRepository;

public class TransactionDao
    extends EntityRepository<Transaction, Operation, TransactionDao.AccountCache> {

  private final EntryMap accountProvider;

  public TransactionDao(Context context, EntryMap accountProvider) {
    super(context, Operation.class);
    this.accountProvider = accountProvider;
  }

  @Override
  protected QueryBuilder2<?, Operation> query () {
    // Restricts the base query to rows whose type column equals 2, so other operation types are
    // excluded.
    return (QueryBuilder2<?, Operation>) super.query().whereEquals("type", (byte) 2);
  }

  public boolean hasTransactionsFor(Record account) {
    // Uses super.query(), not the type-filtered query(), so operations of any type that touch the
    // account count.
    QueryBuilder2<?, Operation> query = super.query();
    query.addWhere("account_id = ? OR to_account_id = ?",
      account.getId(), account.getId());
    return query.exists();
  }

  public void resolveAccounts(Transaction transaction) {
    Long accountId = transaction.getAccountId();
    Long toAccountId = transaction.getToAccountId();
    // With neither id set there is nothing to look up, so the account map is not loaded.
    if (accountId == null && toAccountId == null) {
      return;
    }
    Map<Long, Record> accounts = accountProvider.getAllEntries();
    // Fills only missing records. An id absent from the map yields a null record, and setAccount
    // then nulls the id as well.
    if (transaction.getAccount() == null && accountId != null) {
      transaction.setAccount(accounts.get(accountId));
    }
    if (transaction.getToAccount() == null && toAccountId != null) {
      transaction.setToAccount(accounts.get(toAccountId));
    }
  }

  @Override
  protected void fillFromEntity(Transaction source, Operation target, AccountCache context) {
    source.setId(target.getId());
    source.setDate(target.getDate());
    source.setComment(target.getComment());
    source.setAmount(target.getAmount());
    // Ids not present in the cache give null records.
    source.setAccount(context.accounts.get(target.getAccountId()));
    source.setToAmount(target.getToAmount());
    source.setToAccount(context.accounts.get(target.getToAccountId()));
  }

  @Override
  protected AccountCache createContext(Operation entity) {
    AccountCache cache = new AccountCache();
    cache.accounts = accountProvider.getAllEntries();
    return cache;
  }

  @Override
  protected Transaction newEntity() {
    return new Transaction();
  }

  @Override
  protected Operation toRecord(Transaction source) {
    Operation operation = new Operation(context);
    operation.setId(source.getId());
    operation.setDate(source.getDate());
    operation.setComment(source.getComment());
    operation.setAmount(source.getAmount());
    // Requires both account records to be set, since their ids are read from them directly.
    operation.setAccountId(source.getAccount().getId());
    operation.setToAmount(source.getToAmount());
    operation.setToAccountId(source.getToAccount().getId());
    return operation;
  }

  static class AccountCache {
    Map<Long, Record> accounts;
  }

}
