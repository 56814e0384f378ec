package ru.quabenix.financialarchitect.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util.ErrorReporter;

/**
 * Загрузчик Cursor,
 * который на основе {@link androidx.loader.content.CursorLoader}
 * позволяет безопасно выполнить запрос в БД.
 */
public class SafeCursorLoader extends androidx.loader.content.CursorLoader {
    /** Произошедшая ошибка при загрузке */
    private Exception loadError = null;

    /**
     * Инициализация параметрами того же набора, что и для {@link androidx.loader.content.CursorLoader}
     */
    public SafeCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                                          String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Если возникла ошибка, то она логируется и показывается пользователю
     * @param cursor курсор
     */
    @Override
    public void deliverResult(Cursor cursor) {
        // loadError stays set until the next loadInBackground run clears it.
        if(loadError != null) {
            AppLogger.logException(loadError);
            ErrorReporter.showError(getContext(), loadError);
        }
        // The cursor is passed on even after an error, and is null in that case.
        super.deliverResult(cursor);
    }

    @Override
    public Cursor loadInBackground() {
        try {
            // Reset first so a failure from an earlier run is not shown again.
            loadError = null;
            return super.loadInBackground();
        }
        catch(Exception ex) {
            loadError = ex;
            return null;
        }
    }
}
