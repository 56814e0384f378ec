/*
 * Creates a NotificationProcessor for Dagger from a DAO provider and an OperationCreators
 * provider, resolving both only when get is called.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.processing;

import dagger.internal.Factory;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreators;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.NotificationDao;

public final class NotificationProcessorFactory implements Factory<NotificationProcessor> {
  private final javax.inject.Provider<NotificationDao> repositoryProvider;

  private final javax.inject.Provider<OperationCreators> creatorsProvider;

  public NotificationProcessorFactory(
      javax.inject.Provider<NotificationDao> repositoryProvider,
      javax.inject.Provider<OperationCreators> creatorsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.creatorsProvider = creatorsProvider;
  }

  /**
   * Each call builds a new processor, which copies its creator array from the OperationCreators
   * obtained on that call.
   */
  @Override
  public NotificationProcessor get() {
    return newInstance(repositoryProvider.get(), creatorsProvider.get());
  }

  public static NotificationProcessorFactory create(
      javax.inject.Provider<NotificationDao> repositoryProvider,
      javax.inject.Provider<OperationCreators> creatorsProvider) {
    return new NotificationProcessorFactory(repositoryProvider, creatorsProvider);
  }

  /**
   * Direct construction without providers, in the NotificationProcessor constructor's argument
   * order.
   */
  public static NotificationProcessor newInstance(
      NotificationDao repository, OperationCreators creators) {
    return new NotificationProcessor(repository, creators);
  }
}
