/*
 * Checks the SMS path of the Messages feature. The Inbox provider answers every SMS query with one
 * bank message dated now, and the SMS receiver is handed an SMS_RECEIVED intent. The static parse
 * helper then runs each parse-service intent the app started, each on its own thread, and the
 * notification processor, the drawer badge and the message list are inspected. Other tests also
 * call parse after the notification listener. Further tests check that an unpaid user's tab shows
 * the pro_function dialog, and that the SMS settings request permissions and drop an unticked
 * sender.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.MessageListItemBinding;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.AndroidParseService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.messages.MessageListFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.subscription2.ProHost;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/** A bank SMS reaches the Messages tab of a Pro user; an unpaid user's tab is refused; the SMS settings. */
@RunWith(RobolectricTestRunner.class)
public class SmsCaptureTest {
    /**
     * Shared by the Inbox row and the row assertions, so the displayed text can be compared
     * exactly.
     */
    private static final String TEXT = "*5678 Покупка 300,00₽ APTEKA Доступно 9700,00₽";
    private ApiServer server;

    /** The phone's SMS inbox (content://sms/inbox) holding one bank message of now. */
    public static class Inbox extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same single row, whatever the uri, selection or order, with
         * columns date, body and address; the date is now so the row falls in the current month,
         * and "PSB" is the sender checked in the list and in the settings.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"date", "body", "address"});
            cursor.addRow(new Object[]{System.currentTimeMillis(), TEXT, "PSB"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing: insert returns null and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Runs the parse service on each intent the app started for it, as the system does. */
    public static void parse(Application app) throws InterruptedException {
        List<Intent> parses = new ArrayList<>();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // Only intents whose component is AndroidParseService are collected; other started
            // services are ignored.
            if (new ComponentName(app, AndroidParseService.class).equals(started.getComponent())) parses.add(started);
        }
        // The started list is cleared, so a later call in the same test sees only intents started
        // after this one and does not replay these.
        shadowOf(app).clearStartedServices();
        assertFalse("no messages were handed to the parse service", parses.isEmpty());
        for (Intent parse : parses) {
            // Each collected intent gets its own service instance, created as the system would
            // before handling.
            AndroidParseService service = Robolectric.buildIntentService(AndroidParseService.class, parse).create().get();
            // an IntentService handles its intents on its worker thread
            Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, parse)));
            worker.start();
            // join blocks until onHandleIntent has returned, so parse returns only after every
            // collected intent is handled.
            worker.join();
        }
    }

    @Before
    public void startServer() {
        ProHost.freshDevice();
        server = ApiServer.start(0);
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bankSmsOfAProUserShowsInTheMessagesTabWithTheUnreadBadge() throws Exception {
        // Lands on the home screen, so the message count is seen first on the drawer badge before
        // the Messages tab opens.
        MainActivity main = ProHost.signIn(ProHost.user(server, "enabled", "admin", 30 * ProHost.DAY), R.id.home);
        Application app = RuntimeEnvironment.getApplication();
        // Both SMS permissions are granted before the receiver runs.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        Robolectric.setupContentProvider(Inbox.class, "sms");

        // the system hands SMS_RECEIVED to the manifest's receiver
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{new byte[0]});
        new AndroidSMSReceiver().onReceive(app, sms);
        parse(app);

        Lazy<NotificationProcessor> stored = ReflectionHelpers.getField(main, "notificationProcessor");
        assertEquals(1, stored.get().loadNotifications(new DateRange(DateRange.RangeUnit.MONTH)).blockingFirst().size());
        NavigationView drawer = ReflectionHelpers.getField(main, "navigationView");
        // The badge is the action view of the drawer's messages item; it is polled until it shows
        // "1".
        TextView badge = (TextView) drawer.getMenu().findItem(R.id.messages).getActionView();
        Screens.await(() -> "1".contentEquals(badge.getText()));

        // the user has been through the SMS and push setup screens before (their first-run prompts)
        PreferenceStore.getInstance(app).putBoolean2("messages__sms_configured", true)
                .putBoolean2("messages__notification_configured", true).commit();
        // The setup flags are committed just above so that opening the tab shows the list instead
        // of the first-run prompts.
        main.selectMenuItem(R.id.messages);
        MessageListFragment tab = ProHost.find(main, MessageListFragment.class);
        RecyclerView list = tab.getRecyclerView();
        Screens.await(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list at 1080 by 1920 pixels makes it create its child
        // views, so getChildAt(0) returns the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        MessageListItemBinding row = MessageListItemBinding.bind(list.getChildAt(0));
        assertEquals("PSB", row.messageSender.getText().toString());
        assertEquals(TEXT, row.messageText.getText().toString());
        // For this purchase message the row shows its expense button.
        assertEquals(View.VISIBLE, row.expenseBtn.getVisibility());
    }

    @Test
    public void unpaidUsersMessagesTabIsRefused() {
        // Signs in with null and 0 in place of the Pro arguments and lands on Messages; the latest
        // dialog should carry the pro_function text.
        MainActivity main = ProHost.signIn(ProHost.user(server, null, null, 0), R.id.messages);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.pro_function), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void smsSettingsAskForThePermissionAndAnUntickedSenderIsNoLongerRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.getInstance(app).putBoolean2("messages__sms_configured", true)
                .putBoolean2("messages__notification_configured", true).commit();
        MainActivity main = ProHost.signIn(ProHost.user(server, "enabled", "admin", 30 * ProHost.DAY), R.id.messages);
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Screens.menu(main, "showSMSSettings");
        ContainerActivity settings = Screens.opened(main);

        // without the SMS permission the screen asks for it; the user allows it
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // The order of the permissions matters here, because list equality needs READ_SMS before
        // RECEIVE_SMS.
        assertEquals(Arrays.asList(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS), Arrays.asList(request.requestedPermissions));
        // Permissions are granted before the result callback, and each 0 in the results array is
        // PERMISSION_GRANTED, so the screen reads the inbox after the callback.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // "PSB" appears once the screen has read the Inbox row.
        Screens.awaitText(settings, "PSB");
        CheckBox psb = settings.findViewById(R.id.checked);
        assertTrue(psb.isChecked());
        psb.performClick();
        // A null set means the white list is not yet written; the wait ends when it exists without
        // "PSB".
        Screens.await(() -> {
            Set<String> senders = PreferenceStore.getInstance(app).getStringSet("messages__sms_white_list_key");
            return senders != null && !senders.contains("PSB");
        });

        // The same SMS as in the first test; parse still expects a parse intent to be started,
        // while storing should skip the unticked sender.
        new AndroidSMSReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{new byte[0]}));
        parse(app);
        Lazy<NotificationProcessor> stored = ReflectionHelpers.getField(main, "notificationProcessor");
        assertEquals(0, stored.get().loadNotifications(new DateRange(DateRange.RangeUnit.MONTH)).blockingFirst().size());
    }
}
