package ru.quabenix.financialarchitect.newcore.modules.notifications.processing;

import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationFilters;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationSources;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDao;
import ru.quabenix.financialarchitect.services.AccessControlService;

/**
 * Each get() builds a new NotificationParser from freshly resolved providers, so its parsers and
 * filters are created again.
 */
public final class NotificationParserFactory implements f.c.d_2<NotificationParser> {
  private final h.a.a<NotificationFilters> daoProvider;

  private final h.a.a<NotificationParsers> rulesProvider;

  private final h.a.a<HandledMessageDigestDao> notificationDaoProvider;

  private final h.a.a<NotificationProcessor> repositoryProvider;

  private final h.a.a<NotificationSources> sourcesProvider;

  private final h.a.a<AccessControlService> preferencesProvider;

  public NotificationParserFactory(h.a.a<NotificationFilters> daoProvider,
      h.a.a<NotificationParsers> rulesProvider,
      h.a.a<HandledMessageDigestDao> notificationDaoProvider,
      h.a.a<NotificationProcessor> repositoryProvider, h.a.a<NotificationSources> sourcesProvider,
      h.a.a<AccessControlService> preferencesProvider) {
    this.daoProvider = daoProvider;
    this.rulesProvider = rulesProvider;
    this.notificationDaoProvider = notificationDaoProvider;
    this.repositoryProvider = repositoryProvider;
    this.sourcesProvider = sourcesProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public NotificationParser get() {
    // sourcesProvider is passed through f.c.c_2.a without calling get(), so NotificationSources is
    // not obtained here. NotificationParser calls get() on it in loadMessages.
    return newInstance(daoProvider.get(), rulesProvider.get(), notificationDaoProvider.get(), repositoryProvider.get(), f.c.c_2.a(sourcesProvider), preferencesProvider.get());
  }

  public static NotificationParserFactory create(h.a.a<NotificationFilters> daoProvider,
      h.a.a<NotificationParsers> rulesProvider,
      h.a.a<HandledMessageDigestDao> notificationDaoProvider,
      h.a.a<NotificationProcessor> repositoryProvider, h.a.a<NotificationSources> sourcesProvider,
      h.a.a<AccessControlService> preferencesProvider) {
    return new NotificationParserFactory(daoProvider, rulesProvider, notificationDaoProvider, repositoryProvider, sourcesProvider, preferencesProvider);
  }

  /**
   * Arguments follow the NotificationParser constructor order: filters, parsers, digest DAO,
   * processor, sources, access control. The dao parameter carries NotificationFilters.
   */
  public static NotificationParser newInstance(NotificationFilters dao,
      NotificationParsers rules, HandledMessageDigestDao notificationDao,
      NotificationProcessor repository, f.a<NotificationSources> sourcesProvider,
      AccessControlService preferences) {
    return new NotificationParser(dao, rules, notificationDao, repository, sourcesProvider, preferences);
  }
}
