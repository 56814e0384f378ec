package ru.quabenix.financialarchitect.interaction;

import io.reactivex.Observable;

public abstract class Interaction {

    /**
     * Starts true; subclasses can change it, since the field is protected.
     */
    protected boolean enabled = true;

    public abstract Observable<Interaction> observe();

    public boolean isEnabled() {
        return enabled;
    }

    public abstract boolean isActive();

    /**
     * Every interaction is presented on the Pro-account tab of the subscription screen, so an
     * enabled one asks MainActivity to open that tab.
     */
    public boolean isSubscriptionRequired() {
        return isEnabled();
    }
}
