/*
 * Gives code outside CreditCardListFragment a way to assign its two package-private dependencies,
 * the access-control service and the lazy service provider. Both must be set before onRestoreState
 * or reload runs, since those methods read them without null checks.
 */
package ru.quabenix.financialarchitect.debt.creditcard;

import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.services.AccessControlService;

// Sets the fragment's injected dependencies.
public final class CreditCardListFragmentHelper {
    public static void setAccessControl(CreditCardListFragment fragment, AccessControlService accessControl) {
        fragment.accessControl = accessControl;
    }

    /**
     * The Lazy wrapper itself is stored, not a resolved service, so creating the service stays
     * deferred until the fragment calls get().
     */
    public static void setRepositoryProvider(CreditCardListFragment fragment, dagger.Lazy<CreditCardService> repositoryProvider) {
        fragment.repositoryProvider = repositoryProvider;
    }
}
