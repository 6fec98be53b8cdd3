// Small stand-in for RangeSeekBar (library com.jaygoo.widget, which no registry here serves): a one-thumb
// seek bar over the range 0..120 that draws a track, a thumb and the thumb's indicator text.
package com.jaygoo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    /**
     * The range here is fixed at 0..120, unlike the library's RangeSeekBar, where the range comes
     * from XML attributes or setRange().
     */
    private final float min = 0;
    private final float max = 120;
    private final SeekBar leftSeekBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        leftSeekBar.setProgressValue(min);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    /** Moves the thumb to the value (kept within the range) and tells the listener, not from the user. */
    public void setProgress(float value) {
        update(value, false);
    }

    private void update(float value, boolean fromUser) {
        leftSeekBar.setProgressValue(Math.max(min, Math.min(max, value)));
        if (listener != null) listener.onRangeChanged(this, leftSeekBar.getProgress(), max, fromUser);
        invalidate();
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float trackY() {
        return getHeight() - getPaddingBottom() - thumbRadius() - 4 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (56 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        float y = trackY();
        float x = left + (right - left) * (leftSeekBar.getProgress() - min) / (max - min);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius(), paint);
        String text = leftSeekBar.getIndicatorText();
        if (text != null) {
            paint.setColor(Color.DKGRAY);
            float textX = Math.max(paint.measureText(text) / 2, Math.min(getWidth() - paint.measureText(text) / 2, x));
            canvas.drawText(text, textX, y - thumbRadius() - 8 * density, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float left = trackLeft();
        float right = trackRight();
        float value = right > left ? min + (event.getX() - left) / (right - left) * (max - min) : min;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, true);
                update(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                update(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) update(value, true);
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
