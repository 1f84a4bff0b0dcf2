// Stand-in for MPAndroidChart (not served): the type under which a fill formatter is handed the
// chart it draws in. The app's formatter reads nothing from it.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
