/*
 * Dagger factory for NotificationParser. get() pulls each dependency from its provider and builds
 * a new NotificationParser through newInstance, so every call yields a fresh parser that reruns
 * createParsers and getFilters. create wraps the six providers, and newInstance is the plain
 * constructor call for code that already holds the dependencies.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.processing;

import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationFilters;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationSources;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDao;
import ru.quabenix.financialarchitect.services.AccessControlService;

public final class NotificationParserFactory implements dagger.internal.Factory<NotificationParser> {
  /**
   * Supplies the NotificationFilters from which NotificationParser reads its filter array once.
   */
  private final javax.inject.Provider<NotificationFilters> daoProvider;

  private final javax.inject.Provider<NotificationParsers> rulesProvider;

  /**
   * Its value is used by NotificationParser for digest lookups and inserts.
   */
  private final javax.inject.Provider<HandledMessageDigestDao> notificationDaoProvider;

  private final javax.inject.Provider<NotificationProcessor> repositoryProvider;

  private final javax.inject.Provider<NotificationSources> sourcesProvider;

  /**
   * Supplies the AccessControlService that parse checks for the parse-message permission.
   */
  private final javax.inject.Provider<AccessControlService> preferencesProvider;

  public NotificationParserFactory(javax.inject.Provider<NotificationFilters> daoProvider,
      javax.inject.Provider<NotificationParsers> rulesProvider,
      javax.inject.Provider<HandledMessageDigestDao> notificationDaoProvider,
      javax.inject.Provider<NotificationProcessor> repositoryProvider, javax.inject.Provider<NotificationSources> sourcesProvider,
      javax.inject.Provider<AccessControlService> preferencesProvider) {
    this.daoProvider = daoProvider;
    this.rulesProvider = rulesProvider;
    this.notificationDaoProvider = notificationDaoProvider;
    this.repositoryProvider = repositoryProvider;
    this.sourcesProvider = sourcesProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public NotificationParser get() {
    // sourcesProvider is passed through DoubleCheck.lazy without calling get(), so NotificationSources is
    // not obtained here. NotificationParser calls get() on it in loadMessages.
    return newInstance(daoProvider.get(), rulesProvider.get(), notificationDaoProvider.get(), repositoryProvider.get(), dagger.internal.DoubleCheck.lazy(sourcesProvider), preferencesProvider.get());
  }

  public static NotificationParserFactory create(javax.inject.Provider<NotificationFilters> daoProvider,
      javax.inject.Provider<NotificationParsers> rulesProvider,
      javax.inject.Provider<HandledMessageDigestDao> notificationDaoProvider,
      javax.inject.Provider<NotificationProcessor> repositoryProvider, javax.inject.Provider<NotificationSources> sourcesProvider,
      javax.inject.Provider<AccessControlService> preferencesProvider) {
    // Stores the providers without calling any of them; nothing is resolved until get().
    return new NotificationParserFactory(daoProvider, rulesProvider, notificationDaoProvider, repositoryProvider, sourcesProvider, preferencesProvider);
  }

  public static NotificationParser newInstance(NotificationFilters dao,
      NotificationParsers rules, HandledMessageDigestDao notificationDao,
      NotificationProcessor repository, dagger.Lazy<NotificationSources> sourcesProvider,
      AccessControlService preferences) {
    // Passes the arguments straight to the constructor, which calls createParsers and getFilters
    // immediately.
    return new NotificationParser(dao, rules, notificationDao, repository, sourcesProvider, preferences);
  }
}
