/*
 * Bridges a Single to LiveData<T>. create subscribes at once; a success value is posted and the
 * subscription released, while an error only releases it, so observers receive nothing. Each
 * observer is wrapped and removed after its first value, and observerMap links the caller's
 * observer to its wrapper.
 */
package ru.quabenix.financialarchitect.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * LiveData, значение которой берется из {@link Single}.
 * Имеет только одно значение, ошибка источника наблюдателям не передается.
 * Каждый наблюдатель получает одно значение и затем отписывается.
 */
public class SingleLiveData<T> extends LiveData<T> implements SingleObserver<T>, Disposable {

    /**
     * Maps each caller observer to its wrapper so that removeObserver can accept the original.
     */
    private final Map<Observer<? super T>, Observer<? super T>> observerMap = new HashMap<>();

    final AtomicReference<Disposable> disposable = new AtomicReference<>();

    private SingleLiveData() {

    }

    public static <T> SingleLiveData<T> create(Single<T> source) {
        SingleLiveData<T> liveData = new SingleLiveData<>();
        source.subscribe(liveData);
        return liveData;
    }

    // region SingleObserver

    @Override
    public void onSuccess(T t) {
        // postValue hands the value to the main thread, and LiveData keeps it for observers that
        // attach later.
        postValue(t);
        dispose();
    }

    @Override
    public void onError(Throwable e) {
        // Nothing is posted here, so observers stay registered and keep waiting.
        dispose();
    }

    // endregion

    // region Disposable

    @Override
    public final void onSubscribe(Disposable d) {
        // setOnce accepts only the first disposable, so onStart runs at most once.
        if (EndConsumerHelper.setOnce(disposable, d, SingleLiveData.class)) {
            onStart();
        }
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(disposable);
    }

    @Override
    public final boolean isDisposed() {
        return disposable.get() == DisposableHelper.DISPOSED;
    }

    // endregion

    /**
     * Вызывается при подписке на источник.
     */
    protected void onStart() {

    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        Observer<T> wrapper = new Observer<T>() {
            @Override
            public void onChanged(T result) {
                observer.onChanged(result);
                // The wrapper removes its own map entry and then removes itself, so the lookup in
                // removeObserver misses and the wrapper goes straight to the superclass.
                observerMap.remove(observer);
                removeObserver(this);
            }
        };
        observerMap.put(observer, wrapper);
        super.observe(owner, wrapper);
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        Observer<? super T> wrapper = observerMap.get(observer);
        if (wrapper != null) {
            observerMap.remove(observer);
            // Swaps in the wrapper, because the superclass only knows the wrapper.
            observer = wrapper;
        }
        super.removeObserver(observer);
    }

}
