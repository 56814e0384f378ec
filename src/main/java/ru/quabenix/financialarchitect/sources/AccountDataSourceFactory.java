/*
 * Assembles an AccountDataSource from four injected providers. The ChannelMessages and
 * AccrualUpdater providers feed the change listeners the data source registers in its constructor,
 * and the BasicAccountService and CreditCardService providers back its selector options.
 * newInstance is the one place that calls the AccountDataSource constructor.
 */
package ru.quabenix.financialarchitect.sources;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;

/**
 * Builds AccountDataSource, resolving the handler and source with get() at build time but not the
 * two services.
 */
public final class AccountDataSourceFactory implements Factory<AccountDataSource> {
    /**
     * Queried on every get(), so each data source registers listeners on whatever ChannelMessages
     * this provider returns at that moment.
     */
    private final Provider<ChannelMessages> handlersProvider;

    private final Provider<AccrualUpdater> sourceProvider;

    private final Provider<BasicAccountService> repositoryProvider;

    private final Provider<CreditCardService> settingsProvider;

    public AccountDataSourceFactory(Provider<ChannelMessages> handlersProvider, Provider<AccrualUpdater> sourceProvider, Provider<BasicAccountService> repositoryProvider, Provider<CreditCardService> settingsProvider) {
        this.handlersProvider = handlersProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static AccountDataSourceFactory create(Provider<ChannelMessages> handlersProvider, Provider<AccrualUpdater> sourceProvider, Provider<BasicAccountService> repositoryProvider, Provider<CreditCardService> settingsProvider) {
        return new AccountDataSourceFactory(handlersProvider, sourceProvider, repositoryProvider, settingsProvider);
    }

    /**
     * The Lazy values come from DoubleCheck.lazy, which caches its first result. So the two
     * repositoryProvider.get() calls in loadAll, for byte 0 and byte 1, return the same
     * BasicAccountService. Each factory get() makes a fresh Lazy, so separate data sources do not
     * share that cached value.
     */
    public static AccountDataSource newInstance(ChannelMessages handlers, AccrualUpdater source, dagger.Lazy<BasicAccountService> repositoryProvider, dagger.Lazy<CreditCardService> settingsProvider) {
        return new AccountDataSource(handlers, source, repositoryProvider, settingsProvider);
    }

    @Override
    public AccountDataSource get() {
        // repositoryProvider and settingsProvider are passed through DoubleCheck.lazy as Lazy values instead
        // of being resolved, so get() runs on them only when loadSelectOptions is called.
        return newInstance(handlersProvider.get(), sourceProvider.get(), dagger.internal.DoubleCheck.lazy(repositoryProvider), dagger.internal.DoubleCheck.lazy(settingsProvider));
    }
}
