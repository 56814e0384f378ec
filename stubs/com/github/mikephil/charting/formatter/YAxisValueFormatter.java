// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): formats the labels of
// a y axis.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
