// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    boolean isDrawFilledEnabled();
}
