/*
 * Supplies CategoryRuleRepository instances to Dagger. It holds providers for the rule DAO, the
 * category DAO and the string resolver, and each get() call pulls a value from every provider and
 * builds a new repository through newInstance.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.services.StringResolver;

public final class CategoryRuleRepository_Factory implements dagger.internal.Factory<CategoryRuleRepository> {
    private final Provider<CategoryRuleDao> daoProvider;
    private final Provider<CategoryDao> categoryRepositoryProvider;
    private final Provider<StringResolver> stringProviderProvider;

    public CategoryRuleRepository_Factory(
            Provider<CategoryRuleDao> daoProvider, Provider<CategoryDao> categoryRepositoryProvider, Provider<StringResolver> stringProviderProvider) {
        this.daoProvider = daoProvider;
        this.categoryRepositoryProvider = categoryRepositoryProvider;
        this.stringProviderProvider = stringProviderProvider;
    }

    /**
     * Nothing is cached here, so each call constructs a repository with its own placeholder
     * categories, and identity checks against those placeholders do not carry across instances.
     */
    @Override
    public CategoryRuleRepository get() {
        return newInstance(
                daoProvider.get(), categoryRepositoryProvider.get(), stringProviderProvider.get());
    }

    public static CategoryRuleRepository_Factory create(
            Provider<CategoryRuleDao> daoProvider, Provider<CategoryDao> categoryRepositoryProvider,
            Provider<StringResolver> stringProviderProvider) {
        return new CategoryRuleRepository_Factory(
                daoProvider, categoryRepositoryProvider, stringProviderProvider);
    }

    /**
     * Calls the constructor directly, so callers that already hold the three dependencies can skip
     * the providers.
     */
    public static CategoryRuleRepository newInstance(
            CategoryRuleDao dao, CategoryDao categoryRepository,
            StringResolver stringProvider) {
        return new CategoryRuleRepository(dao, categoryRepository, stringProvider);
    }
}
