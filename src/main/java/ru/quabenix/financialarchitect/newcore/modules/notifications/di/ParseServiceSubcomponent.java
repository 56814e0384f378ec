/*
 * Declares a dagger.android injector for AndroidParseService; the empty nested Builder is its
 * AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.AndroidParseService;

public interface ParseServiceSubcomponent extends dagger.android.AndroidInjector<AndroidParseService> {
    interface Builder extends dagger.android.AndroidInjector.Factory<AndroidParseService> {

    }
}
