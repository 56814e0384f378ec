/*
 * Implementations may return null, and ViewSlot then moves on to a blank ViewFactory.
 */
package ru.quabenix.financialarchitect.core.monetization;

import ru.quabenix.financialarchitect.core.monetization.view.ViewFactory;

public interface ViewFactoryProvider {
    ViewFactory getViewFactory();
}
