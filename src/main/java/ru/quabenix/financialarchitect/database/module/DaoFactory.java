package ru.quabenix.financialarchitect.database.module;

import f.c.d_2;
import f.c.g_2;

import h.a.a;

import ru.quabenix.financialarchitect.payment.PaymentOptionsDao;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

/**
 * Reads the database from its provider on each get and asks DataModule for the DAO. Whether the
 * DAO is shared is up to those providers.
 */
public final class DaoFactory implements d_2<PaymentOptionsDao> {
    private final DataModule module;
    private final a<AppDatabase> databaseProvider;

    public DaoFactory(DataModule module, a<AppDatabase> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public PaymentOptionsDao get() {
        return provideDao(module, databaseProvider.get());
    }

    public static DaoFactory create(DataModule module,
                                    a<AppDatabase> databaseProvider) {
        return new DaoFactory(module, databaseProvider);
    }

    /**
     * A static form that can build the DAO without a factory instance.
     */
    public static PaymentOptionsDao provideDao(DataModule instance,
                                               AppDatabase db) {
        PaymentOptionsDao dao = instance.provideDao(db);
        g_2.e(dao);
        return dao;
    }
}
