/*
 * Registers handlers that react to inserted, updated and deleted transactions, and builds the list
 * of account options for selection. The constructor adds one IncomeEvents method and one
 * PositionUpdater method to each inherited listener list. loadAll resolves the lazily held account
 * services and zips three option streams into one list per emission.
 */
package ru.quabenix.financialarchitect.sources;

import dagger.Lazy;

import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.service2.ChangeTracker;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class TransferDataSource extends ChangeTracker<Transaction> {

    private final Lazy<BasicAccountService> repositoryProvider;
    private final Lazy<CreditCardService> settingsProvider;

    public TransferDataSource(IncomeEvents handlers,
                              PositionUpdater source,
                              Lazy<BasicAccountService> repositoryProvider,
                              Lazy<CreditCardService> settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;

        // IncomeEvents handlers come first in each list and PositionUpdater handlers second.
        insertListeners.addAll(Arrays.asList(handlers::applyIncome, source::onTransactionAdded));
        updateListeners.addAll(Arrays.asList(handlers::updateIncome, source::onTransactionUpdated));
        deleteListeners.addAll(Arrays.asList(handlers::reverseIncome, source::onTransactionRemoved));
    }

    @Override
    public io.reactivex.Observable<List<SelectOption<Record>>>
    loadAll() {
        // Zipping is positional, so an emission from one stream waits for matching emissions from
        // the other two before a combined list is produced.
        return repositoryProvider.get().fetchSelectorItems((byte) 0)
                .zipWith(settingsProvider.get().selectOptions(), BlockingHelper::concat)
                .zipWith(repositoryProvider.get().fetchSelectorItems((byte) 1), BlockingHelper::concat);
    }
}
