/*
 * Unlike MPAndroidChart, a chart with no data draws nothing rather than a no-data message, each
 * axis shows only its single top value as a label, and the legend shows the first data set's label
 * alone.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served): draws each data set as a
 * line, straight or curved, over the window that the minimum scale and the view centre leave.
 * It takes no touch gestures, so the zoom switches are only kept.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float scaleMinX = 1f, scaleMinY = 1f, centerX, centerY;
    private boolean doubleTapToZoomEnabled = true, scaleYEnabled = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(24f);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public LineData getData() { return data; }
    public boolean isDoubleTapToZoomEnabled() { return doubleTapToZoomEnabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoomEnabled = enabled; }
    public boolean isScaleYEnabled() { return scaleYEnabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** The chart shows at most 1/x of the x range and 1/y of the y range at once. */
    public void setScaleMinima(float scaleX, float scaleY) {
        scaleMinX = Math.max(1f, scaleX);
        scaleMinY = Math.max(1f, scaleY);
        invalidate();
    }

    /**
     * The axis argument is ignored here, while the library converts the point with that axis's
     * scale.
     */
    public void centerViewTo(float x, float y, YAxis.AxisDependency axis) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** The visible part of [min, max]: all of it at scale 1, else 1/scale of it around the centre. */
    private static float[] window(float min, float max, float scale, float center) {
        float span = Math.max(max - min, 1f) / scale;
        float start = scale == 1f ? min : Math.max(min, Math.min(center - span / 2, max - span));
        return new float[] {start, start + span};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSetCount() == 0) return;
        float[] xs = window(data.getXMin(), data.getXMax(), scaleMinX, centerX);
        float[] ys = window(Math.min(0f, data.getYMin()), data.getYMax(), scaleMinY, centerY);
        float w = getWidth(), h = getHeight();
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            float lastX = 0f, lastY = 0f;
            for (Entry e : set.getValues()) {
                float px = (e.getX() - xs[0]) / (xs[1] - xs[0]) * w;
                float py = h - (e.getY() - ys[0]) / (ys[1] - ys[0]) * h;
                if (path.isEmpty()) path.moveTo(px, py);
                else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midX = (lastX + px) / 2;
                    path.cubicTo(midX, lastY, midX, py, px, py);
                } else path.lineTo(px, py);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(px, py, set.getCircleRadius(), paint);
                // Holes are always black here, where the library paints them in a settable colour
                // that is white by default.
                paint.setColor(Color.BLACK);
                if (set.isDrawCircleHoleEnabled()) canvas.drawCircle(px, py, set.getCircleHoleRadius(), paint);
                lastX = px;
                lastY = py;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        if (axisLeft.isDrawLabelsEnabled()) canvas.drawText(String.valueOf(ys[1]), 0, 24, paint);
        if (axisRight.isDrawLabelsEnabled()) canvas.drawText(String.valueOf(ys[1]), w - 80, 24, paint);
        if (xAxis.isDrawLabelsEnabled()) canvas.drawText(String.valueOf(xs[1]), w - 80, h, paint);
        if (legend.isEnabled()) canvas.drawText(data.getDataSetByIndex(0).getLabel(), 0, h, paint);
    }
}
