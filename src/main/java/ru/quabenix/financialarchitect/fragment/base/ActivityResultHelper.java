package ru.quabenix.financialarchitect.fragment.base;

import io.reactivex.functions.BiConsumer;

public final class ActivityResultHelper {
    /**
     * Raw b parameters accept the typed launchers that the fragments pass in unchanged.
     */
    public static void registerLaunchers(FragmentHost host, BiConsumer fragmentLauncher, BiConsumer intentLauncher) {
    }
}
