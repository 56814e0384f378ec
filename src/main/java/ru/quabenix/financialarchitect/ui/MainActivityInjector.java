/*
 * Static setters that store MainActivity's Lazy services in its package-private fields, one method
 * per field. syncService and interactionService here hide the same-named BaseActivity fields, so
 * BaseActivityInjector must also run on the instance. Every setter has to run before onCreate,
 * because setupAfterLayout, onResume and onDestroy call get() on these fields.
 */
package ru.quabenix.financialarchitect.ui;

import dagger.Lazy;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.subscription.service.LiteRateReminder;
import ru.quabenix.financialarchitect.subscription.service.ProRateReminder;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.interaction.InteractionService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;

public final class MainActivityInjector {

	public static void injectAuthService(MainActivity instance,
			Lazy<AuthService> authService) {
		instance.authService = authService;
	}

	public static void injectInteractionService(MainActivity instance,
			Lazy<InteractionService> interactionService) {
		instance.interactionService = interactionService;
	}

	public static void injectSubscriptionRepository(MainActivity instance,
			Lazy<SubscriptionRepository> subscriptionRepository) {
		instance.subscriptionRepository = subscriptionRepository;
	}

	public static void injectNotificationProcessor(MainActivity instance,
			Lazy<NotificationProcessor> notificationProcessor) {
		instance.notificationProcessor = notificationProcessor;
	}

	public static void injectLiteRateReminder(MainActivity instance,
			Lazy<LiteRateReminder> liteRateReminder) {
		instance.liteRateReminder = liteRateReminder;
	}

	public static void injectProRateReminder(MainActivity instance,
			Lazy<ProRateReminder> proRateReminder) {
		instance.proRateReminder = proRateReminder;
	}

	public static void injectSubscriptionService(MainActivity instance,
			Lazy<SubscriptionService> subscriptionService) {
		instance.subscriptionService = subscriptionService;
	}

	/**
	 * This fills MainActivity's own syncService field. It is a separate reference from the base
	 * class field set by BaseActivityInjector.
	 */
	public static void injectSyncService(MainActivity instance,
			Lazy<SyncService> syncService) {
		instance.syncService = syncService;
	}
}
