package ru.quabenix.financialarchitect.newcore.modules.notifications.operations;

/**
 * Abstract operation
 */
public interface Operation {
    /**
     * Returns true, if this instance can be used in operations.
     */
    boolean isActive();
}
