/*
 * Injects the SyncService into SyncSettingsFragment's package-private field, which reload later
 * reads.
 */
package ru.quabenix.financialarchitect.sync.dialog;

import ru.quabenix.financialarchitect.sync2.SyncService;

public final class SyncSettingsFragmentBinder {
    public static void setPresenter(SyncSettingsFragment fragment, SyncService presenter) {
        fragment.presenter = presenter;
    }
}
