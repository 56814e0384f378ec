/*
 * Receives Firebase Cloud Messaging data messages and new device tokens. A message with a sync key
 * hands its request time to the sync request handler, and one with show_message posts a localized
 * notification; the two keys are checked independently, so one message can do both. A new token is
 * registered with the server through SyncApi, blocking until the call finishes. The api and
 * componentProvider fields are written by ServiceInjector's setters.
 */
package ru.quabenix.financialarchitect.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.common.NotificationBuilder;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.ui.MainActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    SyncApi api;
    dagger.Lazy<SyncService> componentProvider;

    /**
     * Uses the title under the device locale's prefix when a key such as ru_title exists, and
     * otherwise falls back to en_title and en_text; for locale de with only en_* keys, the English
     * pair is shown. The text is always read under the same prefix as the title.
     */
    private void showPushNotification(Map<String, String> data) {
        Context context = LocaleContextWrapper.wrapWithLocale(getApplicationContext());
        String locale = DeviceInfo.getInstance(context).getLocale();
        String title = data.get("en_title");
        String message = data.get("en_text");
        if (data.containsKey(locale + "_title")) {
            title = data.get(locale + "_title");
            message = data.get(locale + "_text");
        }
        int iconId = R.drawable.ic_notification;

        Intent intentOpen = new Intent(context, MainActivity.class);
        intentOpen.putExtra("open_tab", R.id.home);
        intentOpen.putExtra("push_message_title", title);
        intentOpen.putExtra("push_message_text", message);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new push overwrites the title and
        // text extras held by the pending intent of the previous push.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(context);
        builder.smallIcon(iconId);
        builder.title(title);
        builder.text(message);
        builder.contentIntent(pIntent);
        builder.autoCancel(true);
        builder.sound(Settings.System.DEFAULT_NOTIFICATION_URI);
        int notificationId = 2;
        builder.show(notificationId);
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate so api and componentProvider are set before any
        // callback can use them.
        dagger.android.AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // requestTime is parsed as an HTTP date and turned into epoch milliseconds; without it the
        // device clock's current time is used.
        long currentTime = data.containsKey("requestTime")
                ? DateUtils.parseHttpDate(data.get("requestTime")).getTime()
                : new Date().getTime();
        if (data.containsKey("sync")) {
            // Through the Lazy wrapper, SyncService is obtained only when a message actually
            // carries the sync key.
            componentProvider.get().getSyncRequestHandler().setRequestTime(currentTime);
        }
        if (data.containsKey("show_message")) {
            showPushNotification(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            // BlockingHelper.await makes the registration synchronous on the calling thread. Any
            // exception is printed and swallowed, so onNewToken never throws.
            ApiCall call = ApiCall.fromObservable(api.registerDevice(token));
            // A 404 response is ignored
            call.onCode(404, body -> {
            });
            BlockingHelper.await(call.toCompletable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
