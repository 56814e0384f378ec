package ru.quabenix.financialarchitect.newcore.modules.notifications.processing;

import f.c.d_2;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreators;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.NotificationDao;

/**
 * Each get() builds a new NotificationProcessor and asks both providers again; nothing is cached.
 */
public final class NotificationProcessorFactory implements d_2<NotificationProcessor> {
  private final h.a.a<NotificationDao> repositoryProvider;

  private final h.a.a<OperationCreators> creatorsProvider;

  public NotificationProcessorFactory(
      h.a.a<NotificationDao> repositoryProvider,
      h.a.a<OperationCreators> creatorsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public NotificationProcessor get() {
    return newInstance(repositoryProvider.get(), creatorsProvider.get());
  }

  public static NotificationProcessorFactory create(
      h.a.a<NotificationDao> repositoryProvider,
      h.a.a<OperationCreators> creatorsProvider) {
    return new NotificationProcessorFactory(repositoryProvider, creatorsProvider);
  }

  /**
   * Builds directly from resolved dependencies, without going through providers.
   */
  public static NotificationProcessor newInstance(
      NotificationDao repository, OperationCreators creators) {
    return new NotificationProcessor(repository, creators);
  }
}
