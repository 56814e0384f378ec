/*
 * Turns status-bar notifications into NotificationMessage objects via NotificationParser, and
 * holds the foreground-mode flag persisted in PreferenceStore. The flag is loaded once in the
 * constructor and read without locking through getForeground(). It is changed only by the
 * Completable from setForeground(), which writes the preference and starts the listener service
 * with a rebind intent built for the new value.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class NotificationSource {
    private final Context context;
    private final NotificationParser extractor;
    private final PreferenceStore preferences;
    /**
     * Volatile so that reads on the UI thread see the value last written on the IO thread.
     */
    private volatile boolean foreground;

    public NotificationSource(NotificationParser extractor, Context context, PreferenceStore preferences) {
        this.context = context;
        this.extractor = extractor;
        this.preferences = preferences;
        this.foreground = preferences.getBoolean("messages__notifications_foreground", false);
    }

    private List<NotificationMessage> toMessages(List<NotificationParser.ParsedNotification> parsedNotifications) {
        List<NotificationMessage> messages = new ArrayList<>();
        // One message per parsed notification, in parser order; an empty parse gives an empty
        // list.
        for (NotificationParser.ParsedNotification n: parsedNotifications)
            messages.add(toMessage(n));
        return messages;
    }

    private NotificationMessage toMessage(NotificationParser.ParsedNotification n) {
        NotificationMessage m = new NotificationMessage();
        // Every message gets the fixed sender "Push"; title, body and subtext come from
        // getPackageName2(), the app label and the text.
        m.setSender("Push");
        m.setTitle(n.getPackageName2());
        m.setBody(n.getAppLabel());
        m.setSubtext(n.getText());
        m.setReceivedAt(n.getTime());
        return m;
    }

    public List<NotificationMessage> readMessages(StatusBarNotification sbn, Context context) {
        // Passes the context argument, not the stored field, to the parser.
        return toMessages(extractor.parseNotification(sbn, context));
    }

    public boolean getForeground() {
        return foreground;
    }

    public io.reactivex.Completable setForeground(boolean foreground) {
        // Nothing runs until the Completable is subscribed, and then it runs on an IO scheduler
        // thread. The parameter shadows the field, hence this.foreground.
        return io.reactivex.Completable.fromCallable(() -> {
            // The lock makes compare, store, commit and service start one step, so two concurrent
            // calls with the same value start the service only once. Example: with false stored,
            // setForeground(true) writes true and rebinds; a second setForeground(true) finds no
            // change and does nothing.
            synchronized (this) {
                if (foreground != this.foreground) {
                    this.foreground = foreground;
                    preferences.putBoolean2("messages__notifications_foreground", foreground);
                    preferences.commit();
                    context.startService(
                            AndroidNotificationListenerService.createRebindIntent(context, foreground));
                }
            }
            return null;
        }).subscribeOn(Schedulers.io());
    }
}
