package ru.quabenix.financialarchitect.ui.filters.menu;

import android.content.Context;

/**
 * Holds the application context the menu entries read their strings through. Set once when the
 * application starts.
 */
public final class AppContext {

    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
