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
 * Имеет два значения: ошибку и успех. Каждый наблюдатель получает одно значение и затем отписывается.
 */
public class SingleResultLiveData<T> extends LiveData<Result<T>> implements SingleObserver<T>, Disposable {

    private final Map<Observer<? super Result<T>>, Observer<? super Result<T>>> observerMap = new HashMap<>();

    final AtomicReference<Disposable> disposable = new AtomicReference<>();

    private SingleResultLiveData() {

    }

    public static <T> SingleResultLiveData<T> create(Single<T> source) {
        SingleResultLiveData<T> liveData = new SingleResultLiveData<>();
        // The constructor is private, so create is the only way in. The instance is handed to
        // source.subscribe before any observer is attached.
        source.subscribe(liveData);
        return liveData;
    }

    // region SingleObserver

    @Override
    public void onSuccess(T t) {
        // Success and error both arrive as a Result, and observers tell them apart with isSuccess.
        // The source handle is disposed after the value.
        postValue(Result.success(t));
        dispose();
    }

    @Override
    public void onError(Throwable e) {
        postValue(Result.failure(e));
        dispose();
    }

    // endregion

    // region Disposable

    @Override
    public final void onSubscribe(Disposable d) {
        // setOnce accepts only the first Disposable, and onStart runs only then.
        if (EndConsumerHelper.setOnce(disposable, d, SingleResultLiveData.class)) {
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
    public void observe(LifecycleOwner owner, Observer<? super Result<T>> observer) {
        // Each observer is wrapped so that it is removed after its first value and receives at
        // most one.
        Observer<Result<T>> wrapper = new Observer<Result<T>>() {
            @Override
            public void onChanged(Result<T> result) {
                observer.onChanged(result);
                removeObserver(observer);
            }
        };
        // The map is keyed by the caller's observer so that removeObserver(observer) finds the
        // wrapper that was registered.
        observerMap.put(observer, wrapper);
        super.observe(owner, wrapper);
    }

    @Override
    public void removeObserver(Observer<? super Result<T>> observer) {
        Observer<? super Result<T>> wrapper = observerMap.get(observer);
        if (wrapper != null) {
            observerMap.remove(observer);
            // An observer that is not a key, such as a wrapper itself, goes straight to the
            // superclass.
            observer = wrapper;
        }
        super.removeObserver(observer);
    }

}
