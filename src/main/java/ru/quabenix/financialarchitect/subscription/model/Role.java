/*
 * Enum of the two subscription roles; Gson maps each to a lowercase string, which getName also
 * returns.
 */
package ru.quabenix.financialarchitect.subscription.model;

import com.google.gson.annotations.SerializedName;

public enum Role {
    @SerializedName("admin")
    Admin("admin"),
    @SerializedName("partner")
    Partner("partner");

    private final String name;

    Role(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
