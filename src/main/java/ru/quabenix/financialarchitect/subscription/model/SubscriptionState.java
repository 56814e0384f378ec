/*
 * Enum of the four subscription states, each bound by Gson to a lowercase string that getName
 * returns; Subscription.getState turns Enabled into Paused when payment lapses.
 */
package ru.quabenix.financialarchitect.subscription.model;

import com.google.gson.annotations.SerializedName;

public enum SubscriptionState {
    @SerializedName("disabled") Disabled("disabled"),
    @SerializedName("enabled") Enabled("enabled"),
    @SerializedName("paused") Paused("paused"),
    @SerializedName("pending") Pending("pending");

    private final String name;

    SubscriptionState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
