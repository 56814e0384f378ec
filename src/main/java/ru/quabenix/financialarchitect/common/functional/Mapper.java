/*
 * Single-argument function that turns a value of type T into R.
 */
package ru.quabenix.financialarchitect.common.functional;

@FunctionalInterface
public interface Mapper<T,R> {
    R apply(final T value);
}
