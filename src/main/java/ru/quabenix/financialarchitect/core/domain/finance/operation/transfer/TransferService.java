/*
 * Transfer-transaction service built on BaseService that adds account lookups through
 * TransactionDao. The same repository goes to the base class and is also kept here for
 * hasTransactions and resolveAccounts. delete and toCompletable accept untyped models and pass
 * them on.
 */
package ru.quabenix.financialarchitect.core.domain.finance.operation.transfer;

import io.reactivex.schedulers.Schedulers;

import ru.quabenix.financialarchitect.sources.AccountDataSource;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.service2.BaseService;
import ru.quabenix.financialarchitect.service2.Identifiable;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public class TransferService extends BaseService<Transaction> implements ThrowingCompletableAction {

  private final TransactionDao repository;

  public TransferService(
      TransactionRunner runner,
      Logger logger,
      TransactionDao repository,
      AccountDataSource accountDataSource) {
    super(runner, logger, repository, accountDataSource);
    this.repository = repository;
    // Inherited fields, set here to name this service's log tag and entity.
    logTag = "TransferService-log";
    entityName = "transfer";
  }

  @Override
  public void execute(Object model) {
    ActionCompletables.noOp(this, model);
  }

  @Override
  public io.reactivex.Completable delete(Object model) {
    // Casts the model, so anything other than a Transaction throws ClassCastException.
    return super.delete((Transaction) model);
  }

  public boolean hasTransactions(Record account) {
    // Runs synchronously on the calling thread and counts operations of any type, as
    // TransactionDao.hasTransactionsFor does.
    return repository.hasTransactionsFor(account);
  }

  public io.reactivex.Single<Transaction> resolveAccounts(Transaction transaction) {
    // Runs the lookup on the io scheduler and emits the same instance it mutated, not a copy.
    return io.reactivex.Single.fromCallable(() -> {
      repository.resolveAccounts(transaction);
      return transaction;
    }).subscribeOn(Schedulers.io());
  }

  @Override
  public io.reactivex.Completable toCompletable(Object model) {
    return ActionCompletables.toCompletable(this, model);
  }

}
