/*
 * Starts injection for the whole app. inject builds the root component from the Application,
 * injects the application, then registers activity lifecycle callbacks. Each newly created
 * activity passes through attachInjector, which injects it if it is Injectable. For
 * FragmentActivity hosts, attachInjector also registers fragment callbacks that inject Injectable
 * fragments as they attach. inject has to run before any activity is created, because activities
 * created before the callbacks are registered never reach attachInjector.
 */
package ru.quabenix.financialarchitect.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.quabenix.financialarchitect.FinancialArchitectApplication;

public class AppInjector {
    public static void inject(FinancialArchitectApplication app) {
        AppComponent.Builder builder = DaggerAppComponent.builder();
        builder.application(app);
        AppComponent appComponent = builder.build();
        // Runs before the callbacks are registered, since AndroidInjection.inject looks up its
        // injector through the application, which must already be filled.
        appComponent.inject(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                attachInjector(activity);
            }

            // Only creation is used; the interface requires this and the following callbacks, so
            // they stay empty.
            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * The two checks are independent, so an activity that is both Injectable and a FragmentActivity gets both
     * steps.
     */
    private static void attachInjector(Activity activity) {
        if (activity instanceof Injectable) {
            dagger.android.AndroidInjection.inject(activity);
        }
        if (activity instanceof FragmentActivity) {
            // Injects fragments of this activity as they get attached
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
                            // The callbacks are registered with the recursive flag set to true, so
                            // fragments nested inside other fragments also pass this check.
                            if (fragment instanceof Injectable) {
                                dagger.android.support.AndroidSupportInjection.inject(fragment);
                            }
                            super.onFragmentAttached(fm, fragment, context);
                        }
                    }, true);
        }
    }
}
