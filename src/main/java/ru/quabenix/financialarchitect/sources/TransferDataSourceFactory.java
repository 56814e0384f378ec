/*
 * Builds TransferDataSource instances from four providers. get() resolves the income handler and
 * position updater immediately, wraps the two account services with DoubleCheck.lazy, and forwards
 * them to newInstance. The constructor and create only store providers, so every get() returns a
 * fresh data source.
 */
package ru.quabenix.financialarchitect.sources;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;

public final class TransferDataSourceFactory implements Factory<TransferDataSource> {
    /**
     * Read once per get() call, so a provider that is not scoped gives each data source its own
     * handler.
     */
    private final Provider<IncomeEvents> handlersProvider;
    private final Provider<PositionUpdater> sourceProvider;
    /**
     * Wrapped by get() rather than resolved, so this service is requested only when the data
     * source loads its options.
     */
    private final Provider<BasicAccountService> repositoryProvider;
    private final Provider<CreditCardService> settingsProvider;

    public TransferDataSourceFactory(Provider<IncomeEvents> handlersProvider,
                                     Provider<PositionUpdater> sourceProvider,
                                     Provider<BasicAccountService> repositoryProvider,
                                     Provider<CreditCardService> settingsProvider) {
        this.handlersProvider = handlersProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Does nothing beyond calling the constructor with the same providers in the same order.
     */
    public static TransferDataSourceFactory create(Provider<IncomeEvents> handlersProvider,
                                                   Provider<PositionUpdater> sourceProvider,
                                                   Provider<BasicAccountService> repositoryProvider,
                                                   Provider<CreditCardService> settingsProvider) {
        return new TransferDataSourceFactory(handlersProvider, sourceProvider, repositoryProvider, settingsProvider);
    }

    /**
     * Takes the two services as Lazy rather than instances, so the data source calls get() on them
     * itself when options are loaded.
     */
    public static TransferDataSource newInstance(IncomeEvents handlers,
                                                 PositionUpdater source,
                                                 dagger.Lazy<BasicAccountService> repositoryProvider,
                                                 dagger.Lazy<CreditCardService> settingsProvider) {
        // The two Lazy wrappers go straight into the data source, which calls get() on them inside
        // loadAll.
        return new TransferDataSource(handlers, source, repositoryProvider, settingsProvider);
    }

    /**
     * DoubleCheck.lazy makes each wrapper call its provider's get() at most once, and a new pair
     * of wrappers is created on every call to this method.
     */
    @Override
    public TransferDataSource get() {
        // Argument order must match newInstance: handler, then source, then the two services
        // passed through DoubleCheck.lazy.
        return newInstance(handlersProvider.get(), sourceProvider.get(), dagger.internal.DoubleCheck.lazy(repositoryProvider), dagger.internal.DoubleCheck.lazy(settingsProvider));
    }
}
