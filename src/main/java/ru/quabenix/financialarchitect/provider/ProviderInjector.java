/*
 * Sets Provider's backupHandler field, which Provider.onCreate relies on being filled by
 * AndroidInjection.inject.
 */
package ru.quabenix.financialarchitect.provider;

import ru.quabenix.financialarchitect.provider.handlers.BackupHandler;

public final class ProviderInjector {
  public static void setBackupHandler(Provider instance, javax.inject.Provider<BackupHandler> backupHandler) {
    instance.backupHandler = backupHandler;
  }
}
