// Stand-in for MPAndroidChart (not served): a chart's description. It has no text in this app, so
// LineChart draws nothing for it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
