/*
 * Fills a ViewGroup with a view made by a ViewFactory chosen once in the constructor. The factory
 * comes from BillingViewProvider when it offers one; otherwise a blank ViewFactory is used, whose
 * handles carry no view. attach clears the parent, adds any view full-width with wrapped height,
 * and returns the handle to the caller.
 */
package ru.quabenix.financialarchitect.core.monetization;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import ru.quabenix.financialarchitect.core.monetization.provider.google.BillingViewProvider;
import ru.quabenix.financialarchitect.core.monetization.view.ViewFactory;
import ru.quabenix.financialarchitect.core.monetization.view.ViewHandle;

public class ViewSlot {
    private final ViewFactory viewFactory;

    public ViewSlot(BillingViewProvider billingViewProvider) {
        viewFactory = selectViewFactory(Collections.<ViewFactoryProvider>singletonList(billingViewProvider));
    }

    /**
     * The first provider returning a non-null factory wins. With the single-element list from the
     * constructor, that means BillingViewProvider or nothing.
     */
    private ViewFactory selectViewFactory(List<ViewFactoryProvider> providers) {
        for (ViewFactoryProvider provider : providers) {
            ViewFactory viewFactory = provider.getViewFactory();
            if (viewFactory != null) {
                return viewFactory;
            }
        }
        // The base ViewFactory yields a ViewHandle whose getView is null, so attach then adds
        // nothing.
        return new ViewFactory();
    }

    public ViewHandle attach(ViewGroup parent) {
        ViewHandle viewHandle = new ViewHandle();
        // A null parent leaves the base ViewHandle in place, whose null view skips the addView
        // call below.
        if (parent != null) {
            viewHandle = viewFactory.createView(parent.getContext());
            // The parent is cleared even when the new handle has no view, so the slot ends up
            // empty.
            parent.removeAllViews();
        }
        View view = viewHandle.getView();
        if (view != null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return viewHandle;
    }
}
