/*
 * Registers handlers that react to inserted, updated and deleted expenses, and builds the list of
 * account options for selection. The constructor adds three handlers to each inherited listener
 * list: one from ExpenseEvents, one from TransferProcessor and one from CreditOperations. loadAll
 * resolves the two lazily held account services only when options are requested, then zips their
 * three option streams into one list.
 */
package ru.quabenix.financialarchitect.sources;

import dagger.Lazy;

import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.service2.ChangeTracker;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class PaymentDataSource extends ChangeTracker<Expense> {

    private final Lazy<BasicAccountService> repositoryProvider;
    private final Lazy<CreditCardService> settingsProvider;

    public PaymentDataSource(ExpenseEvents handlers,
                             TransferProcessor source,
                             CreditOperations creditOperations,
                             Lazy<BasicAccountService> repositoryProvider,
                             Lazy<CreditCardService> settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;

        // The three handlers go in as ExpenseEvents, then TransferProcessor, then
        // CreditOperations; update and delete lists below keep the same order.
        insertListeners.addAll(Arrays.asList(handlers::applyExpense, source::onExpenseAdded, creditOperations::onPaymentAdded));

        updateListeners.addAll(Arrays.asList(handlers::updateExpense, source::onExpenseUpdated, creditOperations::onPaymentUpdated));

        deleteListeners.addAll(Arrays.asList(handlers::reverseExpense, source::onExpenseRemoved, creditOperations::onPaymentRemoved));
    }

    @Override
    public io.reactivex.Observable<List<SelectOption<Record>>>
    loadAll() {
        // Options come in three parts: items fetched with byte 0, then the credit card options,
        // then items fetched with byte 1; any part that emits nothing stops the combined stream
        // from emitting.
        return repositoryProvider.get().fetchSelectorItems((byte) 0)
                .zipWith(settingsProvider.get().selectOptions(), BlockingHelper::concat)
                .zipWith(repositoryProvider.get().fetchSelectorItems((byte) 1), BlockingHelper::concat);
    }

}
