package ru.quabenix.financialarchitect.i.f.sources;

import dagger.Lazy;

import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.core.data.accounts.base.AccountItem;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.core.data.accounts.forms.BaseDataSource;
import ru.quabenix.financialarchitect.core.data.accounts.forms.account.AccountOperation;
import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.core.util.ListUtils;

/**
 * Form data source for AccountOperation that notifies ChannelMessages and AccrualUpdater on add,
 * update and remove, and builds the account selector options.
 */
public class AccountDataSource extends BaseDataSource<AccountOperation> {

    private final Lazy<DebtRepository>
            settingsProvider;

    private final Lazy<BasicAccountService> repositoryProvider;

    public AccountDataSource(ChannelMessages handlers,
                             AccrualUpdater source,
                             Lazy<BasicAccountService>
                                     repositoryProvider,
                             Lazy<DebtRepository>
                                     settingsProvider) {
        this.settingsProvider = settingsProvider;
        this.repositoryProvider = repositoryProvider;

        // The three listener lists are kept parallel: each listener registered for added is also
        // registered for updated and removed, in the same order.
        addedHandlers.addAll(Arrays.asList(handlers::onAdded, source::onAdded));
        updatedHandlers.addAll(Arrays.asList(handlers::onUpdated, source::onUpdated));
        removedHandlers
                .addAll(Arrays.asList(handlers::onRemoved, source::onRemoved));
    }

    @Override
    public io.reactivex.Observable<List<SelectOption<AccountItem>>>
    loadSelectOptions() {
        // Options are joined in this order: service items for byte 0, then DebtRepository items,
        // then service items for byte 1.
        return repositoryProvider.get().fetchSelectorItems((byte) 0)
                .o0(settingsProvider.get().fetchSelectorItems(), ListUtils::concat)
                .o0(repositoryProvider.get().fetchSelectorItems((byte) 1), ListUtils::concat);
    }
}
