/*
 * Single-argument callback that consumes a value and returns nothing.
 */
package ru.quabenix.financialarchitect.common.functional;

/**
 * One argument callback
 *
 */
@FunctionalInterface
public interface Callback<T> {
    void accept(final T value);
}
