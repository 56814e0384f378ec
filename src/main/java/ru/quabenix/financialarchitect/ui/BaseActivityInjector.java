/*
 * Static setters that store dependencies in BaseActivity's package-private fields, one method per
 * field. All of them must run before onCreate, because setContentView uses viewSlot and the ad,
 * sync and tracking methods call get() on the Lazy services.
 */
package ru.quabenix.financialarchitect.ui;

import dagger.Lazy;
import dagger.android.DispatchingAndroidInjector;

import ru.quabenix.financialarchitect.core.monetization.ViewSlot;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.interaction.InteractionService;

public final class BaseActivityInjector {

	public static void injectViewSlot(BaseActivity instance, ViewSlot viewSlot) {
		instance.viewSlot = viewSlot;
	}

	public static void injectAndroidInjector(BaseActivity instance, DispatchingAndroidInjector<Object> injector) {
		// This is the injector that androidInjector hands out to components hosted by the
		// activity.
		instance.injector = injector;
	}

	public static void injectAccessControl(BaseActivity instance, Lazy<AccessControlService> accessControl) {
		instance.accessControl = accessControl;
	}

	public static void injectInteractionService(BaseActivity instance,
			Lazy<InteractionService> interactionService) {
		instance.interactionService = interactionService;
	}

	public static void injectSyncService(BaseActivity instance, Lazy<SyncService> syncService) {
		instance.syncService = syncService;
	}
}
