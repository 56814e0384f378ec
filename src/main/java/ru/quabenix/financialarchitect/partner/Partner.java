/*
 * Holds one partner record: server id, owning user id, login, optional display name and an
 * approval state. The DAO binds these same fields to table columns, and Gson maps the state
 * constants to lowercase JSON strings. A null id marks a partner the server has not stored yet,
 * which decides between create and update when saving. Equality covers all five fields so the
 * periodic sync can tell whether a fetched list differs from the cached one.
 */
package ru.quabenix.financialarchitect.partner;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Partner {

    private Long id;
    private Long userId;
    private String login;
    private String name;
    private PartnerState state;

    public Long getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    /**
     * @return "name (login)" if name is present else "login"
     */
    public String getDisplayName() {
        return (name != null && !name.isEmpty()) ? name + " (" + login + ")" : login;
    }

    /**
     * @return "name" if name is present else "login"
     */
    public String getTitle() {
        return (name != null && !name.isEmpty()) ? name : login;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(o instanceof Partner)) {
            return false;
        }

        Partner other = (Partner) o;
        // The id, userId and login must be non-null on this object and equal; name and state
        // may also be null on both. The List comparison in PartnerService.syncPartners relies on this
        // method.
        return this.id != null && this.id.equals(other.id) &&
                this.userId != null && this.userId.equals(other.userId) &&
                this.login != null && this.login.equals(other.login) &&
                Objects.equals(this.name, other.name) &&
                Objects.equals(this.state, other.state);
    }

    /**
     * Each constant carries the same lowercase string twice: in SerializedName for Gson, and in
     * the name field that getValue and fromValue use for the database column.
     */
    public enum PartnerState {

        @SerializedName("pending")
        Pending("pending"),
        @SerializedName("enabled")
        Enabled("enabled"),
        @SerializedName("rejected")
        Rejected("rejected");

        private final String name;

        PartnerState(String name) {
            this.name = name;
        }

        /**
         * Scans the constants in order and matches case-sensitively, so "enabled" gives Enabled,
         * while "Enabled", an unknown string or null gives null.
         */
        public static PartnerState fromValue(String value) {
            for (PartnerState state : values()) {
                if (state.getValue().equals(value)) {
                    return state;
                }
            }
            return null;
        }

        public String getValue() {
            return name;
        }
    }

    public PartnerState getState() {
        return state;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * PartnerService.savePartner uses this to choose POST (create) over PUT (update).
     */
    public boolean isNew() {
        return id == null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(PartnerState state) {
        this.state = state;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
