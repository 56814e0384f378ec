/*
 * Default factory whose handles carry no view, so ViewSlot shows nothing.
 */
package ru.quabenix.financialarchitect.core.monetization.view;

import android.content.Context;

public class ViewFactory {
    public ViewHandle createView(Context context) {
        return new ViewHandle();
    }
}
