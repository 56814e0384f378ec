/*
 * Contract for recording message digests as handled and for checking synchronously whether any
 * digest in a list was recorded.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.storage;

import io.reactivex.Completable;

import java.util.List;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationDigest;

public interface HandledMessageDigestDao {

    Completable insertDigests(List<NotificationDigest> digests);

    Boolean hasDigests(List<String> digests);
}
