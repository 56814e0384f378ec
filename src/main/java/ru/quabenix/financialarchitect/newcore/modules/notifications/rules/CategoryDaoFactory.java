/*
 * Dagger factory for CategoryRuleDao. get() fetches an AppDatabase from the provider and passes it
 * with the module to the static provideInstance. That method calls categoryDao and rejects a null
 * result.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.rules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.newcore.db.AppDatabase;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleDao;

public final class CategoryDaoFactory implements Factory<CategoryRuleDao> {
  private final NotificationDaoModule module;

  private final Provider<AppDatabase> databaseProvider;

  public CategoryDaoFactory(NotificationDaoModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CategoryRuleDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static CategoryDaoFactory create(NotificationDaoModule module,
      Provider<AppDatabase> databaseProvider) {
    return new CategoryDaoFactory(module, databaseProvider);
  }

  public static CategoryRuleDao provideInstance(NotificationDaoModule module,
      AppDatabase database) {
    CategoryRuleDao dao = module.categoryDao(database);
    // Throws NullPointerException when categoryDao returns null, so callers never receive a null
    // DAO.
    dagger.internal.Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
