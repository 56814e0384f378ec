/*
 * Interaction that is active while the subscription is Pending and lets callers set a new state.
 * confirmPartnership takes the first subscription value, posts a changed copy through
 * SubscriptionApi and saves the response into SubscriptionService, whose stream then notifies
 * observers if the record differs. observe and getSubscriptionStream read the same service stream.
 */
package ru.quabenix.financialarchitect.subscription.service;

import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;

import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.interaction.Interaction;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.subscription.SubscriptionApi;
import ru.quabenix.financialarchitect.subscription.model.Subscription;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;

public class PartnershipConfirmer extends Interaction {
    private final SubscriptionApi subscriptionRepository;
    private final SubscriptionService subscriptionService;


    public PartnershipConfirmer(SubscriptionApi subscriptionRepository, SubscriptionService subscriptionService) {
        this.subscriptionRepository = subscriptionRepository;
        this.subscriptionService = subscriptionService;
    }


    /**
     * Logs on every check; only Pending counts as needing confirmation.
     */
    private boolean isConfirmationNeeded(Subscription subscription) {
        Log.d("ConfirmPartnership-log", "checkNeededPartnerConfirmation");
        return subscription.getState() == SubscriptionState.Pending;
    }

    @Override
    public boolean isActive() {
        // Reads the value synchronously through getCurrentSubscription rather than waiting on the
        // stream.
        return isConfirmationNeeded(subscriptionService.getCurrentSubscription());
    }

    @Override
    public Observable<Interaction> observe() {
        // Emits this interaction for every distinct subscription value, so callers can re-check
        // isActive after each change.
        return subscriptionService.getSubscriptionObservable()
                .map(subscription -> this);
    }


    /**
     * Builds a copy with only the state changed. The copy is passed to postSubscription and then
     * to saveSubscription.
     */
    public CompletableLiveData confirmPartnership(SubscriptionState state) {
        Log.d("ConfirmPartnership-log", "confirming partnership ... ");

        // saveSubscription receives what the ApiCall-wrapped stream emits, which is the
        // postSubscription response, so the cached value is replaced only if that stream emits.
        Completable confirmation = ApiCall.fromObservable(
                subscriptionService.getSubscriptionObservable()
                        .firstOrError()
                        .map(subscription -> {
                            // The copy leaves the subscription held by the service untouched;
                            // calling setState on the original would change the cached value
                            // before the server saw the request.
                            Subscription updated = new Subscription(subscription);
                            updated.setState(state);
                            return updated;
                        })
                        .flatMap(subscriptionRepository::postSubscription)
        )
                .toObservable()
                .flatMapCompletable(subscriptionService::saveSubscription);

        return CompletableLiveData.create(confirmation);
    }


    /**
     * Exposes only the first subscription value, wrapped for LiveData-style observers.
     */
    public SingleResultLiveData<Subscription> getSubscriptionStream() {
        return SingleResultLiveData.create(subscriptionService.getSubscriptionObservable().firstOrError());
    }
}
