// Stand-in for the MPAndroidChart library (not served here): a pie chart View (slices from the top, clockwise).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int holeColor = Color.WHITE;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private CharSequence centerText = "";

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    private float radius() {
        return Math.min(contentWidth(), contentHeight()) / 2f;
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (Entry e : set.getEntries()) total += e.getY();
        return total;
    }

    /**
     * Paints only the filled slices, the hole and a black center text; unlike MPAndroidChart it
     * draws no transparent circle, slice values or entry labels. So the transparent-circle radius,
     * the percent-value flag and the entry-label flag change nothing here.
     */
    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = getData().getDataSet();
        float cx = getPaddingLeft() + contentWidth() / 2f;
        float cy = getPaddingTop() + contentHeight() / 2f;
        float r = radius();
        float total = total(set);
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = set.getEntryForIndex(i).getY() / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }
        if (centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), cx, cy, paint);
        }
    }

    /** The x of a pie highlight is the slice index. */
    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        PieDataSet set = getData() == null ? null : getData().getDataSet();
        int i = (int) h.getX();
        return set == null || i < 0 || i >= set.getEntryCount() ? null : set.getEntryForIndex(i);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = getData().getDataSet();
        float dx = x - getPaddingLeft() - contentWidth() / 2f;
        float dy = y - getPaddingTop() - contentHeight() / 2f;
        if (Math.hypot(dx, dy) > radius()) return null;
        float angle = ((float) Math.toDegrees(Math.atan2(dy, dx)) + 450f) % 360f;
        float total = total(set);
        float end = 0f;
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            end += set.getEntryForIndex(i).getY() / total * 360f;
            if (angle < end) return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
        }
        return null;
    }
}
