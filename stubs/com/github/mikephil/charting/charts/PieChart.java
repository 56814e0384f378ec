// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): the pie chart View.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Stores its flags unread, unlike MPAndroidChart, which draws and rotates the pie by them.
 */
public class PieChart extends Chart<PieData> {

    protected boolean mUsePercentValues;
    protected boolean mDrawHole = true;
    protected boolean mDrawSliceText = true;
    protected boolean mRotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }
}
