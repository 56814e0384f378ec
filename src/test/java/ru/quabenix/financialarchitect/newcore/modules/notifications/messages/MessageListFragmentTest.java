/*
 * Runs the Messages tab end to end. A subscribed user signs in, the notification listener receives
 * two purchase notifications from a bank package, the parse work stores them, and the tab lists
 * both. Deleting one row through its ignore button and the confirmation dialog must remove it from
 * the list and from storage. Storage is checked by reading the processor's notifications for the
 * current month. Polling and confirmation go through the Screens helpers.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import dagger.Lazy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.MessageListItemBinding;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AndroidNotificationListenerService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsCaptureTest;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.subscription2.ProHost;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {
    /**
     * A field initializer, so each test instance starts its own server before the test body points
     * api.baseUrl at it.
     */
    private final ApiServer server = ApiServer.start(0);

    @After
    public void stopServer() {
        server.stop();
    }

    /** A Pro user deletes one captured bank message from the Messages tab; the other stays. */
    @Test
    public void deletedMessageLeavesTheTabAndTheDatabase() throws Exception {
        // Resets device state, then sets the base URL, then the preferences, all before sign-in.
        ProHost.freshDevice();
        System.setProperty("api.baseUrl", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // the user has been through the SMS and push setup screens before (their first-run prompts)
        PreferenceStore.getInstance(app).putBoolean2("messages__sms_configured", true)
                .putBoolean2("messages__notification_configured", true).commit();
        MainActivity main = ProHost.signIn(ProHost.user(server, "enabled", "admin", 30 * ProHost.DAY), R.id.home);
        // the bank app posts two purchase notifications
        AndroidNotificationListenerService listener = Robolectric.buildService(AndroidNotificationListenerService.class).create().get();
        // Calls onListenerConnected as the system does before it hands posted notifications to the
        // listener.
        listener.onListenerConnected();
        // Two different amounts make two distinct texts, so the kept row can be told apart from
        // the deleted one.
        for (String amount : new String[]{"300", "400"}) {
            Notification notification = new Notification.Builder(app, "bank").setWhen(System.currentTimeMillis())
                    .setContentText("*5678 Покупка " + amount + ",00₽ APTEKA Доступно 9700,00₽").build();
            // Both package arguments carry the same package name, taken as the app that posted it;
            // the user handle is this process's.
            listener.onNotificationPosted(new StatusBarNotification("logo.com.mbanking", "logo.com.mbanking", 1, null, 0, 0, 0,
                    notification, Process.myUserHandle(), System.currentTimeMillis()));
        }
        // Runs the queued parse work so that both notifications are stored before the tab loads.
        SmsCaptureTest.parse(app);

        // both sources are allowed, so the tab asks nothing before it lists the messages
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        // Lists the listener as enabled in secure settings, so the tab finds notification access
        // granted alongside the SMS permissions.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, AndroidNotificationListenerService.class).flattenToString());
        main.selectMenuItem(R.id.messages);
        RecyclerView list = ProHost.find(main, MessageListFragment.class).getRecyclerView();
        // Waits for the adapter to hold both rows before reading the first child.
        Screens.await(() -> list.getAdapter().getItemCount() == 2);
        Screens.shown(main);
        MessageListItemBinding row = MessageListItemBinding.bind(list.getChildAt(0));
        // Whichever text the first row shows is the one deleted; nothing else about row order is
        // assumed.
        String deleted = row.messageText.getText().toString();
        row.ignoreBtn.performClick();
        // The deletion takes effect only after its confirmation dialog is accepted.
        Screens.confirm();
        Screens.await(() -> list.getAdapter().getItemCount() == 1);

        Screens.shown(main);
        String kept = MessageListItemBinding.bind(list.getChildAt(0)).messageText.getText().toString();
        // The remaining row must differ from the deleted one yet still be a purchase text; the
        // text doubles as the failure message.
        assertTrue(kept, !kept.equals(deleted) && kept.contains("APTEKA"));
        Lazy<NotificationProcessor> stored = ReflectionHelpers.getField(main, "notificationProcessor");
        // Reads storage directly, apart from the list, over the current month; the notifications
        // were posted at the current time.
        List<StoredNotification> left = stored.get().loadNotifications(new DateRange(DateRange.RangeUnit.MONTH)).blockingFirst();
        assertEquals(1, left.size());
        // The stored subtext equals the row text, tying the remaining row to the remaining record.
        assertEquals(kept, left.get(0).getMessage().getSubtext());
    }
}
