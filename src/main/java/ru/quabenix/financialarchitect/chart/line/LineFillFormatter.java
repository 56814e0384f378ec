/*
 * Makes line fills reach down to y = 0 whatever the axis minimum is.
 */
package ru.quabenix.financialarchitect.chart.line;

import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

public class LineFillFormatter implements FillFormatter {

	@Override
	public float getFillLinePosition(com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet, LineDataProvider dataProvider) {
		return 0f;
	}
}
