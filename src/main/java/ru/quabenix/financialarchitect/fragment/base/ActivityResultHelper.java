package ru.quabenix.financialarchitect.fragment.base;

import io.reactivex.functions.BiConsumer;

public final class ActivityResultHelper {
    /**
     * Raw BiConsumer parameters accept the typed launchers that the fragments pass in unchanged.
     */
    @SuppressWarnings("unchecked")
    public static void registerLaunchers(FragmentHost host, BiConsumer fragmentLauncher, BiConsumer intentLauncher) {
        // The host's delegate keeps the request code and routes the result back; a failed launch
        // goes to the host's error handling.
        try {
            host.getDelegate().launchForResult(fragmentLauncher, intentLauncher);
        } catch (Exception e) {
            host.handleError(e);
        }
    }
}
