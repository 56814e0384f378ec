/*
 * Turns incoming messages into notifications. parse drops a message when the permission is
 * missing, when a filter excludes it or when its digests are already stored. Otherwise it runs the
 * parsers, passes the outcome to NotificationProcessor and then stores the digests.
 * observeNotifications reruns the parsers over pending stored notifications, and loadMessages
 * merges messages from every NotificationSource.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.processing;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.util2.Digests;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationDigest;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationFilter;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationFilters;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationSources;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDao;

public class NotificationParser {
    /**
     * Built once in the constructor; findRuleIn tries the matching parsers first and then the
     * rest, each group in array order.
     */
    private final AbstractTransactionParser[] rules;
    private final NotificationFilter[] filters;
    private final NotificationProcessor repository;
    /**
     * Queried only in parse; observeNotifications and loadMessages don't check the permission.
     */
    private final AccessControlService preferences;
    private final HandledMessageDigestDao notificationDao;
    private final dagger.Lazy<NotificationSources> sourcesProvider;

    public NotificationParser(NotificationFilters notificationFilters,
                              NotificationParsers notificationParsers,
                              HandledMessageDigestDao notificationDao,
                              NotificationProcessor repository,
                              dagger.Lazy<NotificationSources> sourcesProvider,
                              AccessControlService preferences) {
        this.rules = notificationParsers.createParsers();
        this.filters = notificationFilters.getFilters();
        this.notificationDao = notificationDao;
        this.repository = repository;
        this.sourcesProvider = sourcesProvider;
        this.preferences = preferences;
    }

    // Digests for the received second, the following second and the exact millisecond.
    private List<String> computeDigests(NotificationMessage message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // A null receivedAt throws NullPointerException here; parse catches it and returns
        // Completable.error.
        final long createdMs = message.getReceivedAt().getTime();
        ArrayList<String> digests = new ArrayList<>();

        // Integer division drops the milliseconds: a receivedAt of 1700000000123 gives
        // "1700000000:S", "1700000001:S" and "1700000000123:S" for subtext S. A null subtext
        // becomes the text null.
        long seconds = createdMs / 1000;
        digests.add(Digests.sha256(seconds + ":" + message.getSubtext()));
        digests.add(Digests.sha256((seconds + 1) + ":" + message.getSubtext()));
        // Must stay the last element, because saveDigests removes the final entry as the
        // millisecond digest.
        digests.add(Digests.sha256(createdMs + ":" + message.getSubtext()));

        return digests;
    }

    /**
     * parse excludes any message that some filter excludes. With no filters, nothing is excluded.
     */
    private boolean matchesFilter(NotificationMessage notification)   {
        // Stops at the first filter that excludes; true means parse skips the message.
        for (NotificationFilter filter : filters) {
            if (filter.excludes(notification)) return true;
        }

        return false;
    }

    private ParseResult findRule(NotificationMessage notification) throws Exception {
        return findRuleIn(notification, rules);
    }

    // Parsers that match the message are tried first, the others afterwards.
    private static ParseResult findRuleIn(NotificationMessage notification,
                                          AbstractTransactionParser[] parsers) throws Exception {

        List<AbstractTransactionParser> restOfSet = new ArrayList<>();

        // Example: parsers A, B and C, where only C.matches() is true, are tried in the order C,
        // A, B, and the first non-null ParseResult wins. Exceptions propagate to the caller.
        for (AbstractTransactionParser parser : parsers) {
            if (!parser.matches(notification)) {
                restOfSet.add(parser);
                continue;
            }

            // A matching parser whose findMatch returns null is not retried in the loop below.
            ParseResult dataSets = parser.findMatch(notification);

            if (dataSets != null) {
                return dataSets;
            }
        }

        for (AbstractTransactionParser parser : restOfSet) {
            ParseResult dataSets = parser.findMatch(notification);

            if (dataSets != null) {
                return dataSets;
            }
        }

        // Null is handled differently from an unmatched ParseResult: parse then calls
        // createNotificationFor, and processStored completes without writing.
        return null;
    }

    // The millisecond digest is dropped; only the second-based digests are stored.
    private io.reactivex.Completable saveDigests(List<String> digests) {
        // Trims the caller's list in place, keeping the two second-based digests from
        // computeDigests.
        digests.remove(digests.size() - 1);

        final List<NotificationDigest> digestItems = new ArrayList<>();

        for (String digest : digests) {
            NotificationDigest digestItem = new NotificationDigest();

            digestItem.setDigest(digest);
            // Stamped with the time of this call, not the message's receipt time.
            digestItem.setCreatedAt(new Date());

            digestItems.add(digestItem);
        }

        return notificationDao.insertDigests(digestItems);
    }

    /**
     * Reprocesses an already stored notification. A matched result saves it, and an unmatched one
     * creates notifications from its data sets, passing storedNotification along. A parser
     * exception goes to Completable.error.
     */
    private io.reactivex.Completable processStored(StoredNotification storedNotification) {
        final NotificationMessage notification = storedNotification.getMessage();
        final ParseResult parsed;

        try {
            parsed = findRule(notification);
        } catch (Exception e) {
            return io.reactivex.Completable.error(e);
        }

        if (parsed == null) {
            return io.reactivex.Completable.complete();
        }

        // Unlike parse, a matched result here still goes to saveNotification, and no digests are
        // checked or stored.
        if (!parsed.isMatched()) {
            return repository.createNotifications(notification, parsed.getDataSets(), storedNotification);
        } else {
            return repository.saveNotification(storedNotification);
        }
    }

    /**
     * The permission check, filters, digest lookup and parsers run synchronously inside parse. The
     * returned Completable runs the processor's work first, then the digest insert.
     */
    public io.reactivex.Completable parse(NotificationMessage notification, boolean checkForExisting) {
        // Without the permission nothing is written, not even digests.
        if (!preferences.hasPermission("parse-message")) {
            return io.reactivex.Completable.complete();
        }

        if(matchesFilter(notification)) {
            return io.reactivex.Completable.complete();
        }

        final List<String> digests;
        final ParseResult parsed;
        final io.reactivex.Completable operation;

        try {
            digests = computeDigests(notification);

            // A digest hit completes without running the parsers or writing anything.
            if (notificationDao.hasDigests(digests)) {
                return io.reactivex.Completable.complete();
            }

            parsed = findRule(notification);
        } catch (Exception e) {
            return io.reactivex.Completable.error(e);
        }

        if (parsed == null) {
            operation = repository.createNotificationFor(notification);
        } else if (parsed.isMatched()) {
            // A matched result creates nothing, though the digests are still stored below.
            operation = io.reactivex.Completable.complete();
        } else {
            final List historyItems;

            // With checkForExisting, filterUnhandled decides the data sets. Otherwise all data
            // sets pass only when anyEnabled is false. Example: checkForExisting false with
            // anyEnabled true passes an empty list, yet the digests are still saved.
            if (checkForExisting) {
                historyItems = repository.filterUnhandled(parsed.getDataSets());
            } else if (!repository.anyEnabled(parsed.getDataSets())) {
                historyItems = parsed.getDataSets();
            } else {
                historyItems = new ArrayList<>();
            }

            // Passes null where processStored passes the stored notification being reprocessed.
            operation = repository.createNotifications(notification, historyItems, null);
        }

        // saveDigests runs now and trims the list, but andThen subscribes its Completable only
        // after operation completes; an error from operation skips it.
        return operation.andThen(saveDigests(digests));
    }

    public Observable<List<NotificationMessage>> loadMessages(DateRange dateRange) {
        // Sources are read from sourcesProvider on every call. With no sources, Observable.empty() is
        // returned unchanged.
        Observable<List<NotificationMessage>> sources = Observable.empty();

        for (NotificationSource source : sourcesProvider.get().getSources()) {
            // An error from any merged source ends the whole Observable; each source is called
            // with dateRange and 10.
            sources = sources.mergeWith(source.loadNotifications(dateRange, 10));
        }

        return sources;
    }

    /**
     * Emits one VoidResult per pending stored notification, either success or failure carrying the
     * error, so one failing item doesn't end the stream. An error from loadPending itself still
     * does.
     */
    public Observable<VoidResult> observeNotifications(DateRange dateRange) {
        //noinspection rawtypes
        return repository.loadPending(dateRange)
                .flatMapIterable(ListUnwrapper.INSTANCE)
                .flatMap(storedNotification -> processStored((StoredNotification) storedNotification)
                        .andThen(Observable.just(VoidResult.success()))
                        .onErrorResumeNext((Throwable error) -> Observable.just(VoidResult.failure(error))));
    }
}
