// Stand-in for androidx.room:room-rxjava2 (not served here): a small working replacement for the
// RxRoom helpers that the DAOs call, built on room-runtime's InvalidationTracker and RxJava 2.
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {

    /** Marks "run the query now": once on subscription, then once per invalidation. */
    private static final Object RERUN = new Object();

    /**
     * Runs the callable on the database's query executor (the transaction executor when
     * inTransaction) when subscribed, and again each time one of tableNames is invalidated. A null
     * result emits nothing. Disposing removes the invalidation observer.
     */
    public static <T> Observable<T> createObservable(final RoomDatabase database,
            final boolean inTransaction, final String[] tableNames, final Callable<T> callable) {
        Executor executor = inTransaction
                ? database.getTransactionExecutor()
                : database.getQueryExecutor();
        Scheduler scheduler = Schedulers.from(executor);
        Observable<Object> reruns = Observable.create(emitter -> {
            final InvalidationTracker tracker = database.getInvalidationTracker();
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    emitter.onNext(RERUN);
                }
            };
            tracker.addObserver(observer);
            emitter.setDisposable(Disposables.fromAction(() -> tracker.removeObserver(observer)));
            emitter.onNext(RERUN);
        });
        return reruns
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .concatMapMaybe(rerun -> Maybe.fromCallable(callable));
    }

    /**
     * Runs the callable on each subscription, on the subscriber's thread. An exception thrown by
     * the callable, EmptyResultSetException included, fails the Single.
     */
    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.create(emitter -> {
            final T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                emitter.tryOnError(e);
                return;
            }
            emitter.onSuccess(result);
        });
    }
}
