package ru.quabenix.financialarchitect.i.f.sources;

import dagger.Lazy;

import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.core.data.accounts.base.AccountItem;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.core.data.accounts.forms.BaseDataSource;
import ru.quabenix.financialarchitect.core.data.accounts.forms.transaction.Transaction;
import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.core.util.ListUtils;

/**
 * Form data source for Transaction that notifies IncomeEvents and PositionUpdater on add, update
 * and remove, and builds the account selector options.
 */
public class TransferDataSource extends BaseDataSource<Transaction> {

    private final Lazy<BasicAccountService> repositoryProvider;
    private final Lazy<DebtRepository> settingsProvider;

    public TransferDataSource(IncomeEvents handlers,
                              PositionUpdater source,
                              Lazy<BasicAccountService> repositoryProvider,
                              Lazy<DebtRepository> settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;

        // IncomeEvents is registered ahead of PositionUpdater in all three lists, so keep the
        // lists parallel when adding a listener.
        addedHandlers.addAll(Arrays.asList(handlers::onAdded, source::onAdded));
        updatedHandlers.addAll(Arrays.asList(handlers::onUpdated, source::onUpdated));
        removedHandlers.addAll(Arrays.asList(handlers::onRemoved, source::onRemoved));
    }

    @Override
    public io.reactivex.Observable<List<SelectOption<AccountItem>>>
    loadSelectOptions() {
        // Options come in this order: service items for byte 0, then DebtRepository items, then
        // service items for byte 1.
        return repositoryProvider.get().fetchSelectorItems((byte) 0)
                .o0(settingsProvider.get().fetchSelectorItems(), ListUtils::concat)
                .o0(repositoryProvider.get().fetchSelectorItems((byte) 1), ListUtils::concat);
    }
}
