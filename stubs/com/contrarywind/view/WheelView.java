// Stand-in for the Android-PickerView wheelview library (not served here): a wheel View that draws its items
// around the current one, moves one item per item height dragged and reports the item it stops on.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter<?> adapter;
    private int currentItem;
    private float textSize;
    private int textColorCenter = Color.BLACK;
    private int textColorOut = Color.GRAY;
    private int itemsVisibleCount = 7;
    private boolean alphaGradient;
    private boolean cyclic = true;
    private OnItemSelectedListener listener;
    private float lastY;
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** In sp. */
    public void setTextSize(float size) {
        textSize = size * getResources().getDisplayMetrics().scaledDensity;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
    }

    public void setItemsVisibleCount(int count) {
        itemsVisibleCount = count % 2 == 0 ? count + 1 : count;
    }

    public void setAlphaGradient(boolean enabled) {
        alphaGradient = enabled;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The index offset items away from the current one, or -1 past the ends of a non-cyclic wheel. */
    private int indexAt(int offset) {
        int n = count();
        int i = currentItem + offset;
        if (cyclic) return ((i % n) + n) % n;
        return i >= 0 && i < n ? i : -1;
    }

    private float itemHeight() {
        return textSize * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * itemsVisibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count() == 0) return;
        paint.setTextSize(textSize);
        float centerY = getHeight() / 2f;
        int half = itemsVisibleCount / 2;
        for (int offset = -half; offset <= half; offset++) {
            int index = indexAt(offset);
            if (index < 0) continue;
            Object item = adapter.getItem(index);
            String text = item instanceof Integer ? String.format("%02d", item) : String.valueOf(item);
            paint.setColor(offset == 0 ? textColorCenter : textColorOut);
            if (alphaGradient && offset != 0) paint.setAlpha(255 * (half + 1 - Math.abs(offset)) / (half + 1));
            float y = centerY + offset * itemHeight() - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                dragged += lastY - event.getY();
                lastY = event.getY();
                while (Math.abs(dragged) >= itemHeight()) {
                    int step = dragged > 0 ? 1 : -1;
                    if (indexAt(step) >= 0) currentItem = indexAt(step);
                    dragged -= step * itemHeight();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onItemSelected(currentItem);
                break;
        }
        return true;
    }
}
