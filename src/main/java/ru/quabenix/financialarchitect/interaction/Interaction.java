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
}
