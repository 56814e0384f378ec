package ru.quabenix.financialarchitect.loader;

import android.content.Context;

/**
 * Загрузчик на основе {@link androidx.loader.content.AsyncTaskLoader}, который обладает защитой от исключений и предоставляет
 * дополнительный метод {@link #onLoadError(Exception)} для обработки исключения.
 *
 * В отличие от стандартной реализации, данная дополнительно поддерживает наблюдение за
 * URI'ами через {@link UriChangeObserver}.
 *
 * @param <D> Тип возвращаемых данных
 */
public abstract class SafeAsyncLoader<D> extends androidx.loader.content.AsyncTaskLoader<D> {
	private D result;
	private Exception loadException = null;
	protected UriChangeObserver observer;

	protected SafeAsyncLoader(Context context) {
		super(context);
	}

	/**
	 * Выполнение загрузки данных. В случае возникновения ошибки отлавливает исключение и
	 * помещает его в {@link #loadException}.
	 *
	 * @return данные или {@code null}, если ошибка.
	 */
	@Override
	public D loadInBackground() {
		try {
			// Cleared before every load so an error from an earlier run is not reported again
			// after a successful one.
			loadException = null;
			return doLoad();
		}
		catch(Exception ex) {
			// The exception is kept for f, which then calls onLoadError instead of passing the
			// null on.
			loadException = ex;
			return null;
		}
	}

	/**
	 * Реализация загрузки данных
	 *
	 * @return данные
	 */
	public abstract D doLoad();

	/**
	 * Метод, вызываемый в случае возникновения ошибки
	 *
	 * @param e исключение
	 */
	public abstract void onLoadError(Exception e);

	/**
	 * Если возникла ошибка, то вызывается {@link #onLoadError(Exception)}
	 * с передачей исключения. В противном случае возвращаются данные.
	 *
	 * @param data результат
	 */
	@Override
	public void deliverResult(D data) {
    	if(isReset()) return;
    	// Stored even when it is null after an error, so the next s loads again instead of
    	// redelivering.
    	result = data;
			if(isStarted()) {
      	if(loadException == null) super.deliverResult(data);
      	else {
					onLoadError(loadException);
				}
    }
	}

	@Override
	protected void onReset() {
		onStopLoading();
  	// Dropping the cached result makes the next s load again.
  	if(result != null) result = null;

		// удаляем зарегистрированные слушатели
		if(observer != null) {
			observer.unregister();
			observer = null;
		}
	}

	/**
	 * Создание наблюдателя за URI и запуск загрузки
	 */
	@Override
	protected void onStartLoading() {
		// Если уже имеем результат, то возвращаем его
		if(result != null) deliverResult(result);

		// регистрируем слушатель на URI'ы
		if(observer == null) {
			// Created once until r unregisters and drops it. It listens to nothing until a URI is
			// passed to observer.register.
			observer = new UriChangeObserver(getContext());
			// Every change notification on a registered URI calls p.
			observer.setCallback(this::onContentChanged);
		}
		// если принудительно обновлять или нет данных, то загружаем их заново
    if(takeContentChanged() || result == null) {
			// Also reached when the last load failed, since f stored null then.
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
    cancelLoad();
	}
}
