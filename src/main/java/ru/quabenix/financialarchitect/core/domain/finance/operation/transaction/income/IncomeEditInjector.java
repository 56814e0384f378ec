/*
 * Assigns the service to the fragment's package-private field; call it before the fragment
 * prepares its form.
 */
package ru.quabenix.financialarchitect.core.domain.finance.operation.transaction.income;

import ru.quabenix.financialarchitect.transaction.data.TransactionService;

public final class IncomeEditInjector {
    public static void injectService(IncomeEditFragment fragment, TransactionService service) {
        fragment.serviceProvider = service;
    }
}
