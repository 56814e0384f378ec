/*
 * Dagger factory for InteractionService. It keeps one provider per dependency and, on each get,
 * builds a new service whose four dependencies are wrapped as Lazy values. newService builds the
 * service directly when the Lazy wrappers already exist.
 */
package ru.quabenix.financialarchitect.interaction;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.subscription.service.PartnershipConfirmer;
import ru.quabenix.financialarchitect.sync2.MultipleDeviceConflict;
import ru.quabenix.financialarchitect.sync2.ServerVsLocalResolver;
import ru.quabenix.financialarchitect.sync2.SyncPerformer;

public final class InteractionServiceFactory implements Factory<InteractionService> {
    private final Provider<PartnershipConfirmer> firstProvider;

    private final Provider<MultipleDeviceConflict> secondProvider;
    private final Provider<ServerVsLocalResolver> thirdProvider;
    private final Provider<SyncPerformer> fourthProvider;

    public InteractionServiceFactory(Provider<PartnershipConfirmer> firstProvider,
                                     Provider<MultipleDeviceConflict> secondProvider,
                                     Provider<ServerVsLocalResolver> thirdProvider,
                                     Provider<SyncPerformer> fourthProvider) {
        this.firstProvider = firstProvider;

        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
    }

    /**
     * Static entry point that only stores the four providers, and nothing is resolved until get is
     * called.
     */
    public static InteractionServiceFactory create(Provider<PartnershipConfirmer> firstProvider,
                                                   Provider<MultipleDeviceConflict> secondProvider,
                                                   Provider<ServerVsLocalResolver> thirdProvider,
                                                   Provider<SyncPerformer> fourthProvider) {
        return new InteractionServiceFactory(firstProvider, secondProvider, thirdProvider, fourthProvider);
    }

    /**
     * Builds the service directly from ready Lazy values, skipping the provider wrapping.
     */
    public static InteractionService newService(Lazy<PartnershipConfirmer> firstProvider,
                                                Lazy<MultipleDeviceConflict> secondProvider,
                                                Lazy<ServerVsLocalResolver> thirdProvider,
                                                Lazy<SyncPerformer> fourthProvider) {
        return new InteractionService(firstProvider, secondProvider, thirdProvider, fourthProvider);
    }

    @Override
    public InteractionService get() {
        // DoubleCheck.lazy calls its provider only when the service first asks for that
        // dependency, then caches the result, so each Lazy calls its provider at most once.
        return newService(
                DoubleCheck.lazy(firstProvider),
                DoubleCheck.lazy(secondProvider),
                DoubleCheck.lazy(thirdProvider),
                DoubleCheck.lazy(fourthProvider)
        );
    }
}
