package ru.quabenix.financialarchitect.app.domain.finance.records.basic;

import android.content.Context;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.item.ItemDao;

/**
 * get() builds a new AccountStore on every call from whatever the two fields supply at that
 * moment. Nothing is cached between calls.
 */
public final class AccountStoreFactory implements d_2<AccountStore> {
  private final a<Context> contextProvider;

  private final a<ItemDao> storeProvider;

  public AccountStoreFactory(a<Context> contextProvider, a<ItemDao> storeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public AccountStore get() {
    return newInstance(contextProvider.get(), storeProvider.get());
  }

  public static AccountStoreFactory create(a<Context> contextProvider,
      a<ItemDao> storeProvider) {
    return new AccountStoreFactory(contextProvider, storeProvider);
  }

  public static AccountStore newInstance(Context context, ItemDao store) {
    return new AccountStore(context, store);
  }
}
