/*
 * Hosts the main screen: a navigation drawer whose items swap tab fragments into the base
 * container, opened from the toolbar icon. onCreate turns the launching intent into a pending tab
 * and a pending action, selects home, and posts setupAfterLayout. setupAfterLayout registers the
 * account, sync, content and interaction observers that clearUserData removes in onDestroy. The
 * pending action waits for onStart and the pending tab for onResume. Back returns to home before
 * leaving the activity.
 */
package ru.quabenix.financialarchitect.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dagger.Lazy;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.dialogs.UpdateRequiredPrompt;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.subscription.service.LiteRateReminder;
import ru.quabenix.financialarchitect.subscription.service.ProRateReminder;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.interaction.InteractionService;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AndroidNotificationListenerService;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.database.EntityMapper;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.ui.settings.MoreFunctionsFragment;
import ru.quabenix.financialarchitect.ui.settings.reminder.ReminderScheduler;

/**
 * Main activity.
 * <p/>
 * The content view of this activity (<code>Fragment</code>) is determined by the
 * navigation menu options.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

	Lazy<AuthService> authService;
	Lazy<SubscriptionService> subscriptionService;
	/**
	 * These hide the same-named fields of BaseActivity. Base methods such as onResumeTracking keep
	 * using the base fields, which are set by BaseActivityInjector.
	 */
	Lazy<SyncService> syncService;
	Lazy<InteractionService> interactionService;
	Lazy<NotificationProcessor> notificationProcessor;
	Lazy<SubscriptionRepository> subscriptionRepository;
	Lazy<ProRateReminder> proRateReminder;
	Lazy<LiteRateReminder> liteRateReminder;

	private MenuItem selectedMenuItem;
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;

	/**
	 * Tab to select on the next onResume; -1 means none.
	 */
	private int pendingTabId;
	/**
	 * True while the home tab is showing; onBackPressed leaves the activity only then.
	 */
	private boolean onHomeScreen = false;
	/**
	 * Intent work that needs a started activity. onStart runs it once and then clears it.
	 */
	private Runnable pendingAction = null;
	private ContentObserver contentObserver;
	/**
	 * Set by setupAfterLayout so that each later onStart shows ads again.
	 */
	private boolean adsRequested = false;
	private boolean started = false;
	private boolean paywallOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseApp.initializeApp(getApplicationContext());
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		BlockingHelper.reportUndelivered();

		// Goes through BaseActivity.setContentView, which creates the floating button controller
		// and attaches the ad slot.
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_menu_white_24px);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		navigationView.setNavigationItemSelectedListener(this);

		Intent intent = getIntent();
		handleIntent(intent);
		// Home is shown first; a tab requested by the intent replaces it in onResume.
		selectMenuItem(R.id.home);

		// Posted to the toolbar so the heavier setup runs after the first layout pass.
		toolbar.post(this::setupAfterLayout);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (pendingTabId != -1) {
			selectMenuItem(pendingTabId);
			pendingTabId = -1;
		}
		updateMessagesBadge();
		onResumeTracking();

		PreferenceStore prefs = PreferenceStore.getInstance(this);
		// A one-shot screen request stored in preferences. It is removed and committed after use
		// so the next resume does not navigate again.
		if (prefs.contains("goToScreenId")) {
			UiHelper.navigateToScreen(this, prefs.getInt("goToScreenId", R.id.home));
			prefs.removeKey("goToScreenId");
			prefs.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in setupAfterLayout.
		clearUserData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the toolbar's navigation icon; the event is still passed on to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			drawerLayout.openDrawer(GravityCompat.START);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
		if(pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
		if(adsRequested) {
			showAds();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases what onResumeTracking acquired in onResume.
		onPauseTracking();
		started = false;
	}

	public void clearUserData() {
		authService.get().setRedirectEnabled(false);
		authService.get().unregisterAccountListener();
		subscriptionService.get().unregisterAccountObservable();
		syncService.get().stopSyncRequests();
		// The observer is null if setupAfterLayout never ran, for example when the activity is
		// destroyed before the posted call.
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
	}

	public void setupAfterLayout() {
		authService.get().registerAccountListener();
		authService.get().setRedirectEnabled(true);
		subscriptionService.get().observeAccount(authService.get().getAccountStream());
		syncService.get().startSyncRequests();

		// One sync request at startup when the sync handler is configured for it; completion and
		// errors go to an empty observer.
		if(syncService.get().getSyncRequestHandler().isSyncOnStart()) {
			syncService.get().getSyncRequestHandler().requestSync().subscribe(RunnableCompletableObserver.empty());
		}

		new ReminderScheduler(this).scheduleNext();

		// new Handler() uses the current thread's looper, and setupAfterLayout runs from a call
		// posted to the main thread. The one-argument onChange forwards to the two-argument one,
		// so both paths refresh the badge.
		contentObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				this.onChange(selfChange, null);
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				updateMessagesBadge();
			}
		};
		// Passing true also reports changes to URIs below SMS_OPERATIONS_URI.
		getContentResolver().registerContentObserver(ProviderUris.SMS_OPERATIONS_URI, true, contentObserver);

		adsRequested = true;
		showAds();

		// When a subscription is required, switches to the subscription tab unless it is already
		// selected. If no tab is selected yet, nothing happens.
		interactionService.get().observeEnabled().observe(this, (r) -> {
			if (r.isSuccess() && r.getValue().isSubscriptionRequired()) {
				MenuItem item = selectedMenuItem;
				if (item != null && item.getItemId() != R.id.subscription) {
					UiHelper.navigateToTab(this, R.id.subscription, 1);
				}
			}
		});

		EntityMapper.preload(this);
		observeAdFreeState();

		// The stop action schedules a notification-listener check. The start action requests a
		// subscription sync, followed by a data sync when the handler asks for one on resume.
		interactionService.get().setStopAction(() -> AndroidNotificationListenerService.scheduleCheck(this));
		interactionService.get().setStartAction(() -> {
			io.reactivex.Completable completable = subscriptionService.get().requestSync();
			if (syncService.get().getSyncRequestHandler().isSyncOnResume()) {
				completable = completable.andThen(syncService.get().getSyncRequestHandler().requestSync());
			}
			completable.subscribe(RunnableCompletableObserver.empty());
		});

		// A non-empty plan list triggers a data sync; an empty or failed result does nothing.
		SingleResultLiveData.create(subscriptionRepository.get().getPlansWithCache()).observe(this, r -> {
			if (r.isSuccess() && !r.getValue().isEmpty()) {
				syncService.get().getSyncRequestHandler().requestSync().subscribe(RunnableCompletableObserver.empty());
			}
		});

		// Both reminders receive whichever fragment is current when setup runs.
		proRateReminder.get().showRateReminder(getCurrentFragment());
		liteRateReminder.get().showRateReminder(getCurrentFragment());
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		// Example: while on home, choosing more_features keeps onHomeScreen true, because it opens
		// a separate activity. Choosing it from another tab leaves it false, and any other
		// non-home item sets it false.
		onHomeScreen = id == R.id.home || (id == R.id.more_features && onHomeScreen);

		boolean success = false;
		Fragment fragment = null;

		// More features is a separate activity, so success stays false, no item is checked and the
		// current fragment stays.
		if (id == R.id.more_features) {
			openMoreFeatures(this);
		} else if (menuItem != selectedMenuItem) {
			// Handle navigation view item clicks here.
			fragment = Navigator.createTabFragment(menuItem.getItemId());

			success = fragment != null;
			// An id with no tab fragment unchecks the item and returns false.
			menuItem.setChecked(success);
		}

		if (success) {
			replaceFragment(fragment);
			selectedMenuItem = menuItem;
		}

		// Close the navigation drawer
		drawerLayout.closeDrawers();
		return success;
	}

	@Override
	public void onBackPressed() {
		if (!onHomeScreen) {
			selectMenuItem(R.id.home);
		} else {
			super.onBackPressed();
		}
	}

	public void selectMenuItem(int id) {
		// Clearing the selection makes even the current item be rebuilt. id must exist in the
		// drawer menu, since findItem returns null otherwise.
		selectedMenuItem = null;
		onNavigationItemSelected(navigationView.getMenu().findItem(id));
	}

	public static void openMoreFeatures(Activity activity) {
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(MoreFunctionsFragment.newArguments());
		intent.putExtra("_fragmentName", "moreFeatures");
		activity.startActivity(intent);
	}

	private void handleIntent(Intent intent) {
		// Any intent may name a tab through "open_tab"; the actions below can override it.
		pendingTabId = intent.getIntExtra("open_tab", -1);
		// A null action becomes an empty string, because switching on a null String throws
		// NullPointerException. Unknown actions change nothing.
		switch (intent.getAction() != null?intent.getAction():"") {
			case "ru.sample_developer.financialarchitect.UPDATE": {
				// The update prompt needs a started activity, so before onStart it is deferred as
				// the pending action.
				if (started) {
					openPaywall();
				} else {
					pendingAction = () -> openPaywall();
				}
				break;
			}
			case "android.intent.action.VIEW": {
				// View intents open the partners tab unless "open_tab" already chose one.
				if (pendingTabId == -1) {
					pendingTabId = R.id.partners;
				}
				break;
			}
			case "ru.sample_developer.financialarchitect.NEW_EXPENSE": {
				pendingTabId = R.id.expenseList;
				// The form is opened from whichever fragment is current when onStart runs the
				// action.
				pendingAction = () -> Navigator.openExpenseForm(getCurrentFragment(), null);
				break;
			}
			case "ru.sample_developer.financialarchitect.NEW_INCOME": {
				pendingTabId = R.id.incomeList;
				pendingAction = () -> Navigator.openIncomeForm(getCurrentFragment(), null);
				break;
			}
			case "ru.sample_developer.financialarchitect.NEW_TRANSFER": {
				pendingTabId = R.id.accountList;

				PreferenceStore prefs = PreferenceStore.getInstance(this);
				// Stores tab index 2 under "goToTabInd" before the accounts tab opens.
				prefs.putInt2("goToTabInd", 2);
				prefs.commit();
				pendingAction = () -> Navigator.openTransferForm(getCurrentFragment(), null);
				break;
			}
		}

		// A dialog appears only when both the title and text extras are present.
		showPushMessage(intent);
	}

	private void showPushMessage(Intent intent) {
		String title = intent.getStringExtra("push_message_title");
		String message = intent.getStringExtra("push_message_text");
		if(title != null && message != null) {
			AlertDialogBuilder.showSimpleMessage(this, title, message);
		}
	}

	private void openPaywall() {
		// Prevents stacked prompts when several update intents arrive. The dialog's success or
		// confirm callback clears the flag.
		if(paywallOpen) {
			return;
		}
		paywallOpen = true;
		DialogAction dlg = new UpdateRequiredPrompt(getCurrentFragment());
		dlg.setOnSuccess(() -> paywallOpen = false);
		dlg.setOnConfirm(() -> paywallOpen = false);
		dlg.run();
	}

	private void updateMessagesBadge() {
		// Counts notifications in a range built from the month unit. A count of 0 shows an empty
		// badge and 3 shows "3"; errors are logged and leave the badge unchanged.
		DateRange range = new DateRange(DateRange.RangeUnit.MONTH);
		ObservableResultLiveData.from(notificationProcessor.get().countNotifications(range)).observe(this, r -> {
			if (!r.isSuccess()) {
				AppLogger.logException(r.getError());
				return;
			}
			int count = r.getValue();
			((TextView) navigationView.getMenu().findItem(R.id.messages).getActionView()).setText(count == 0?
				"" : Long.toString(count));
		});
	}

}
