/*
 * Contract for turning a key into display text, optionally formatted with arguments.
 */
package ru.quabenix.financialarchitect.services;

public interface StringResolver {
    String resolve(String key);

    String resolveFormat(String key, Object... args);
}
