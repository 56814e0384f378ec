/*
 * Member-injection helpers that assign CreditListFragment's package-private fields. The fragment
 * reads both fields without null checks.
 */
package ru.quabenix.financialarchitect.debts.credit.ui;

import dagger.Lazy;

import ru.quabenix.financialarchitect.debts.credit.CreditService;
import ru.quabenix.financialarchitect.services.AccessControlService;

public final class CreditListFragmentInjector {
    /**
     * Used in reload() and onRestoreState, so it must be injected before either runs.
     */
    public static void injectFeatureFlags(CreditListFragment creditListFragment, AccessControlService accessControlService) {
        creditListFragment.featureFlags = accessControlService;
    }

    /**
     * refreshTotals runs from onPrepareAdapter and calls presenterProvider.get() once the list has
     * items, and onRestoreState uses it to load credits, so this must also be set before either
     * runs.
     */
    public static void injectPresenterProvider(CreditListFragment creditListFragment, Lazy<CreditService> lazyProvider) {
        creditListFragment.presenterProvider = lazyProvider;
    }
}
