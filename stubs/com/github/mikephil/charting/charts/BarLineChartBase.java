// Stand-in for the MPAndroidChart library (not served here): a chart with x and y axes, drawn as plain lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** {xMin, xMax, yMin, yMax}: the data's bounds, or the axes' where they were set. */
    private float[] range() {
        T data = getData();
        float xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin();
        float xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : data.getXMax();
        float yMin = data.getYMin();
        float yMax = data.getYMax();
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (axis.isAxisMinCustom()) yMin = axis.getAxisMinimum();
            if (axis.isAxisMaxCustom()) yMax = axis.getAxisMaximum();
        }
        return new float[]{xMin, Math.max(xMax, xMin + 1), yMin, Math.max(yMax, yMin + 1)};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float[] r = range();
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        for (DataSet<? extends Entry> set : getData().getDataSets()) {
            boolean circles = set instanceof LineDataSet && ((LineDataSet) set).isDrawCirclesEnabled();
            paint.setColor(set.getColor());
            paint.setStrokeWidth(density * (set instanceof LineDataSet ? ((LineDataSet) set).getLineWidth() : 1f));
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = getPaddingLeft() + (e.getX() - r[0]) / (r[1] - r[0]) * contentWidth();
                float y = getHeight() - getPaddingBottom() - (e.getY() - r[2]) / (r[3] - r[2]) * contentHeight();
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
                if (circles) canvas.drawCircle(x, y, 2 * density, paint);
            }
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float[] r = range();
        Entry e = getEntryForHighlight(new Highlight(r[0] + (x - getPaddingLeft()) / contentWidth() * (r[1] - r[0]), Float.NaN, 0));
        return e == null ? null : new Highlight(e.getX(), e.getY(), 0);
    }
}
