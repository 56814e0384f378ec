/*
 * Merges selectable record options from two lazily injected services into one observable list.
 * loadItems zips three sources pairwise with BlockingHelper::concat, so a list is only emitted
 * once every source has emitted, and the n-th result joins the n-th emission of each source.
 */
package ru.quabenix.financialarchitect.core.features.accounts;

import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class HistoryLoader {

    /**
     * Lazy wrappers defer creating the services until loadItems first calls get().
     */
    private final dagger.Lazy<BasicAccountService> firstSource;
    private final dagger.Lazy<CreditCardService> secondSource;

    public HistoryLoader(dagger.Lazy<BasicAccountService> firstSource, dagger.Lazy<CreditCardService> secondSource) {
        this.firstSource = firstSource;
        this.secondSource = secondSource;
    }

    public io.reactivex.Observable<List<SelectOption<Record>>> loadItems() {

        // The result is joined in this order: fetchSelectorItems(0), then debt items, then
        // fetchSelectorItems(1). Moving the calls reorders the list.
        return firstSource.get().fetchSelectorItems((byte) 0)
                .zipWith(
                    secondSource.get().selectOptions(),
                                BlockingHelper::concat
                )
                .zipWith(
                        firstSource.get().fetchSelectorItems((byte) 1),
                        BlockingHelper::concat
                );
    }

}
