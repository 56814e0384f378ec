/*
 * Wraps NotificationCompat.Builder with short fluent setters and makes sure a notification channel
 * exists before the builder is created. Each constructor derives a channel id from the importance
 * and, on API 26 and later, creates that channel once. The named setters call the parent setters
 * directly. The overridden standard setters route through the named ones, so both styles end in
 * the same place. show(id) builds the notification and posts it through the system
 * NotificationManager.
 */
package ru.quabenix.financialarchitect.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class NotificationBuilder extends NotificationCompat.Builder {

    public NotificationBuilder(Context context) {
        // Unspecified importance maps to its own channel id, but ensureChannel creates that
        // channel with default importance.
        this(context, NotificationManager.IMPORTANCE_UNSPECIFIED, "DEFAULT CHANNEL");
    }

    public NotificationBuilder(Context context, int importance, String channelName) {
        super(context, ensureChannel(context, importance, channelName));
    }

    private static String ensureChannel(Context context, int importance, String channelName) {
        // One channel per importance value; for example IMPORTANCE_LOW (2) gives
        // fin_arch_channel_id2. The name is used only when the channel is first created, so a
        // later call with the same importance and a different name reuses the existing channel
        // unchanged.
        String channelId = "fin_arch_channel_id" + importance;
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. On older versions the id is still returned and passed
        // to the compat builder, which does not use it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            if (null == nm.getNotificationChannel(channelId)) {
                if (importance == NotificationManager.IMPORTANCE_UNSPECIFIED) {
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                }

                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        importance);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLightColor(Color.GREEN);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                // Low-importance channels are made silent by clearing the channel sound.
                if (importance == NotificationManager.IMPORTANCE_LOW) {
                    channel.setSound(null, null);
                }

                nm.createNotificationChannel(channel);
            }
        }
        return channelId;
    }

    public static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationBuilder autoCancel(boolean autoCancel) {
        super.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationBuilder colorValue(int color) {
        super.setColor(color);
        return this;
    }

    public NotificationBuilder contentIntent(PendingIntent pendingIntent) {
        super.setContentIntent(pendingIntent);
        return this;
    }

    public NotificationBuilder text(String text) {
        super.setContentText(text);
        return this;
    }

    public NotificationBuilder title(String title) {
        super.setContentTitle(title);
        return this;
    }

    public NotificationBuilder smallIcon(int icon) {
        super.setSmallIcon(icon);
        return this;
    }

    public NotificationBuilder sound(Uri sound) {
        super.setSound(sound);
        return this;
    }

    public void show(int id) {
        // Uses the context held by the parent builder; when the service lookup yields null,
        // nothing is posted.
        NotificationManager notificationManager = notificationManager(this.mContext);
        if (notificationManager != null) {
            notificationManager.notify(id, this.build());
        }
    }

    @Override
    public Notification build() {
        return super.build();
    }

    // These overrides delegate to the named methods, which call the parent implementation, so the
    // calls do not loop back into themselves.
    @Override
    public NotificationCompat.Builder setAutoCancel(boolean autoCancel) {
        return autoCancel(autoCancel);
    }

    @Override
    public NotificationCompat.Builder setColor(int color) {
        return colorValue(color);
    }

    @Override
    public NotificationCompat.Builder setContentIntent(PendingIntent pendingIntent) {
        return contentIntent(pendingIntent);
    }

    @Override
    public NotificationCompat.Builder setSmallIcon(int icon) {
        return smallIcon(icon);
    }

    @Override
    public NotificationCompat.Builder setSound(Uri sound) {
        return sound(sound);
    }
}
