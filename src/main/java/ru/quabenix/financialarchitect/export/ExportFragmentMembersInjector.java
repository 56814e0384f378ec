/*
 * Dagger Android injector for ExportFragment, together with its factory type.
 */
package ru.quabenix.financialarchitect.export;

import dagger.android.AndroidInjector;

public interface ExportFragmentMembersInjector extends AndroidInjector<ExportFragment> {
    interface Factory extends AndroidInjector.Factory<ExportFragment> {}
}
