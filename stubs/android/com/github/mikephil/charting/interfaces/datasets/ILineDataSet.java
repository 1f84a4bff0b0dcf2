// Stand-in for MPAndroidChart (not served): the type under which a fill formatter is handed the
// series it fills. The app's formatter reads nothing from it.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
