/*
 * Hands batches of notification messages to a background service that parses them one by one with
 * the injected parser. enqueue packs the messages and the saveIfPossible flag into the service
 * intent; enqueueSafely falls back to one intent per message when the batch cannot be started. The
 * parser field is set through AndroidParseServiceInjector, and onHandleIntent logs and skips any
 * message whose parse fails.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import dagger.android.DaggerIntentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationParser;

public class AndroidParseService extends DaggerIntentService {
    NotificationParser parser;

    public AndroidParseService() {
        super("message-parse-service");
    }

    public static void enqueue(Context context, List<NotificationMessage> messages, boolean saveIfPossible) {
        // The list is copied into an array of the element type so the Parcelable-array extra can
        // be read back and cast in onHandleIntent.
        NotificationMessage[] messagesArray = new NotificationMessage[messages.size()];
        messages.toArray(messagesArray);
        context.startService(new Intent(context, AndroidParseService.class)
                .putExtra("messages", messagesArray)
                .putExtra("saveIfPossible", saveIfPossible));
    }

    public static void enqueueSafely(Context context, List<NotificationMessage> messages, boolean saveIfPossible) {
        try {
            enqueue(context, messages, saveIfPossible);
        } catch (Exception e) {
            AppLogger.logException(new Exception("messages count = " + messages.size(), e));

            // The fallback keeps at most the first five messages, each started in its own intent;
            // later ones appear only in the logged count above and are not parsed.
            if (messages.size() > 5) {
                messages = new ArrayList<>(messages.subList(0, 5));
            }

            for (int i = 0; i < messages.size(); ++i) {
                NotificationMessage message = messages.get(i);
                try {
                    enqueue(context, Collections.singletonList(message), saveIfPossible);
                } catch (Exception sub) {
                    // Logs body plus subtext length and the receipt time rather than the message
                    // content.
                    long size = message.getBody().length() + message.getSubtext().length();
                    AppLogger.logException(new Exception("message#" + i + " size = " + size + " date = " + message.getReceivedAt().getTime(), sub));
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Parcelable[] messagesArray = intent.getParcelableArrayExtra("messages");
        if (messagesArray == null) return;
        boolean saveIfPossible = intent.getBooleanExtra("saveIfPossible", false);

        for (Parcelable value : messagesArray) {
            try {
                NotificationMessage message = (NotificationMessage) value;
                // Each message goes through BlockingHelper.await before the next one, so messages
                // are handled in array order; a failure is logged and the loop continues.
                BlockingHelper.await(parser.parse(message, saveIfPossible));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }
}
