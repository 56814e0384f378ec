/*
 * Holds one digest string and its creation time. NotificationParser.saveDigests fills one of these
 * for each kept digest and passes the list to HandledMessageDigestDao.insertDigests.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.events;

import java.util.Date;

public class NotificationDigest {
    private String digest = "";

    private Date createdAt;

    public String getDigest() {
        return digest;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
