package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data;

import h.a.a;

import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.services.StringResolver;

/**
 * Supplies CategoryRuleRepository instances built from its three providers.
 */
public final class CategoryRuleRepository_Factory implements f.c.d_2<CategoryRuleRepository> {
    private final a<CategoryRuleDao> daoProvider;
    private final a<CategoryDao> categoryRepositoryProvider;
    private final a<StringResolver> stringProviderProvider;

    public CategoryRuleRepository_Factory(
            a<CategoryRuleDao> daoProvider, a<CategoryDao> categoryRepositoryProvider, a<StringResolver> stringProviderProvider) {
        this.daoProvider = daoProvider;
        this.categoryRepositoryProvider = categoryRepositoryProvider;
        this.stringProviderProvider = stringProviderProvider;
    }

    @Override
    public CategoryRuleRepository get() {
        return newInstance(
                daoProvider.get(), categoryRepositoryProvider.get(), stringProviderProvider.get());
    }

    public static CategoryRuleRepository_Factory create(
            a<CategoryRuleDao> daoProvider, a<CategoryDao> categoryRepositoryProvider,
            a<StringResolver> stringProviderProvider) {
        return new CategoryRuleRepository_Factory(
                daoProvider, categoryRepositoryProvider, stringProviderProvider);
    }

    public static CategoryRuleRepository newInstance(
            CategoryRuleDao dao, CategoryDao categoryRepository,
            StringResolver stringProvider) {
        return new CategoryRuleRepository(dao, categoryRepository, stringProvider);
    }
}
