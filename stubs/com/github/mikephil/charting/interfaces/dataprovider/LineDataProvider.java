// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): what a line chart offers
// to a FillFormatter.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();
}
