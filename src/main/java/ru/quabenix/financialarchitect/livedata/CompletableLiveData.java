/*
 * Bridges a Completable to LiveData<VoidResult>. create subscribes the instance at once; the
 * terminal event is posted as success or failure, and then the upstream subscription is released.
 * Each observer is wrapped so that it is removed after its first delivery, and observerMap links
 * the caller's observer to its wrapper so removeObserver works with the original.
 */
package ru.quabenix.financialarchitect.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * LiveData, значение которой берется из {@link Completable}.
 * Имеет два значения: ошибку и успех. Каждый наблюдатель получает одно значение и затем отписывается.
 */
public class CompletableLiveData extends LiveData<VoidResult> implements CompletableObserver, Disposable {

    /**
     * The key is the caller's observer and the value is its wrapper; observing with the same
     * observer again replaces the earlier entry.
     */
    private final Map<Observer<? super VoidResult>, Observer<? super VoidResult>> observerMap = new HashMap<>();

    /**
     * Holds the upstream subscription; it becomes DISPOSED after a terminal event or an explicit
     * dispose.
     */
    final AtomicReference<Disposable> currentDisposable = new AtomicReference<>();

    private CompletableLiveData() {

    }

    public static CompletableLiveData create(Completable source) {
        CompletableLiveData liveData = new CompletableLiveData();
        // Subscribing before any observer is attached works because LiveData keeps the last posted
        // value and delivers it to observers added later.
        source.subscribe(liveData);
        return liveData;
    }

    // region CompletableObserver

    @Override
    public void onError(Throwable e) {
        postValue(VoidResult.failure(e));
        // The source has terminated, so the subscription is released right after posting.
        dispose();
    }

    @Override
    public void onComplete() {
        postValue(VoidResult.success());
        dispose();
    }

    // endregion

    // region Disposable

    @Override
    public final void onSubscribe(Disposable d) {
        // setOnce accepts only the first disposable and refuses any later one, so onStart runs at
        // most once.
        if (EndConsumerHelper.setOnce(currentDisposable, d, CompletableLiveData.class)) {
            onStart();
        }
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(currentDisposable);
    }

    @Override
    public final boolean isDisposed() {
        return currentDisposable.get() == DisposableHelper.DISPOSED;

    }

    // endregion

    // region Protected Methods

    /**
     * Вызывается при подписке на источник.
     */
    protected void onStart() {

    }

    // endregion

    @Override
    public void observe(LifecycleOwner owner, Observer<? super VoidResult> observer) {
        Observer<VoidResult> wrapper = new Observer<VoidResult>() {
            @Override
            public void onChanged(VoidResult result) {
                observer.onChanged(result);
                // The original observer is passed, so the map lookup finds and removes this
                // wrapper.
                removeObserver(observer);
            }
        };
        observerMap.put(observer, wrapper);
        super.observe(owner, wrapper);
    }

    @Override
    public void removeObserver(Observer<? super VoidResult> observer) {
        Observer<? super VoidResult> wrapper = observerMap.get(observer);
        if (wrapper != null) {
            observerMap.remove(observer);
            // An observer that is not a key goes straight to the superclass.
            observer = wrapper;

        }
        // Gets the wrapper when the observer was registered through observe, or the observer
        // itself otherwise.
        super.removeObserver(observer);
    }

}
