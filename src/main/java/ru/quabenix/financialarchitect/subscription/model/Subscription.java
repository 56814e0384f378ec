/*
 * Mutable subscription record read by Gson, holding uid, state, role, owner login and paid-till
 * date. getState turns an Enabled state into Paused once paid access has lapsed, and equals
 * decides when SubscriptionService treats a record as changed.
 */
package ru.quabenix.financialarchitect.subscription.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Subscription {
    /**
     * One shared default instance with empty uid, Disabled state, Partner role and a null login
     * and date, so a setter called on it changes it for every holder.
     */
    public static final Subscription EMPTY = new Subscription();

    private String uid = "";
    private SubscriptionState state = SubscriptionState.Disabled;
    private Role role = Role.Partner;

    @SerializedName("owner_login")
    private String ownerLogin;

    @SerializedName("paid_till")
    private Date paidTill;

    public Subscription() {

    }

    /**
     * Copies field by field; the paidTill Date object is shared by reference, not cloned.
     */
    public Subscription(Subscription subscription) {
        uid = subscription.uid;
        state = subscription.state;
        role = subscription.role;
        ownerLogin = subscription.ownerLogin;
        paidTill = subscription.paidTill;
    }


    /**
     * True only when paidTill is set and not before the current time, e.g. a date one millisecond
     * in the past gives false.
     */
    private boolean hasPaidAccess() {
        return paidTill != null && paidTill.getTime() >= System.currentTimeMillis();
    }


    public String getOwnerLogin() {
        return ownerLogin;
    }

    public Date getPaidTill() {
        return paidTill;
    }

    public Role getRole() {
        return role;
    }

    public SubscriptionState getState() {
        // The demotion is written back to the field, so this instance stays Paused even if
        // paidTill is later moved forward.
        if (state == SubscriptionState.Enabled && !hasPaidAccess()) {
            state = SubscriptionState.Paused;
        }
        return state;
    }

    public String getUid() {
        return uid;
    }


    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Subscription)) {
            return false;
        }

        Subscription that = (Subscription) other;

        // paidTill matches when the dates are equal or both are null; state, role and ownerLogin
        // must be non-null here and equal to the other's.
        return uid.equals(that.uid)
                && state != null && state.equals(that.state)
                && role != null && role.equals(that.role)
                && ownerLogin != null && ownerLogin.equals(that.ownerLogin)
                && (paidTill != null && paidTill.equals(that.paidTill)
                || paidTill == null && that.paidTill == null);
    }


    public void setOwnerLogin(String ownerLogin) {
        this.ownerLogin = ownerLogin;
    }

    public void setPaidTill(Date partnershipPaidTill) {
        this.paidTill = partnershipPaidTill;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public void setState(SubscriptionState state) {
        this.state = state;
    }

    public void setUid(String ownerUid) {
        this.uid = ownerUid;
    }
}
