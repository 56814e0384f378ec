/*
 * Supplies a TransactionRunner by calling ApplicationModule.provideRepository, which creates a new
 * ContextTransactionRunner over the given Context. The constructor and create only store the
 * module and the Context provider. Since the module allocates on every call, two get() calls yield
 * two separate runners, and this class does not share them.
 */
package ru.quabenix.financialarchitect.di;

import android.content.Context;

import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public final class RepositoryFactory implements dagger.internal.Factory<TransactionRunner> {
  private final ApplicationModule module;

  /**
   * Consulted at each get(), so every new runner receives the Context current at that time.
   */
  private final javax.inject.Provider<Context> contextProvider;

  public RepositoryFactory(ApplicationModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TransactionRunner get() {
    return proxyProvideRepository(module, contextProvider.get());
  }

  public static RepositoryFactory create(ApplicationModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new RepositoryFactory(module, contextProvider);
  }

  /**
   * Static, so callers holding only the module can use it; the result passes through Preconditions.checkNotNullFromProvides
   * before return.
   */
  public static TransactionRunner proxyProvideRepository(ApplicationModule instance,
      Context context) {
    TransactionRunner repository = instance.provideRepository(context);
    dagger.internal.Preconditions.checkNotNullFromProvides(repository);
    return repository;
  }
}
