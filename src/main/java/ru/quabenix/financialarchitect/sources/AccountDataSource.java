/*
 * Registers handlers that react to inserted, updated and deleted transfers, and builds the list of
 * account options for selection. The constructor adds one ChannelMessages method and one
 * AccrualUpdater method to each of the inherited insert, update and delete listener lists. loadAll
 * resolves the two lazily held services and zips their option streams into one combined list per
 * emission.
 */
package ru.quabenix.financialarchitect.sources;

import dagger.Lazy;

import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.service2.ChangeTracker;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class AccountDataSource extends ChangeTracker<Transaction> {

    private final Lazy<CreditCardService>
            settingsProvider;

    private final Lazy<BasicAccountService> repositoryProvider;

    public AccountDataSource(ChannelMessages handlers,
                             AccrualUpdater source,
                             Lazy<BasicAccountService>
                                     repositoryProvider,
                             Lazy<CreditCardService>
                                     settingsProvider) {
        this.settingsProvider = settingsProvider;
        this.repositoryProvider = repositoryProvider;

        // Each list gets the ChannelMessages handler first and the AccrualUpdater handler second,
        // in the order Arrays.asList gives them.
        insertListeners.addAll(Arrays.asList(handlers::applyTransfer, source::onTransferAdded));
        updateListeners.addAll(Arrays.asList(handlers::updateTransfer, source::onTransferUpdated));
        deleteListeners
                .addAll(Arrays.asList(handlers::reverseTransfer, source::onTransferRemoved));
    }

    @Override
    public io.reactivex.Observable<List<SelectOption<Record>>>
    loadAll() {
        // zipWith pairs emissions by position, so the result emits only as many lists as its
        // shortest stream and nothing if any stream is empty; the first get() resolves the
        // service, and the Lazy returns that same instance on the second call.
        return repositoryProvider.get().fetchSelectorItems((byte) 0)
                .zipWith(settingsProvider.get().selectOptions(), BlockingHelper::concat)
                .zipWith(repositoryProvider.get().fetchSelectorItems((byte) 1), BlockingHelper::concat);
    }
}
