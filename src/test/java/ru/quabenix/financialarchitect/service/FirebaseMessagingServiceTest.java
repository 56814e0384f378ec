/*
 * Drives the app's FirebaseMessagingService through a SyncHost install signed in against a local
 * ApiServer; SyncHost sets api.baseUrl, and teardown clears it and stops the server. The first
 * test sends a new token, a message push whose notification is then opened, and a sync push. The
 * second pays for the user while the app runs, then for five rounds saves a currency, sends a sync
 * push, runs the requested sync and checks that the server received the currency.
 */
package ru.quabenix.financialarchitect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.subscription2.ProHost;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/** Push messages register the device, show the server's message and start a sync. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private final ApiServer server = ApiServer.start(0);

    @After
    public void stop() {
        System.clearProperty("api.baseUrl");
        server.stop();
    }

    @Test
    public void pushMessagesRegisterShowAndSync() throws Exception {
        server.createUser("push@example.com", "secret123");
        // Payment comes before SyncHost starts the app, so this install begins with a paid
        // subscription.
        SyncHost.pay(server, "push@example.com");
        SyncHost host = new SyncHost(server, "push@example.com", "secret123", "push-phone");

        host.messaging.onNewToken("token-1");
        // A new token is sent to the server and stored as the user's only push token.
        assertEquals(Collections.singletonList("token-1"), server.pushTokens("push@example.com"));

        // A show_message push with English title and text produces a notification.
        host.messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("show_message", "1").addData("en_title", "Hello").addData("en_text", "New rules").build());
        NotificationManager manager = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 2.
        Notification shown = shadowOf(manager).getNotification(2);
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New rules", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // tapping it opens the app with the message's dialog
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        AndroidHost.launch(open);
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("New rules", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        host.requestSync(); // the paid subscription is loaded
        // The sync request count is taken before the push, so the assertion checks that the push
        // itself requested a sync.
        int before = host.syncRequests();
        host.messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("sync", "1").build());
        assertTrue(host.syncRequests() > before);
    }

    /** For a user who became Pro while the app ran, each "sync" push brings the new data to the server. */
    @Test
    public void eachSyncPushSendsTheNewDataOfAUserWhoBecamePro() throws Exception {
        server.createUser("new-pro@example.com", "secret123");
        SyncHost host = new SyncHost(server, "new-pro@example.com", "secret123", "new-pro-phone");
        host.syncService.getSyncRequestHandler().setSyncOnDataChange(false).blockingAwait(); // only the pushes ask for syncs
        host.syncService.getServerState(); // the app has checked the unpaid subscription
        SyncHost.pay(server, "new-pro@example.com");
        ProHost.sync((MainActivity) host.main); // and loads the paid one

        for (int i = 1; i <= 5; i++) {
            // Each round saves a currency with a distinct title, giving the sync new data to send.
            Currency currency = new Currency(host.context);
            currency.setTitle("Pushed " + i);
            currency.save();
            int before = host.syncRequests();
            host.messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("sync", "1").build());
            assertTrue(host.syncRequests() > before);
            // Runs the adapter on its own thread and waits for it, so the server holds the upload
            // before the next line reads it.
            host.runRequestedSync();
            // String.valueOf also turns a null answer into "null", which then fails the check.
            assertTrue(String.valueOf(server.syncData("new-pro@example.com")).contains("Pushed " + i));
        }
    }
}
