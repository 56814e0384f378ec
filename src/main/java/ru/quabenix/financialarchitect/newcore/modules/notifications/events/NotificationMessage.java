/*
 * Carries one received message's sender, title, body, subtext and receipt time, and lets Android
 * pass it in a Parcel. writeToParcel writes four strings and then a long, and CREATOR must read
 * them back in that order. A missing title, body or subtext is written as an empty string, and a
 * missing time as 0; both are read back as null. As a result, a real empty string or a time of 0
 * also comes back as null.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class NotificationMessage implements Parcelable {
    private String sender;
    private String title;
    private String body;
    private String subtext;
    private Date receivedAt;

    public String getTitle() {
        return title;
    }

    public Date getReceivedAt() {
        return receivedAt;
    }

    public String getBody() {
        return body;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReceivedAt(Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // sender is written as it is, without the empty-string mapping used for the other three
        // strings.
        dest.writeString(this.sender);
        dest.writeString(this.title == null ? "" : this.title);
        dest.writeString(this.body == null ? "" : this.body);
        dest.writeString(this.subtext == null ? "" : this.subtext);
        dest.writeLong(this.receivedAt != null ? this.receivedAt.getTime() : 0L);
    }

    public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel source) {
            // Reads follow writeToParcel's order exactly; changing one side without the other
            // shifts every field.
            String sender = source.readString();
            String title = source.readString();
            String body = source.readString();
            String subtext = source.readString();
            long time = source.readLong();

            NotificationMessage message = new NotificationMessage();

            message.setSender(sender);
            message.setTitle(title == null || title.isEmpty() ? null : title);
            message.setBody(body == null || body.isEmpty() ? null : body);
            message.setSubtext(subtext == null || subtext.isEmpty() ? null : subtext);
            // Example: a receivedAt of 1700000000000 ms round-trips unchanged, while a null
            // receivedAt is written as 0 and read back as null.
            message.setReceivedAt(time == 0L ? null : new Date(time));

            return message;
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };
}
