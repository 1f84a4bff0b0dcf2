// Stand-in for MPAndroidChart (not served): a LineChart's left or right axis. LineChart takes the
// lowest value of its range from the left one and draws no y labels.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
