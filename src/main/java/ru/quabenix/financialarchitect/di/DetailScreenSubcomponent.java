package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.operations.DetailScreen;

/**
 * Typed to DetailScreen; the Factory below must use the same type.
 */
public interface DetailScreenSubcomponent extends f.b.b<DetailScreen> {
    interface Factory extends f.b.b.a<DetailScreen> { }
}
