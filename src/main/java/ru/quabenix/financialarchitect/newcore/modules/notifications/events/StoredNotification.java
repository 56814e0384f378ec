/*
 * Pairs a received NotificationMessage with an id, the OperationDataHolder taken from it and a
 * viewed flag. NotificationParser.processStored reruns the parsers on its message and hands the
 * whole object back to NotificationProcessor.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.events;

import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;

public class StoredNotification {
    /**
     * A boxed Long, so the id may be null.
     */
    private Long id;

    private NotificationMessage message;

    private OperationDataHolder operationDataContainer;

    /**
     * Stays false until setViewed is called.
     */
    private boolean isViewed;

    public Long getId() {
        return id;
    }

    public NotificationMessage getMessage() {
        return message;
    }

    public OperationDataHolder getOperationDataContainer() {
        return operationDataContainer;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessage(NotificationMessage message) {
        this.message = message;
    }

    public void setOperationDataContainer(OperationDataHolder operationDataContainer) {
        this.operationDataContainer = operationDataContainer;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }
}
