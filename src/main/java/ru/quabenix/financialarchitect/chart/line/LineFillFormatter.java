package ru.quabenix.financialarchitect.chart.line;

import e.a.a.a.e.e_2;
import e.a.a.a.g.a.d_2;

/**
 * Always returns 0, whatever data set and provider it is given.
 */
public class LineFillFormatter implements e_2 {

	@Override
	public float a(e.a.a.a.g.b.e_2 dataSet, d_2 dataProvider) {
		return 0f;
	}
}
