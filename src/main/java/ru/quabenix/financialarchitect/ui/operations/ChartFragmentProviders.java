/*
 * Static setters that store lazy ExpenseService and TransactionService providers into
 * OperationChartsFragment's package-private fields. They must run before the fragment builds its
 * options menu, which calls these providers.
 */
package ru.quabenix.financialarchitect.ui.operations;

import dagger.Lazy;

import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;

public final class ChartFragmentProviders {

    public static void injectExpenseSummaryProvider(OperationChartsFragment fragment, Lazy<ExpenseService> provider) {
        fragment.expenseSummaryProvider = provider;
    }

    public static void injectIncomeSummaryProvider(OperationChartsFragment fragment, Lazy<TransactionService> provider) {
        fragment.incomeSummaryProvider = provider;
    }

}
