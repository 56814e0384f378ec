/*
 * Dagger factory that builds a new CreditDao on every get(), resolving the context and both stores
 * from their providers at that moment.
 */
package ru.quabenix.financialarchitect.debts.credit;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.item.ItemDao;

public final class CreditDao_Factory implements Factory<CreditDao> {
    private final Provider<Context> context;

    private final Provider<ItemDao> bankStoreProvider;

    private final Provider<CategoryDao> categoryStoreProvider;

    public CreditDao_Factory(
            Provider<Context> context,
            Provider<ItemDao> bankStoreProvider,
            Provider<CategoryDao> categoryStoreProvider) {
        this.context = context;
        this.bankStoreProvider = bankStoreProvider;
        this.categoryStoreProvider = categoryStoreProvider;
    }

    @Override
    public CreditDao get() {
        return newInstance(context.get(), bankStoreProvider.get(), categoryStoreProvider.get());
    }

    /**
     * Static entry point that wraps the three providers without resolving any of them.
     */
    public static CreditDao_Factory create(
            Provider<Context> context,
            Provider<ItemDao> bankStoreProvider,
            Provider<CategoryDao> categoryStoreProvider) {
        return new CreditDao_Factory(context, bankStoreProvider, categoryStoreProvider);
    }

    /**
     * Arguments pass by position: the ItemDao fills CreditDao's first store parameter and the
     * CategoryDao its second, matching the CreditDao constructor.
     */
    public static CreditDao newInstance(Context context, ItemDao bankStore, CategoryDao categoryStore) {
        return new CreditDao(context, bankStore, categoryStore);
    }
}
