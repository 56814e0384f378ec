// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): the chart's drawing
// area, handed to value formatters. The stand-in draws nothing, so it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
