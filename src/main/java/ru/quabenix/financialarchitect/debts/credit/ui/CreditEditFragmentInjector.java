/*
 * Member-injection helper that assigns CreditEditFragment's package-private presenter field.
 */
package ru.quabenix.financialarchitect.debts.credit.ui;

import ru.quabenix.financialarchitect.debts.credit.CreditService;

public final class CreditEditFragmentInjector {
    public static void setPresenter(CreditEditFragment fragment, CreditService presenter) {
        fragment.presenter = presenter;
    }
}
