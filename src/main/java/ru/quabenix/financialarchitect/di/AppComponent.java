/*
 * Root injection contract: the Builder takes the Application, build() yields the component, and
 * inject fills the application's fields.
 */
package ru.quabenix.financialarchitect.di;

import android.app.Application;

import ru.quabenix.financialarchitect.FinancialArchitectApplication;

public interface AppComponent {
    interface Builder {
        Builder application(Application application);

        AppComponent build();
    }

    void inject(FinancialArchitectApplication application);
}
