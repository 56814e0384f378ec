/*
 * Empty generic marker type; EntityMapper checks Column fields declared with it.
 */
package ru.quabenix.financialarchitect.database;

public interface Mappable<T> {
}
