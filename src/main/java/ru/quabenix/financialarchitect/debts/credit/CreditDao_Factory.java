package ru.quabenix.financialarchitect.debts.credit;

import android.content.Context;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.item.ItemDao;

/**
 * get() builds a new CreditDao on every call from the providers' current values.
 */
public final class CreditDao_Factory implements d_2<CreditDao> {
    private final a<Context> context;

    private final a<ItemDao> bankStoreProvider;

    private final a<CategoryDao> categoryStoreProvider;

    public CreditDao_Factory(
            a<Context> context,
            a<ItemDao> bankStoreProvider,
            a<CategoryDao> categoryStoreProvider) {
        this.context = context;
        this.bankStoreProvider = bankStoreProvider;
        this.categoryStoreProvider = categoryStoreProvider;
    }

    @Override
    public CreditDao get() {
        return newInstance(context.get(), bankStoreProvider.get(), categoryStoreProvider.get());
    }

    public static CreditDao_Factory create(
            a<Context> context,
            a<ItemDao> bankStoreProvider,
            a<CategoryDao> categoryStoreProvider) {
        return new CreditDao_Factory(context, bankStoreProvider, categoryStoreProvider);
    }

    /**
     * Arguments go to the CreditDao constructor by position: the ItemDao fills its first store
     * parameter and the CategoryDao fills its second.
     */
    public static CreditDao newInstance(Context context, ItemDao bankStore, CategoryDao categoryStore) {
        return new CreditDao(context, bankStore, categoryStore);
    }
}
