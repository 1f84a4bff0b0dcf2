// Stand-in for MPAndroidChart (not served): the settings an axis of a LineChart has.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private boolean customAxisMinimum;
    private float axisMinimum;
    private float granularity;

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    /** LineChart draws no grid lines, so there is nothing for this to turn off. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** The lowest value the axis shows; 0 until set, when LineChart uses the data's lowest value. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
        this.customAxisMinimum = true;
    }

    public boolean isAxisMinCustom() {
        return customAxisMinimum;
    }

    /** The step between labels; 0 (the default) labels each point with its own value. */
    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }
}
