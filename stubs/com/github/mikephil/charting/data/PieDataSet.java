// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): a pie data set.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieDataSet extends BaseDataSet<Entry> implements IPieDataSet {

    protected float mSliceSpace;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }
}
