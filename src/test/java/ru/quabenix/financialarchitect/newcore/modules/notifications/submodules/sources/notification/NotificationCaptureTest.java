/*
 * Feeds bank-app notifications to the app's notification listener service and checks what the
 * notification pipeline stores. Every post builds and connects a fresh listener, hands it a
 * StatusBarNotification, and then runs the parse service intents that were started, using
 * SmsCaptureTest.parse. The stored list is read back through MainActivity's private
 * notificationProcessor field. That list covers the current month, so counts add up across posts
 * within one test. Sign-in, the server and the committed setup flags are prepared anew before each
 * test.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.CheckBox;

import java.util.List;

import dagger.Lazy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsCaptureTest;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.subscription2.ProHost;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/** Bank app notifications reach the pipeline through the listener; the push settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCaptureTest {
    /**
     * Used as both the package and the op package of every posted StatusBarNotification; the first
     * test expects the stored message title to equal it.
     */
    private static final String BANK_APP = "logo.com.mbanking";
    private ApiServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void signIn() {
        ProHost.freshDevice();
        server = ApiServer.start(0);
        System.setProperty("api.baseUrl", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // the user has been through the SMS and push setup screens before (their first-run prompts)
        PreferenceStore.getInstance(app).putBoolean2("messages__sms_configured", true)
                .putBoolean2("messages__notification_configured", true).commit();
        main = ProHost.signIn(ProHost.user(server, "enabled", "admin", 30 * ProHost.DAY), R.id.messages);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The bank app posts a purchase notification to the bound listener; returns what the pipeline stored. */
    private List<StoredNotification> post(int amount) throws InterruptedException {
        // setWhen to now keeps the notification inside the month range that post reads back.
        return post(new Notification.Builder(app, "bank").setWhen(System.currentTimeMillis())
                .setContentText(purchase(amount)).build());
    }

    private static String purchase(int amount) {
        // For amount 300 this yields "*5678 Покупка 300,00₽ APTEKA Доступно 9700,00₽", the same
        // text as SmsCaptureTest.TEXT.
        return "*5678 Покупка " + amount + ",00₽ APTEKA Доступно 9700,00₽";
    }

    private List<StoredNotification> post(Notification notification) throws InterruptedException {
        // A new listener is created and connected for each post, as the system connects a listener
        // before delivering postings to it.
        AndroidNotificationListenerService listener = Robolectric.buildService(AndroidNotificationListenerService.class).create().get();
        listener.onListenerConnected();
        // The notification carries id 1, no tag, zero for uid, pid and score, and the current user
        // handle.
        listener.onNotificationPosted(new StatusBarNotification(BANK_APP, BANK_APP, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis()));
        // parse fails the test if no parse-service intent was started, so every post here expects
        // the listener to start one, including after the app is unticked.
        SmsCaptureTest.parse(app);
        // notificationProcessor is a private Lazy field of MainActivity; reading it by reflection
        // gives the instance the app itself uses.
        Lazy<NotificationProcessor> stored = ReflectionHelpers.getField(main, "notificationProcessor");
        // blockingFirst takes the first list emitted for a month range, which holds everything
        // stored so far, not just this post.
        return stored.get().loadNotifications(new DateRange(DateRange.RangeUnit.MONTH)).blockingFirst();
    }

    @Test
    public void aBankAppsNotificationIsStoredWithItsOperation() throws Exception {
        List<StoredNotification> stored = post(300);
        assertEquals(1, stored.size());
        assertEquals(BANK_APP, stored.get(0).getMessage().getTitle());
        assertNotNull(stored.get(0).getOperationDataContainer());
    }

    @Test
    public void eachLineOfAnInboxNotificationIsStored() throws Exception {
        // An inbox-style notification with the summary "2 операции" and two purchase lines; the
        // test expects one stored entry per line and none for the summary.
        List<StoredNotification> stored = post(new Notification.Builder(app, "bank").setWhen(System.currentTimeMillis())
                .setContentText("2 операции").setStyle(new Notification.InboxStyle()
                        .addLine(purchase(300)).addLine(purchase(400))).build());
        assertEquals(2, stored.size());
    }

    @Test
    public void pushSettingsAskForAccessAndAnUntickedAppIsNoLongerRead() throws Exception {
        // The bank app is installed in the shadow package manager so the settings screen can list
        // it as an app to tick.
        PackageInfo bank = new PackageInfo();
        bank.packageName = BANK_APP;
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = BANK_APP;
        shadowOf(app.getPackageManager()).installPackage(bank);
        // One stored purchase before the settings are opened gives the baseline that the last
        // assertion compares against.
        assertEquals(1, post(300).size());
        Screens.menu(main, "showNotificationSettings");
        // The settings screen is built from the intent the menu action started, through an
        // ActivityController, so the test can pause and resume it later.
        ActivityController<ContainerActivity> settings = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();

        // without notification access the screen asks for it and opens the system's access settings
        Screens.confirm();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                ProHost.started(settings.get()).getAction());
        // The flattened component name of the listener is written into
        // enabled_notification_listeners, which grants notification access; pause and resume then
        // make the screen check access again.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, AndroidNotificationListenerService.class).flattenToString());
        settings.pause().resume();
        Screens.await(() -> settings.get().findViewById(R.id.checked) != null);
        CheckBox bankApp = settings.get().findViewById(R.id.checked);
        // A newly listed app is expected to start ticked.
        assertTrue(bankApp.isChecked());
        bankApp.performClick();
        // The click is taken as saved once the notifications white list preference exists.
        Screens.await(() -> PreferenceStore.getInstance(app).getStringSet("messages__notifications_white_list_key") != null);

        // the app's next notification is no longer read
        assertEquals(1, post(400).size());
    }
}
