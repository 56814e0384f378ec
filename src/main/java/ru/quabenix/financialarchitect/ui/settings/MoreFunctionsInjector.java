/*
 * Sets the backup controller on a MoreFunctionsFragment from outside, through its package-private
 * field.
 */
package ru.quabenix.financialarchitect.ui.settings;

import ru.quabenix.financialarchitect.core.features.backup.DataBackupController;

public final class MoreFunctionsInjector {
    public static void setActions(final MoreFunctionsFragment fragment,
                                  final DataBackupController actions) {
        fragment.actions = actions;
    }
}
