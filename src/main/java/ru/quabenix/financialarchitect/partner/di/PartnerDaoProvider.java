/*
 * Supplies a PartnerDao to Dagger. Each get() takes an AppDatabase from its provider and passes it
 * to PartnerModule.providePartnerDao. A null DAO from the module fails the not-null check and is
 * not returned.
 */
package ru.quabenix.financialarchitect.partner.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.quabenix.financialarchitect.partner.storage.PartnerDao;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public final class PartnerDaoProvider implements Factory<PartnerDao> {
    private final PartnerModule module;
    private final Provider<AppDatabase> database;

    public PartnerDaoProvider(PartnerModule module, Provider<AppDatabase> database) {
        this.module = module;
        this.database = database;
    }

    public static PartnerDaoProvider create(PartnerModule module, Provider<AppDatabase> database) {
        return new PartnerDaoProvider(module, database);
    }

    /**
     * Static form of get(), called with a ready module and database, so no factory instance is
     * needed.
     */
    public static PartnerDao provideDao(PartnerModule instance, AppDatabase database) {
        return Preconditions.checkNotNullFromProvides(instance.providePartnerDao(database));
    }

    @Override
    public PartnerDao get() {
        return provideDao(module, database.get());
    }
}
