package ru.quabenix.financialarchitect.i.f.sources;

import f.c.c_2;
import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.AccrualUpdater;

/**
 * Builds AccountDataSource, resolving the handler and source with get() at build time but not the
 * two services.
 */
public final class AccountDataSourceFactory implements d_2<AccountDataSource> {
    private final a<ChannelMessages> handlersProvider;

    private final a<AccrualUpdater> sourceProvider;

    private final a<BasicAccountService> repositoryProvider;

    private final a<DebtRepository> settingsProvider;

    public AccountDataSourceFactory(a<ChannelMessages> handlersProvider, a<AccrualUpdater> sourceProvider, a<BasicAccountService> repositoryProvider, a<DebtRepository> settingsProvider) {
        this.handlersProvider = handlersProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static AccountDataSourceFactory create(a<ChannelMessages> handlersProvider, a<AccrualUpdater> sourceProvider, a<BasicAccountService> repositoryProvider, a<DebtRepository> settingsProvider) {
        return new AccountDataSourceFactory(handlersProvider, sourceProvider, repositoryProvider, settingsProvider);
    }

    public static AccountDataSource newInstance(ChannelMessages handlers, AccrualUpdater source, f.a<BasicAccountService> repositoryProvider, f.a<DebtRepository> settingsProvider) {
        return new AccountDataSource(handlers, source, repositoryProvider, settingsProvider);
    }

    @Override
    public AccountDataSource get() {
        // repositoryProvider and settingsProvider are passed through c_2.a as f.a values instead
        // of being resolved, so get() runs on them only when loadSelectOptions is called.
        return newInstance(handlersProvider.get(), sourceProvider.get(), c_2.a(repositoryProvider), c_2.a(settingsProvider));
    }
}
