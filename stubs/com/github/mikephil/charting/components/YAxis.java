// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): a y axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends ComponentBase {

    protected float mAxisMinValue = Float.NaN;
    protected YAxisValueFormatter mValueFormatter;

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The formatter the caller set, or null. */
    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
