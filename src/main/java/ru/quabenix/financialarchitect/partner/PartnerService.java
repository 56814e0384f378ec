/*
 * Connects the partner REST endpoints with the local partner table. Reads come from the DAO.
 * Writes call the server first and change the cache only after that call succeeds. watchPartners
 * polls the server every 15 seconds and swaps the cached list when it differs, wrapping each
 * outcome in a VoidResult so that one failure does not end the stream. Through
 * ThrowingCompletableAction, delete takes a Partner and routes it to deletePartner.
 */
package ru.quabenix.financialarchitect.partner;

import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.partner.storage.PartnerDao;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;

public class PartnerService implements ThrowingCompletableAction {

    private final PartnerApi api;
    private final PartnerDao dao;
    private final DeviceInfo preferences;

    public PartnerService(PartnerApi api, PartnerDao dao, DeviceInfo preferences) {
        this.api = api;
        this.dao = dao;
        this.preferences = preferences;
        Log.d("PartnerService-log", "created");
    }

    /**
     * Fetches the server list and compares it with the current cache using List.equals, which is
     * order-sensitive and element-wise through Partner.equals. An identical list causes no write,
     * so getAll observers get no new emission from this sync.
     */
    private Completable syncPartners() {
        return ApiCall.fromObservable(api.getPartners()).toObservable().flatMapCompletable(response -> {
            Log.d("PartnerService-log", "received partners");
            // blockingFirst blocks the thread running this lambda until the DAO emits its first
            // snapshot of the table.
            if (!response.equals(dao.getAll().blockingFirst())) {
                Log.d("PartnerService-log", "save partners");
                dao.replaceAll(response);
            }
            return Completable.complete();
        });
    }

    @Override
    public Completable toCompletable(Object args) {
        return ActionCompletables.toCompletable(this, args);
    }

    @Override
    public void execute(Object args) {
        ActionCompletables.noOp(this, args);
    }

    @Override
    public Completable delete(Object args) {
        // args must be a Partner; any other type throws ClassCastException here, before any
        // request is made.
        return deletePartner((Partner) args);
    }

    public Observable<VoidResult> watchPartners() {
        Log.d("PartnerService-log", "register partners watcher");
        // The first tick fires at once and later ticks follow every 15 seconds. Because flatMap
        // does not wait, a slow sync can overlap the next tick. The error is caught inside the
        // inner observable, so it becomes a failure result and the interval keeps going. For
        // example, if the server fails at one tick, a failure is emitted and the next tick tries
        // again.
        return Observable.interval(0L, 15L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(ignored -> syncPartners()
                        .andThen(Observable.just(VoidResult.success()))
                        .onErrorResumeNext((Throwable error) -> Observable.just(VoidResult.failure(error))));
    }

    public Completable deletePartner(Partner partner) {
        Log.d("PartnerService-log", "attempt to delete partner #" + partner.getId());
        // The server delete runs first, and a 404 is reported as NotFoundException. The local row
        // is removed only after that call completes, so a failed server delete leaves the cache as
        // it was.
        ApiCall<Void> call = ApiCall.fromObservable(api.deletePartner(partner.getId()));
        call.onCodeError(404, new NotFoundException());
        return call.toCompletable()
                .andThen(dao.delete(partner));
    }

    public Observable<List<Partner>> getPartners() {
        return dao.getAll().subscribeOn(Schedulers.io());
    }

    /**
     * If no row has this id, the Single fails with Room's EmptyResultSetException instead of
     * emitting null.
     */
    public Single<Partner> getPartner(long partnerId) {
        Log.d("PartnerService-log", "attempt to fetch partner #" + partnerId);
        return dao.getById(partnerId)
                .subscribeOn(Schedulers.io());
    }

    public Completable requestSync() {
        Log.d("PartnerService-log", "sync partners request ... ");
        return syncPartners();
    }

    /**
     * Picks create or update from isNew. On success, the partner in the server response is saved
     * with INSERT OR REPLACE, so an id the server assigned to a new partner is stored too.
     */
    public Completable savePartner(Partner partner) {
        Single<Response<Partner>> request;
        if (partner.isNew()) {
            Log.d("PartnerService-log", "attempt to create new partner");
            request = api.createPartner(partner, preferences.getLocale());
        } else {
            Log.d("PartnerService-log", "attempt to save partner #" + partner.getId());
            request = api.updatePartner(partner.getId(), partner);
        }
        ApiCall<Partner> apiCall = ApiCall.fromObservable(request);
        // HTTP 400, 404 and 422 are turned into these typed exceptions so callers can tell them
        // apart.
        apiCall.onCodeError(400, new BadRequestException());
        apiCall.onCodeError(404, new NotFoundException());
        apiCall.onCodeError(422, new ValidationException());
        return apiCall.toObservable()
                .flatMapCompletable(dao::save);
    }

    /**
     * Signals that the server returned 404 for the partner
     */
    public static class NotFoundException extends Exception {

    }

    public static class BadRequestException extends Exception {

    }

    public static class ValidationException extends Exception {

    }

}
