package ru.quabenix.financialarchitect.i.f.sources;

import dagger.Lazy;

import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.core.data.accounts.base.AccountItem;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.core.data.accounts.forms.BaseDataSource;
import ru.quabenix.financialarchitect.core.data.accounts.forms.payment.PaymentOperation;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.core.util.ListUtils;

/**
 * Form data source for PaymentOperation; unlike the account and transfer sources, it also notifies
 * CreditOperations of each payment change.
 */
public class PaymentDataSource extends BaseDataSource<PaymentOperation> {

    private final Lazy<BasicAccountService> repositoryProvider;
    private final Lazy<DebtRepository> settingsProvider;

    public PaymentDataSource(ExpenseEvents handlers,
                             TransferProcessor source,
                             CreditOperations creditOperations,
                             Lazy<BasicAccountService> repositoryProvider,
                             Lazy<DebtRepository> settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;

        // Three listeners per event, in the same order for added, updated and removed, with
        // CreditOperations registered last in each list.
        addedHandlers.addAll(Arrays.asList(handlers::onAdded, source::onAdded, creditOperations::onPaymentAdded));

        updatedHandlers.addAll(Arrays.asList(handlers::onUpdated, source::onUpdated, creditOperations::onPaymentUpdated));

        removedHandlers.addAll(Arrays.asList(handlers::onRemoved, source::onRemoved, creditOperations::onPaymentRemoved));
    }

    @Override
    public io.reactivex.Observable<List<SelectOption<AccountItem>>>
    loadSelectOptions() {
        // Options come in this order: service items for byte 0, then DebtRepository items, then
        // service items for byte 1, as in the account and transfer sources.
        return repositoryProvider.get().fetchSelectorItems((byte) 0)
                .o0(settingsProvider.get().fetchSelectorItems(), ListUtils::concat)
                .o0(repositoryProvider.get().fetchSelectorItems((byte) 1), ListUtils::concat);
    }

}
