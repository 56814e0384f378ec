/*
 * Builds CreditCardDao instances for Dagger from three providers. get pulls a Context, an ItemDao
 * and a CategoryDao from the providers and passes them to provideInstance, which calls the
 * constructor. create is the static entry point that wires up the providers.
 */
package ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.item.ItemDao;

public final class CreditCardDaoFactory implements Factory<CreditCardDao> {
  private final Provider<Context> contextProvider;

  private final Provider<ItemDao> itemDaoProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  public CreditCardDaoFactory(Provider<Context> contextProvider,
      Provider<ItemDao> itemDaoProvider, Provider<CategoryDao> categoryDaoProvider) {
    this.contextProvider = contextProvider;
    this.itemDaoProvider = itemDaoProvider;
    this.categoryDaoProvider = categoryDaoProvider;
  }

  @Override
  public CreditCardDao get() {
    // Each call constructs a new CreditCardDao from whatever the providers return at that moment.
    return provideInstance(contextProvider.get(), itemDaoProvider.get(), categoryDaoProvider.get());
  }

  public static CreditCardDaoFactory create(Provider<Context> contextProvider,
      Provider<ItemDao> itemDaoProvider, Provider<CategoryDao> categoryDaoProvider) {
    return new CreditCardDaoFactory(contextProvider, itemDaoProvider, categoryDaoProvider);
  }

  /**
   * Argument order matches the CreditCardDao constructor: context, item dao, category dao.
   */
  public static CreditCardDao provideInstance(Context context,
      ItemDao itemDao, CategoryDao categoryDao) {
    return new CreditCardDao(context, itemDao, categoryDao);
  }
}
