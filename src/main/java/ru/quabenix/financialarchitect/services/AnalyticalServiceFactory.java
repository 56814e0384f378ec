/*
 * Dagger factory for AnalyticalService. Each get() builds a new service around the database helper
 * the provider returns at that moment, and the static methods give the same construction without a
 * factory instance.
 */
package ru.quabenix.financialarchitect.services;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;

public final class AnalyticalServiceFactory implements Factory<AnalyticalService> {
  private final Provider<AppDatabaseHelper> databaseProvider;

  public AnalyticalServiceFactory(Provider<AppDatabaseHelper> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AnalyticalService get() {
    return newAnalyticalService(databaseProvider.get());
  }

  public static AnalyticalServiceFactory create(Provider<AppDatabaseHelper> databaseProvider) {
    return new AnalyticalServiceFactory(databaseProvider);
  }

  public static AnalyticalService newAnalyticalService(AppDatabaseHelper database) {
    return new AnalyticalService(database);
  }
}
