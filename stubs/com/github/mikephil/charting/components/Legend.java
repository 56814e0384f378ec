// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): the chart legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    protected LegendPosition mPosition;
    protected boolean mWordWrapEnabled;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }
}
