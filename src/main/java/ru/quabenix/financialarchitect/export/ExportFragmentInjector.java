/*
 * Assigns the repository to the fragment's package-private field from outside it.
 */
package ru.quabenix.financialarchitect.export;

public final class ExportFragmentInjector {
    public static void setRepository(ExportFragment instance, ExportRepository repository) {
        instance.repository = repository;
    }
}
