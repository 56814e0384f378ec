/*
 * Injection factory for the payment options DAO: get reads the database from its provider and asks
 * the module for the DAO, which is checked for null before it is returned.
 */
package ru.quabenix.financialarchitect.database.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.payment.PaymentOptionsDao;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public final class DaoFactory implements Factory<PaymentOptionsDao> {
    private final DataModule module;
    private final Provider<AppDatabase> databaseProvider;

    public DaoFactory(DataModule module, Provider<AppDatabase> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public PaymentOptionsDao get() {
        return provideDao(module, databaseProvider.get());
    }

    public static DaoFactory create(DataModule module,
                                    Provider<AppDatabase> databaseProvider) {
        return new DaoFactory(module, databaseProvider);
    }

    /**
     * Static path usable without a factory instance; a null DAO from the module throws here
     * instead of failing later at its first use.
     */
    public static PaymentOptionsDao provideDao(DataModule instance,
                                               AppDatabase db) {
        PaymentOptionsDao dao = instance.provideDao(db);
        Preconditions.checkNotNullFromProvides(dao);
        return dao;
    }
}
