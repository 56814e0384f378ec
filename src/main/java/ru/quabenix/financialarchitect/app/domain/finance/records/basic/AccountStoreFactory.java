/*
 * Dagger factory for AccountStore. Each call to get reads the Context and ItemDao providers and
 * builds a new store. The static create and newInstance methods make the factory or the store
 * directly.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records.basic;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.item.ItemDao;

public final class AccountStoreFactory implements Factory<AccountStore> {
  private final Provider<Context> contextProvider;

  private final Provider<ItemDao> storeProvider;

  public AccountStoreFactory(Provider<Context> contextProvider, Provider<ItemDao> storeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public AccountStore get() {
    // Reads both providers on every call, so no AccountStore instance is shared between calls.
    return newInstance(contextProvider.get(), storeProvider.get());
  }

  public static AccountStoreFactory create(Provider<Context> contextProvider,
      Provider<ItemDao> storeProvider) {
    return new AccountStoreFactory(contextProvider, storeProvider);
  }

  public static AccountStore newInstance(Context context, ItemDao store) {
    return new AccountStore(context, store);
  }
}
