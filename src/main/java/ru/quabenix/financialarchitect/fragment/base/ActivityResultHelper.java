package ru.quabenix.financialarchitect.fragment.base;

import g.a.w.b;

public final class ActivityResultHelper {
    /**
     * Raw b parameters accept the typed launchers that the fragments pass in unchanged.
     */
    public static void registerLaunchers(FragmentHost host, b fragmentLauncher, b intentLauncher) {
    }
}
