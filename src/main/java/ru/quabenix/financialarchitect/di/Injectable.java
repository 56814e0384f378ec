package ru.quabenix.financialarchitect.di;

/**
 * Marks activities and fragments that get their dependencies injected when they are set up.
 */
public interface Injectable {
}
