package ru.quabenix.financialarchitect.livedata;

import androidx.lifecycle.LiveData;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * LiveData, имеющая два значения: ошибку и успех. Значения и ошибки наблюдаемой
 * оборачиваются в {@link Result}. Подписка на источник активна, пока у LiveData
 * есть активные наблюдатели.
 */
public class ObservableResultLiveData<T> extends LiveData<Result<T>> {

    private Observable<T> source;

    private Disposable disposable;

    private ObservableResultLiveData(Observable<T> source) {
        this.source = source;
    }

    public static <T> ObservableResultLiveData<T> from(Observable<T> source) {
        return new ObservableResultLiveData<>(source);
    }

    // region LiveData

    @Override
    protected void onActive() {
        super.onActive();
        // Each item becomes Result.success and a source error becomes Result.failure, so observers
        // get one type for both. Every activation makes a new subscription.
        disposable = source.subscribe(result -> postValue(Result.success(result)),
                e -> postValue(Result.failure(e)));
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Disposing here stops the source while there are no active observers, until the next
        // onActive.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    // endregion

}
