/*
 * Dagger factory producing an ItemDao from an injected Context provider. Every get reads the
 * provider and creates a new repository, and newInstance does the same from a Context passed in
 * directly.
 */
package ru.quabenix.financialarchitect.item;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ItemDaoFactory
        implements Factory<ItemDao> {
  private final Provider<Context> contextProvider;

  public ItemDaoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }
  @Override
  public ItemDao get() {
    return newInstance(contextProvider.get());
  }

  public static ItemDaoFactory create(Provider<Context> contextProvider) {
    return new ItemDaoFactory(contextProvider);
  }

  public static ItemDao newInstance(Context context) {
    return new ItemDao(context);
  }
}
