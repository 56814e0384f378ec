package ru.quabenix.financialarchitect.interaction;

import g.a.j_2;

public abstract class Interaction {

    /**
     * Starts true; subclasses can change it, since the field is protected.
     */
    protected boolean enabled = true;

    public abstract j_2<Interaction> observe();

    public boolean isEnabled() {
        return enabled;
    }

    public abstract boolean isActive();
}
