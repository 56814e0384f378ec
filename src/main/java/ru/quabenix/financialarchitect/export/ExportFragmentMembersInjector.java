package ru.quabenix.financialarchitect.export;

import f.b.b;

/**
 * Binds ExportFragment as the type argument of b and of its nested factory.
 */
public interface ExportFragmentMembersInjector extends b<ExportFragment> {
    interface Factory extends b.a<ExportFragment> {}
}
