/*
 * Keeps the current subscription in a BehaviorSubject and exposes it as a de-duplicated stream.
 * The first read starts a background load from the SubscriptionDao held in remoteStore.
 * syncSubscription fetches from the SubscriptionApi held in localStore, and a differing result is
 * written by saveSubscription to remoteStore and then emitted. observeAccount loads and syncs when
 * an account is present and resets to EMPTY when it is absent; registerWatcher repeats the sync
 * every 7 seconds.
 */
package ru.quabenix.financialarchitect.subscription.service;

import android.accounts.Account;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import io.reactivex.Completable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableVoidResultLiveData;
import ru.quabenix.financialarchitect.livedata.Result;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.subscription.SubscriptionApi;
import ru.quabenix.financialarchitect.subscription.db.SubscriptionDao;
import ru.quabenix.financialarchitect.subscription.model.Subscription;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class SubscriptionService {
    private final SubscriptionApi localStore;
    private final SubscriptionDao remoteStore;
    /**
     * Holds the latest subscription; hasValue tells whether anything has been loaded or saved yet.
     */
    private final BehaviorSubject<Subscription> subscriptionSubject = BehaviorSubject.create();
    /**
     * Consumers see consecutive repeats filtered out by Subscription.equals, so saving an equal
     * record does not notify them again.
     */
    private final Observable<Subscription> subscriptionStream;

    private Disposable accountSubscription;
    /**
     * Skips a new load while one is marked running; it is reset in finally, so a failed load
     * allows another attempt.
     */
    private boolean isLoading = false;

    public SubscriptionService(
            SubscriptionApi localStore,
            SubscriptionDao remoteStore
    ) {
        this.remoteStore = remoteStore;
        this.localStore = localStore;

        this.subscriptionStream = this.subscriptionSubject
                .distinctUntilChanged()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }


    private void clearSubscription() {
        Log.d("SubscriptionService-log", "clearing subscription ... ");
        // Saving EMPTY also writes it to remoteStore, so the cleared state is stored and observers
        // receive it.
        saveSubscription(Subscription.EMPTY)
                .subscribe(RunnableCompletableObserver.empty());
    }


    private void loadSubscription() {
        if (isLoading) {
            return;
        }

        // The load runs on the io scheduler, so callers return at once and receive the value when
        // it is emitted.
        Completable.fromAction(() -> {
            isLoading = true;

            try {
                Log.d("SubscriptionService-log", "loading subscription ... ");

                Subscription subscription = BlockingHelper.firstWithRetry(
                        remoteStore.observe().subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                        5,
                        500
                );
                // A value already pushed by saveSubscription wins; the loaded one is emitted only
                // while the subject is still empty.
                if (!subscriptionSubject.hasValue()) subscriptionSubject.onNext(subscription);

                Log.d("SubscriptionService-log", "subscription loaded");
            } finally {
                isLoading = false;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(RunnableCompletableObserver.empty());

    }


    private Completable syncSubscription() {
        Completable result = ApiCall.fromObservable(localStore.fetchSubscription()).toObservable()
                .flatMapCompletable(subscription -> {
                    Log.d("SubscriptionService-log", "subscription received");
                    // A fetched record equal to the current one causes no write and no emission;
                    // getCurrentSubscription may itself start a load.
                    boolean changed = !subscription.equals(getCurrentSubscription());
                    if (changed) {
                        Log.d("SubscriptionService-log", "subscription saved");
                        return this.saveSubscription(subscription);
                    } else {
                        return Completable.complete();
                    }
                });

        return result;
    }


    public ObservableVoidResultLiveData registerWatcher() {
        Log.d("SubscriptionService-log", "register subscription watcher");
        // Ticks start at once and then come every 7 seconds; each sync error becomes a
        // VoidResult.failure item instead of ending the stream, so later ticks still sync.
        Observable<VoidResult> watcher = Observable.interval(0, 7, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(
                        tick -> this.syncSubscription()
                                .andThen(Observable.just(VoidResult.success()))
                                .onErrorResumeNext((Throwable error) -> Observable.just(VoidResult.failure(error)))
                );

        return ObservableVoidResultLiveData.from(watcher);
    }


    public LiveData<Result<Subscription>> getSubscriptionLiveData() {
        return Transformations.distinctUntilChanged(ObservableResultLiveData.from(getSubscriptionObservable()));
    }

    public Subscription getCurrentSubscription() {
        return BlockingHelper.firstWithRetry(this.getSubscriptionObservable(), 3);
    }


    public Observable<Subscription> getSubscriptionObservable() {
        // While the subject is empty, every call asks loadSubscription to run.
        if (!subscriptionSubject.hasValue()) {
            loadSubscription();
        }

        return subscriptionStream;
    }


    public void unregisterAccountObservable() {
        // A second call does nothing because the field is cleared after disposing, which also lets
        // observeAccount register again.
        if (accountSubscription != null) {
            accountSubscription.dispose();
            accountSubscription = null;
            Log.d("SubscriptionService-log", "unregistered account observable");
        }
    }


    public Completable requestSync() {
        Log.d("SubscriptionService-log", "sync subscription request");
        return syncSubscription();
    }


    /**
     * Package-private so PartnershipConfirmer can save server responses. remoteStore.replace runs
     * before onNext, so a failing write stops the emission.
     */
    Completable saveSubscription(Subscription subscription) {
        return Completable.fromRunnable(() -> {
            remoteStore.replace(subscription);
            Log.d("SubscriptionService-log", "subscription saved");
            subscriptionSubject.onNext(subscription);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }


    public void observeAccount(Observable<Result<Account>> accountObservable) {
        // Only the first registration is kept until unregisterAccountObservable clears it.
        if (accountSubscription != null) {
            return;
        }


        // Account is null if it isn't exist
        accountSubscription = accountObservable.subscribe(accountResult -> {
            // Failed account results are ignored and leave the current subscription as it is.
            if (!accountResult.isSuccess()) {
                return;
            }

            Account account = accountResult.getValue();

            // A present account loads stored data and starts a sync; a null account resets the
            // subscription to EMPTY.
            if (account != null) {
                loadSubscription();
                syncSubscription().subscribe(RunnableCompletableObserver.empty());
            } else {
                clearSubscription();
            }
        });

        Log.d("SubscriptionService-log", "registered account observable");
    }
}
