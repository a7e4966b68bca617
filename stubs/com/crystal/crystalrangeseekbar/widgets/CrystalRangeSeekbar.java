// Stand-in for CrystalRangeSeekbar: a bar from min to max with a selected range of fixed width (the gap, in % of
// the range) that the user drags; it reports the selected range whenever it changes, setters included.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {

    private final Paint barPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private OnRangeSeekbarChangeListener listener;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float gap = 100f;
    private float start = 0f;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(255, 64, 129));
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each setter in this stub applies at once, clamps the start and reports the range to the
     * listener, unlike CrystalRangeSeekbar, whose setters return the bar for chaining and take
     * effect only when apply() is called.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
        update(start);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        update(start);
    }

    public void setFixGap(float gap) {
        this.gap = gap;
        update(start);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        float fraction = event.getX() / getWidth();
        update(minValue + fraction * (maxValue - minValue));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float range = maxValue - minValue;
        if (range <= 0) {
            return;
        }
        float top = getHeight() / 3f;
        float bottom = getHeight() * 2f / 3f;
        canvas.drawRect(0, top, getWidth(), bottom, barPaint);
        float left = (start - minValue) / range * getWidth();
        float right = (selectedEnd() - minValue) / range * getWidth();
        canvas.drawRect(left, top, right, bottom, rangePaint);
    }

    private float span() {
        return gap / 100f * (maxValue - minValue);
    }

    private float selectedEnd() {
        return Math.min(start + span(), maxValue);
    }

    private void update(float newStart) {
        start = Math.max(minValue, Math.min(newStart, maxValue - span()));
        invalidate();
        if (listener != null) {
            listener.valueChanged(start, selectedEnd());
        }
    }
}
