/*
 * Exposes transactions through the shared BaseService, plus two calls that reach
 * TransactionRepository: a check for any operation on an account, and a background fill of the
 * account and category objects. The constructor passes the repository to the base class and keeps
 * its own typed copy for those two calls. It then sets the inherited logTag and entityName fields.
 */
package ru.quabenix.financialarchitect.transaction.data;

import io.reactivex.schedulers.Schedulers;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.service2.BaseService;
import ru.quabenix.financialarchitect.service2.Identifiable;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;
import ru.quabenix.financialarchitect.sources.TransferDataSource;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public class TransactionService extends BaseService<Transaction> implements ThrowingCompletableAction {

  private final TransactionRepository repository;

  public TransactionService(TransactionRunner databaseRuner, Logger logger, TransactionRepository repository, TransferDataSource dataSource) {
    super(databaseRuner, logger, repository, dataSource);

    this.repository = repository;
    this.logTag = "IncomeService-log";
    this.entityName = "income";
  }

  @Override
  public io.reactivex.Completable toCompletable(Object id) {
    return ActionCompletables.toCompletable(this, id);
  }

  @Override
  public void execute(Object id) {
    ActionCompletables.noOp(this, id);
  }

  @Override
  public io.reactivex.Completable delete(Object id) {
    // The argument must be a Transaction; anything else fails the cast with a ClassCastException.
    return super.delete((Transaction) id);
  }

  public boolean hasTransactions(Record account) {
    return repository.hasTransactions(account);
  }

  // Resolves the account and category references asynchronously
  public io.reactivex.Single<Transaction> resolveReferences(Transaction transaction) {
    // fromCallable defers the work until subscription, and subscribeOn moves it to the io
    // scheduler. The same instance is changed in place and emitted.
    return io.reactivex.Single.fromCallable(() -> {
          repository.resolveReferences(transaction);
          return transaction;
        })
        .subscribeOn(Schedulers.io());
  }
}
