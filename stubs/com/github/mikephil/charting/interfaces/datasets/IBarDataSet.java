// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    String[] getStackLabels();
}
