/*
 * Supplies the export form's data: a deferred CSV export and the account options for the account
 * field. Both services are wrapped in Lazy, so each is created only on its first get().
 */
package ru.quabenix.financialarchitect.export;

import android.content.Context;

import dagger.Lazy;

import io.reactivex.Completable;

import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;

public class ExportRepository {
    private final Context context;
    private final Lazy<BasicAccountService> transactionsSource;
    private final Lazy<CreditCardService> balanceSource;

    public ExportRepository(Context context,
                            Lazy<BasicAccountService> transactionsSource,
                            Lazy<CreditCardService> balanceSource) {
        this.context = context;
        this.transactionsSource = transactionsSource;
        this.balanceSource = balanceSource;
    }

    public Completable export(String filePath, Byte operationType, DateRange range,
                       Filter filter, String charset) {
        // Nothing runs until subscription; an IOException or other throwable from the exporter
        // becomes the completable's error. Each call builds a new exporter, so lookup caches are
        // never shared between exports.
        return Completable.fromAction(() -> {
            TransactionCsvExporter exporter = new TransactionCsvExporter(context, filePath, charset);
            exporter.exportCsv(operationType, range, filter);
        });
    }

    /** Load selectable items data. */
    public io.reactivex.Observable<List<SelectOption<Record>>> loadSelectableData() {
        // Combines three sources in order: basic-account items for (byte) 0, credit card options,
        // then basic-account items for (byte) 1, merged with BlockingHelper.concat. zipWith pairs
        // the nth emissions, so a list is emitted only after all three sources have emitted.
        return transactionsSource.get()
                .fetchSelectorItems((byte) 0)
                .zipWith(balanceSource.get().selectOptions(), BlockingHelper::concat)
                .zipWith(transactionsSource.get()
                        .fetchSelectorItems((byte) 1),
                        BlockingHelper::concat);
    }
}
