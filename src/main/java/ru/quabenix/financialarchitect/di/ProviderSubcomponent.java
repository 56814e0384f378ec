package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.provider.Provider;

/**
 * Typed to Provider; the Factory below must use the same type.
 */
public interface ProviderSubcomponent extends f.b.b<Provider> {
    interface Factory extends f.b.b.a<Provider> { }
}
