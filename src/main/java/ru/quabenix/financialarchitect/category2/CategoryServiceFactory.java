/*
 * Dagger factory for CategoryService. get pulls a Logger and then a CategoryDao from their
 * providers on every call and builds a new service from them.
 */
package ru.quabenix.financialarchitect.category2;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.quabenix.financialarchitect.logging.Logger;

public final class CategoryServiceFactory implements Factory<CategoryService> {
    private final Provider<Logger> loggerProvider;

    private final Provider<CategoryDao> categoryDaoProvider;

    public CategoryServiceFactory(Provider<Logger> loggerProvider, Provider<CategoryDao> categoryDaoProvider) {
        this.loggerProvider = loggerProvider;
        this.categoryDaoProvider = categoryDaoProvider;
    }

    @Override
    public CategoryService get() {
        return newInstance(this.loggerProvider.get(), this.categoryDaoProvider.get());
    }

    public static CategoryServiceFactory create(Provider<Logger> loggerProvider, Provider<CategoryDao> categoryDaoProvider) {
        return new CategoryServiceFactory(loggerProvider, categoryDaoProvider);
    }

    /**
     * Static entry point that builds a service from ready-made dependencies without going through
     * any provider.
     */
    public static CategoryService newInstance(Logger logger, CategoryDao categoryDao) {
        return new CategoryService(logger, categoryDao);
    }
}
