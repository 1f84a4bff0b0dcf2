// Stand-in for MPAndroidChart (not served): a chart's legend. The app turns it off, and LineChart
// draws none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
