package ru.quabenix.financialarchitect.services;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;

/**
 * Resolves the database provider on every get() and returns a new service each time.
 */
public final class AnalyticalServiceFactory implements d_2<AnalyticalService> {
  private final a<AppDatabaseHelper> databaseProvider;

  public AnalyticalServiceFactory(a<AppDatabaseHelper> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AnalyticalService get() {
    return newAnalyticalService(databaseProvider.get());
  }

  public static AnalyticalServiceFactory create(a<AppDatabaseHelper> databaseProvider) {
    return new AnalyticalServiceFactory(databaseProvider);
  }

  public static AnalyticalService newAnalyticalService(AppDatabaseHelper database) {
    return new AnalyticalService(database);
  }
}
