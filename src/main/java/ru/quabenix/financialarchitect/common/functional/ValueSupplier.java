/*
 * Supplier taking no arguments that produces a value of type T.
 */
package ru.quabenix.financialarchitect.common.functional;

@FunctionalInterface
public interface ValueSupplier<T> {
    T get();
}
