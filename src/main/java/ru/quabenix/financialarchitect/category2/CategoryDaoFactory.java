/*
 * Dagger factory that builds a CategoryDao from an injected Context provider. get reads the
 * provider on every call and returns a new repository each time, while newInstance builds one
 * directly from a given Context.
 */
package ru.quabenix.financialarchitect.category2;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CategoryDaoFactory
        implements Factory<CategoryDao> {
  private final Provider<Context> contextProvider;

  public CategoryDaoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CategoryDao get() {
    return newInstance(contextProvider.get());
  }

  public static CategoryDaoFactory create(Provider<Context> contextProvider) {
    return new CategoryDaoFactory(contextProvider);
  }

  public static CategoryDao newInstance(Context context) {
    return new CategoryDao(context);
  }
}
