package ru.quabenix.financialarchitect.subscription.model;

import com.google.gson.annotations.SerializedName;

/**
 * The name field holds the same lowercase string as each constant's annotation value.
 */
public enum Role {
    @c_2("admin")
    Admin("admin"),
    @c_2("partner")
    Partner("partner");

    private final String name;

    Role(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
