/*
 * Binds ContainerActivity to a dagger-android injector whose Factory builds it when the activity
 * is injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.ContainerActivity;

public interface ContainerActivitySubcomponent extends dagger.android.AndroidInjector<ContainerActivity> {

    interface Factory extends dagger.android.AndroidInjector.Factory<ContainerActivity> {
    }
}
