/*
 * Base for repositories: holds the Context used to build queries and an optional URI change
 * listener, which stays null until setListener is called.
 */
package ru.quabenix.financialarchitect.data;

import android.content.Context;

import ru.quabenix.financialarchitect.loader.UriChangeObserver;

abstract public class BaseRepository {
    protected Context context;
    protected UriChangeObserver listener;

    protected BaseRepository(Context context) {
        this.context = context;
    }

    public void setListener(UriChangeObserver listener) {
        this.listener = listener;
    }
}
