// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): the settings shared by
// the legend and the axes.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor;
    protected float mTextSize;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** The size in dp, as the caller gives it. */
    public void setTextSize(float size) {
        mTextSize = size;
    }
}
