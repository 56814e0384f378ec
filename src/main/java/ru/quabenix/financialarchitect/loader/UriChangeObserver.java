package ru.quabenix.financialarchitect.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.HashSet;

public class UriChangeObserver extends ContentObserver {
	private final HashSet<Uri> registeredUris = new HashSet<>();
	/** Контекст, к которому привязаны действия */
	private final Context context;
	private Runnable callback = null;

	public UriChangeObserver(Context context) {
		// Handler binds to the calling thread's Looper, so construct on a thread that has one;
		// changes are delivered there.
		super(new Handler());
		this.context = context;
	}

	/**
	 * Регистрация слушателя на URI
	 *
	 * @param uri URI
	 */
	public void register(Uri uri) {
  	if(!registeredUris.contains(uri)) {
    	// true also reports changes to descendant URIs. The set keeps one URI from being
    	// registered twice.
    	context.getContentResolver().registerContentObserver(uri, true, this);
			registeredUris.add(uri);
		}
	}

	/**
	 * Удаление слушателя
	 */
	public void unregister() {
		// One call drops every URI, since they all share this observer.
		context.getContentResolver().unregisterContentObserver(this);
		registeredUris.clear();
	}

	/**
	 * Callback, который вызывается при каждом уведомлении об изменении
	 *
	 * @param callback вызываемое действие
	 */
	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	@Override
	public void onChange(boolean selfChange) {
		onChange(selfChange, null);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		// Runs for any registered URI; which one changed is not passed on.
		if(callback != null) callback.run();
	}
}
