/*
 * Sets AndroidSyncService's performerProvider field. AndroidSyncService.onCreate runs the
 * injection and then reads that field.
 */
package ru.quabenix.financialarchitect.newcore.modules.sync.system;

import dagger.Lazy;

import ru.quabenix.financialarchitect.sync2.SyncPerformer2;

public final class SyncServiceInjector {
  public static void setPerformerProvider(AndroidSyncService instance,
      Lazy<SyncPerformer2> performerProvider) {
    instance.performerProvider = performerProvider;
  }
}
