package ru.quabenix.financialarchitect.core.features.accounts;

import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class HistoryLoader {

    private final dagger.Lazy<BasicAccountService> firstSource;
    private final dagger.Lazy<DebtRepository> secondSource;

    public HistoryLoader(dagger.Lazy<BasicAccountService> firstSource, dagger.Lazy<DebtRepository> secondSource) {
        this.firstSource = firstSource;
        this.secondSource = secondSource;
    }

    public io.reactivex.Observable<List<SelectOption<Record>>> loadItems() {

        // The result is joined in this order: observeItems(0), then debt items, then
        // observeItems(1). Moving the calls reorders the list.
        return firstSource.get().observeItems((byte) 0)
                .o0(
                    secondSource.get().observeDebtItems(),
                                BlockingHelper::concat
                )
                .o0(
                        firstSource.get().observeItems((byte) 1),
                        BlockingHelper::concat
                );
    }

}
