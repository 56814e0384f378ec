/*
 * Supplies SubscriptionDao to Dagger by fetching AppDatabase from its provider on each get() and
 * passing it to NetworkModule.provideSubscriptionDao. The static provideSubscriptionDao fails with
 * a NullPointerException if the module returns null.
 */
package ru.quabenix.financialarchitect.subscription.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.subscription.db.SubscriptionDao;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public final class SubscriptionDaoFactory implements Factory<SubscriptionDao> {
  private final NetworkModule module;

  private final Provider<AppDatabase> databaseProvider;

  public SubscriptionDaoFactory(NetworkModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SubscriptionDao get() {
    // Nothing is cached here; every get() asks the provider and the module again.
    return provideSubscriptionDao(module, databaseProvider.get());
  }

  public static SubscriptionDaoFactory create(NetworkModule module,
      Provider<AppDatabase> databaseProvider) {
    return new SubscriptionDaoFactory(module, databaseProvider);
  }

  public static SubscriptionDao provideSubscriptionDao(NetworkModule instance,
      AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideSubscriptionDao(database));
  }
}
