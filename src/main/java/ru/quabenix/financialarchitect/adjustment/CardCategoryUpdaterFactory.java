/*
 * Builds CardCategoryUpdater objects for Dagger from a string resolver provider and a category
 * service provider. get() resolves the resolver at once but defers the category service behind a
 * Lazy. create and newInstance are static shortcuts for building the factory or the updater
 * directly.
 */
package ru.quabenix.financialarchitect.adjustment;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.quabenix.financialarchitect.category2.CategoryService;
import ru.quabenix.financialarchitect.services.StringResolver;

public final class CardCategoryUpdaterFactory implements Factory<CardCategoryUpdater> {
  private final Provider<StringResolver> resolver;

  private final Provider<CategoryService> categoryService;

  /**
   * The constructor only stores both providers, and neither is called until get() runs.
   */
  public CardCategoryUpdaterFactory(Provider<StringResolver> resolver,
      Provider<CategoryService> categoryService) {
    this.resolver = resolver;
    this.categoryService = categoryService;
  }

  @Override
  public CardCategoryUpdater get() {
    // StringResolver is taken from its provider on every get(). CategoryService is wrapped in
    // DoubleCheck.lazy and resolved only when a category is first saved or deleted.
    return newInstance(resolver.get(), DoubleCheck.lazy(categoryService));
  }

  public static CardCategoryUpdaterFactory create(Provider<StringResolver> resolver,
      Provider<CategoryService> categoryService) {
    return new CardCategoryUpdaterFactory(resolver, categoryService);
  }

  /**
   * newInstance takes the resolver already resolved but the category service as a Lazy, matching
   * the updater's constructor.
   */
  public static CardCategoryUpdater newInstance(StringResolver resolver,
      Lazy<CategoryService> categoryService) {
    return new CardCategoryUpdater(resolver, categoryService);
  }
}
