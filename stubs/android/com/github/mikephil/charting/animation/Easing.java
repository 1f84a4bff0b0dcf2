// Stand-in for MPAndroidChart (not served): the easing curves LineChart.animateXY takes.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public abstract class Easing implements TimeInterpolator {

    /** Quartic ease-in for the first half, ease-out for the second. */
    public static final Easing EaseInOutQuart = new Easing() {
        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 8f * t * t * t * t;
            }
            float u = -2f * t + 2f;
            return 1f - u * u * u * u / 2f;
        }
    };
}
