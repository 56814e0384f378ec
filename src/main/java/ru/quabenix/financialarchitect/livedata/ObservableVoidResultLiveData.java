package ru.quabenix.financialarchitect.livedata;

import androidx.lifecycle.LiveData;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * LiveData, имеющая два значения: ошибку и успех. Значение LiveData
 * ограничено {@link VoidResult}; ошибка источника передается как {@link VoidResult} с ошибкой.
 * Подписка на источник активна, пока у LiveData есть активные наблюдатели.
 */
public class ObservableVoidResultLiveData extends LiveData<VoidResult> {

    private Observable<VoidResult> source;

    private Disposable disposable;

    private ObservableVoidResultLiveData(Observable<VoidResult> source) {
        this.source = source;
    }

    public static ObservableVoidResultLiveData from(Observable<VoidResult> source) {
        return new ObservableVoidResultLiveData(source);
    }

    // region LiveData

    @Override
    protected void onActive() {
        super.onActive();
        // This runs on every activation, so each one makes a new subscription. Source errors
        // become VoidResult.failure instead of going without an error handler.
        disposable = source.subscribe(result -> postValue(result),
                e -> postValue(VoidResult.failure(e)));
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Setting the field to null after dispose gives the next onActive a clean start. The null
        // check covers onInactive without an earlier onActive.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    // endregion

}
