/*
 * Adapts SmsReader inbox messages into NotificationMessage objects so SMS can pass through the
 * notification pipeline. Each message gets the sender "SMS", and its address is stored in the body
 * field, which SmsSource.excludes later checks against the whitelist. The message text goes to
 * subtext. Messages are offered either as a paged stream over a date range or as a blocking read
 * of the newest N.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationSource;

public class SmsNotificationSource implements NotificationSource {

    private final SmsReader reader;

    public SmsNotificationSource(SmsReader reader) {
        this.reader = reader;
    }

    private List<NotificationMessage> toNotifications(List<SmsReader.Message> messages) {
        List<NotificationMessage> result = new ArrayList<>();
        for (SmsReader.Message message : messages) {
            result.add(toNotification(message));
        }
        return result;
    }

    private NotificationMessage toNotification(SmsReader.Message message) {
        NotificationMessage result = new NotificationMessage();
        // помечаем источник, как смс, чтобы можно было проверить при фильтрации
        result.setSender("SMS");
        // адрес отправителя
        result.setBody(message.getAddress());
        // текст сообщения
        result.setSubtext(message.getBody());
        result.setReceivedAt(message.getDate());
        return result;
    }

    @Override
    public io.reactivex.Observable<List<NotificationMessage>> loadNotifications(DateRange dateRange,
                                                                  int perChunkSize) {
        // Each page from the reader is converted as a whole. Subscription happens on the io
        // scheduler, so the reader's pauses between pages do not block the caller's thread.
        return reader.observeMessages(dateRange, perChunkSize)
                .map(this::toNotifications)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Blocking variant used by the broadcast receiver. Reader exceptions propagate to the caller,
     * and a missing permission yields an empty list.
     */
    public List<NotificationMessage> loadNotifications(int lastMessageCount) throws Exception {
        return toNotifications(reader.latestMessages(lastMessageCount));
    }
}
