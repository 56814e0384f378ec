/*
 * A Dagger Factory that builds ChannelMessages from providers of the account and transfer
 * services. create() stores the two Provider handles. Each get() wraps them in new Lazy handles
 * and returns a new ChannelMessages, so neither service is requested until the first posting or
 * deletion check.
 */
package ru.quabenix.financialarchitect.posting;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;

public final class PairLedgerPosterFactory implements Factory<ChannelMessages> {

    private final Provider<BasicAccountService> accountService;
    private final Provider<TransferService> transferService;

    public PairLedgerPosterFactory(Provider<BasicAccountService>
                                           accountService,
                                   Provider<TransferService> transferService) {
        this.accountService = accountService;
        this.transferService = transferService;
    }

    public static PairLedgerPosterFactory create(Provider<BasicAccountService>
                                                         accountService,
                                                 Provider<TransferService> transferService) {
        return new PairLedgerPosterFactory(accountService,
                transferService);
    }

    /**
     * Bypasses the stored providers; the Lazy handles passed in are given straight to the
     * constructor.
     */
    public static ChannelMessages newInstance(Lazy<BasicAccountService> accountService,
                                              Lazy<TransferService> transferService) {
        return new ChannelMessages(accountService, transferService);
    }

    /**
     * Every call makes a new instance, and its Lazy handles are memoized separately from those of
     * earlier instances.
     */
    @Override
    public ChannelMessages get() {
        return newInstance(DoubleCheck.lazy(this.accountService),
                DoubleCheck.lazy(this.transferService));
    }
}
