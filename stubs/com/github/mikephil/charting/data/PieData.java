// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): the data of a pie chart
// (one data set).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {

    public PieData(List<String> xVals, IPieDataSet dataSet) {
        super(xVals, single(dataSet));
    }

    private static List<IPieDataSet> single(IPieDataSet dataSet) {
        List<IPieDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        return dataSets;
    }
}
