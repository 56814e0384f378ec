package ru.quabenix.financialarchitect.ui.filters.menu;

import android.content.Context;

/**
 * Holds the context the menu entries read their strings and build their dialogs through: the
 * application's at start, then the screen's whose menu was attached last.
 */
public final class AppContext {

    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
