/*
 * Static resolver from a ViewFactoryProvider to a ViewFactory; it returns null for any input.
 */
package ru.quabenix.financialarchitect.core.monetization;

import ru.quabenix.financialarchitect.core.monetization.view.ViewFactory;

public final class ViewFactoryResolver {
    public static ViewFactory resolve(ViewFactoryProvider preferredProvider) {
        return null;
    }
}
