// Stand-in for MPAndroidChart's LineChart (not served): a View that draws each LineDataSet of its
// LineData scaled into its bounds (the line, straight or smooth; the shading under it; the point
// circles and values) and the x value of each point as a label. It draws no grid, y labels,
// description text or legend, and answers no touches.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LineChart extends View implements LineDataProvider {

    private LineData data;
    private Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();

    // How much of the series is shown: phaseX the share of points from the left, phaseY the share
    // of each value's height. animateXY runs them from 0 to 1.
    private float phaseX = 1f;
    private float phaseY = 1f;
    private final ValueAnimator[] animators = new ValueAnimator[2];

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#,##0.##");

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LineData getData() {
        return data;
    }

    /** Takes effect at the next draw (invalidate or animateXY). */
    public void setData(LineData data) {
        this.data = data;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Its minimum, when set, is the bottom of the drawn range. */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    // This chart has no gestures, zoom or grid background, and always fits its range to the data,
    // so these switches have nothing to change.

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /** Reveals the points from left to right over durationMillisX, and raises them over durationMillisY. */
    public void animateXY(int durationMillisX, int durationMillisY, Easing easingX, Easing easingY) {
        animatePhase(0, durationMillisX, easingX);
        animatePhase(1, durationMillisY, easingY);
    }

    private void animatePhase(int axis, int durationMillis, Easing easing) {
        if (animators[axis] != null) {
            animators[axis].cancel();
            animators[axis] = null;
        }
        if (durationMillis <= 0) {
            setPhase(axis, 1f);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> setPhase(axis, (Float) a.getAnimatedValue()));
        animators[axis] = animator;
        setPhase(axis, 0f);
        animator.start();
    }

    private void setPhase(int axis, float phase) {
        if (axis == 0) {
            phaseX = phase;
        } else {
            phaseY = phase;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart writes its no-data text in
        // the chart.
        if (data == null) {
            return;
        }
        float xMin = Float.POSITIVE_INFINITY, xMax = Float.NEGATIVE_INFINITY;
        float yMin = Float.POSITIVE_INFINITY, yMax = Float.NEGATIVE_INFINITY;
        float density = getResources().getDisplayMetrics().density;
        float gap = 2f * density;
        float labelSize = 10f * density;
        boolean drawXLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        // Room around the plot for the line, the circles, and the texts centred on the end points.
        float margin = gap;
        float side = gap;
        float valueSpace = 0f;
        for (LineDataSet set : data.getDataSets()) {
            float circle = set.isDrawCirclesEnabled() ? set.getCircleRadius() * density : 0f;
            margin = Math.max(margin, Math.max(circle, set.getLineWidth() * density));
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
                if (set.isDrawValuesEnabled()) {
                    paint.setTextSize(set.getValueTextSize() * density);
                    side = Math.max(side, paint.measureText(valueFormat.format(e.getY())) / 2f);
                }
                if (drawXLabels) {
                    paint.setTextSize(labelSize);
                    side = Math.max(side, paint.measureText(xLabel(e.getX())) / 2f);
                }
            }
            if (set.isDrawValuesEnabled()) {
                valueSpace = Math.max(valueSpace, circle + gap + set.getValueTextSize() * density);
            }
        }
        if (xMin > xMax) {
            return;
        }
        if (axisLeft.isAxisMinCustom()) {
            yMin = axisLeft.getAxisMinimum();
        }
        float yRange = yMax > yMin ? yMax - yMin : 1f;

        float left = getPaddingLeft() + Math.max(margin, side);
        float right = getWidth() - getPaddingRight() - Math.max(margin, side);
        float top = getPaddingTop() + Math.max(margin, valueSpace);
        float bottom = getHeight() - getPaddingBottom() - margin;
        float labelY = 0f;
        if (drawXLabels) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= labelSize * 1.5f;
                labelY = getHeight() - getPaddingBottom() - labelSize * 0.3f;
            } else {
                labelY = getPaddingTop() + labelSize;
                top += labelSize * 1.5f;
            }
        }
        if (right <= left || bottom <= top) {
            return;
        }

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = new ArrayList<>(set.getEntries());
            entries.sort(Comparator.comparingDouble(Entry::getX));
            int count = (int) Math.ceil(entries.size() * phaseX);
            if (count == 0) {
                continue;
            }
            float[] px = new float[count];
            float[] py = new float[count];
            for (int i = 0; i < count; i++) {
                Entry e = entries.get(i);
                px[i] = xMax > xMin ? left + (e.getX() - xMin) / (xMax - xMin) * (right - left) : (left + right) / 2f;
                py[i] = bottom - (e.getY() - yMin) * phaseY / yRange * (bottom - top);
            }

            Path line = new Path();
            line.moveTo(px[0], py[0]);
            for (int i = 1; i < count; i++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Both control points sit at the horizontal midpoint, so the curve ignores the
                    // set's cubic intensity, which MPAndroidChart uses to bend CUBIC_BEZIER lines.
                    float mid = (px[i - 1] + px[i]) / 2f;
                    line.cubicTo(mid, py[i - 1], mid, py[i], px[i], py[i]);
                } else {
                    line.lineTo(px[i], py[i]);
                }
            }

            if (set.isDrawFilledEnabled()) {
                float fillValue = set.getFillFormatter() != null
                        ? set.getFillFormatter().getFillLinePosition(set, this) : yMin;
                float fillY = bottom - (fillValue - yMin) / yRange * (bottom - top);
                Path fill = new Path(line);
                fill.lineTo(px[count - 1], fillY);
                fill.lineTo(px[0], fillY);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px[i], py[i], set.getCircleRadius() * density, paint);
                    if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                        // The hole is always white here, while MPAndroidChart paints it in the
                        // set's circle hole colour, which is white by default.
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(px[i], py[i], set.getCircleHoleRadius() * density, paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(set.getValueTextSize() * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    float above = (set.isDrawCirclesEnabled() ? set.getCircleRadius() * density : 0f) + gap;
                    canvas.drawText(valueFormat.format(entries.get(i).getY()), px[i], py[i] - above, paint);
                }
                if (drawXLabels) {
                    // Labels are dark grey here, while MPAndroidChart uses the axis text colour,
                    // black by default, and spaces its labels across the axis range rather than
                    // putting one under each point.
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(labelSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(xLabel(entries.get(i).getX()), px[i], labelY, paint);
                }
            }
        }
    }

    // The x value, rounded to a multiple of the axis granularity when one is set.
    private String xLabel(float x) {
        double g = xAxis.getGranularity();
        double v = g > 0 ? Math.round(x / g) * g : x;
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
