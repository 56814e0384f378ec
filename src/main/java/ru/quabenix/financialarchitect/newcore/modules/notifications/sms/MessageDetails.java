/*
 * Mutable holder for a message's text and timestamp that ProviderParser fills and passes to rule
 * handlers; both fields stay null until their setters run.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.sms;

import java.util.Date;

public class MessageDetails {
    private String text;
    private Date timestamp;

    public MessageDetails() {
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setSender(String sender) {
        // The sender is not stored.
    }

    public void setText(String text) {
        this.text = text;
    }
}
