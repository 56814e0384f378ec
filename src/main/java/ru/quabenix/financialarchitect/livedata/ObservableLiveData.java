package ru.quabenix.financialarchitect.livedata;

import androidx.lifecycle.LiveData;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import ru.quabenix.financialarchitect.common.AppLogger;

/**
 * Обычная лайв дата, передающая значения наблюдаемой, пока у неё есть активные наблюдатели.
 */
public class ObservableLiveData<T> extends LiveData<T> {

    private Observable<T> source;

    private Disposable disposable;

    private ObservableLiveData(Observable<T> source) {
        this.source = source;
    }

    public static <T> ObservableLiveData<T> from(Observable<T> source) {
        return new ObservableLiveData<>(source);
    }

    // region LiveData

    @Override
    protected void onActive() {
        super.onActive();
        // The Disposable returned by source.subscribe is kept so that onInactive can release it. A new
        // one is taken on each activation.
        disposable = source.subscribe(value -> postValue(value),
                AppLogger::logException);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // The field is cleared after dispose so that it never holds a handle that is already
        // released.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    // endregion

}
