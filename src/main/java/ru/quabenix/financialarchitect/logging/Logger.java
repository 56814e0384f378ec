/*
 * One-method interface for writing a tagged message to a log.
 */
package ru.quabenix.financialarchitect.logging;

public interface Logger {

    void log(String tag, String msg);

}
