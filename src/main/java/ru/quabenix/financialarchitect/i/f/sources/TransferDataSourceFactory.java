package ru.quabenix.financialarchitect.i.f.sources;

import f.c.c_2;
import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.PositionUpdater;

/**
 * Builds a new TransferDataSource on every get(), and each call also calls get() on
 * handlersProvider and sourceProvider.
 */
public final class TransferDataSourceFactory implements d_2<TransferDataSource> {
    private final a<IncomeEvents> handlersProvider;
    private final a<PositionUpdater> sourceProvider;
    private final a<BasicAccountService> repositoryProvider;
    private final a<DebtRepository> settingsProvider;

    public TransferDataSourceFactory(a<IncomeEvents> handlersProvider,
                                     a<PositionUpdater> sourceProvider,
                                     a<BasicAccountService> repositoryProvider,
                                     a<DebtRepository> settingsProvider) {
        this.handlersProvider = handlersProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static TransferDataSourceFactory create(a<IncomeEvents> handlersProvider,
                                                   a<PositionUpdater> sourceProvider,
                                                   a<BasicAccountService> repositoryProvider,
                                                   a<DebtRepository> settingsProvider) {
        return new TransferDataSourceFactory(handlersProvider, sourceProvider, repositoryProvider, settingsProvider);
    }

    /**
     * Takes the two services as f.a rather than instances, so the data source calls get() on them
     * itself when options are loaded.
     */
    public static TransferDataSource newInstance(IncomeEvents handlers,
                                                 PositionUpdater source,
                                                 f.a<BasicAccountService> repositoryProvider,
                                                 f.a<DebtRepository> settingsProvider) {
        return new TransferDataSource(handlers, source, repositoryProvider, settingsProvider);
    }

    @Override
    public TransferDataSource get() {
        // Argument order must match newInstance: handler, then source, then the two services
        // passed through c_2.a.
        return newInstance(handlersProvider.get(), sourceProvider.get(), c_2.a(repositoryProvider), c_2.a(settingsProvider));
    }
}
