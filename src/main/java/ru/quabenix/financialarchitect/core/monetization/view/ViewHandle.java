/*
 * Handle with a null view and empty attach and detach hooks.
 */
package ru.quabenix.financialarchitect.core.monetization.view;

import android.view.View;

public class ViewHandle {
    public View getView() {
        return null;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }
}
