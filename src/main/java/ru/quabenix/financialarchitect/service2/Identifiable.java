/*
 * Exposes the numeric id that services use for logging and to choose between insert and update.
 */
package ru.quabenix.financialarchitect.service2;

public interface Identifiable {
    long getId();
}
