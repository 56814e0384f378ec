package ru.quabenix.financialarchitect.subscription.model;

import com.google.gson.annotations.SerializedName;

/**
 * Paused can also be set locally by Subscription.getState when an Enabled subscription has no paid
 * access.
 */
public enum SubscriptionState {
    @c_2("disabled") Disabled("disabled"),
    @c_2("enabled") Enabled("enabled"),
    @c_2("paused") Paused("paused"),
    @c_2("pending") Pending("pending");

    private final String name;

    SubscriptionState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
