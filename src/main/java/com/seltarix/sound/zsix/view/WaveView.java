/*
 * Keeps a sliding window of at most 200 integer samples and draws them as a polyline across the
 * view's width, over a grey centre line. addData appends from any thread while holding the list's
 * lock, then asks for a redraw. onDraw takes the same lock while it builds the Path, so it never
 * reads the list halfway through a change. Each sample is divided by 32768 and clamped to ±1, so a
 * full-scale 16-bit value reaches the top or bottom edge.
 */
package com.seltarix.sound.zsix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Waveform of the latest recorded samples (16-bit PCM values), drawn as a line around the
 * vertical centre; the oldest sample is dropped once MAX_SAMPLES are kept.
 */
public class WaveView extends View {

    /**
     * Also fixes the x spacing in onDraw, so the line spans the full width only once this many
     * samples are held.
     */
    private static final int MAX_SAMPLES = 200;

    private final List<Integer> samples = new ArrayList<>();
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    /**
     * Reused for every frame and reset at the start of each draw, so onDraw allocates no new Path.
     */
    private final Path path = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are given in dp: 2 * density draws a 2 dp wave line and a 1 dp centre line
        // on any screen.
        float density = getResources().getDisplayMetrics().density;
        wavePaint.setColor(Color.parseColor("#3D7EFF"));
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(2 * density);
        centerPaint.setColor(Color.parseColor("#CCCCCC"));
        centerPaint.setStrokeWidth(density);
    }

    /**
     * May be called from the recorder's thread; the view redraws on the UI thread.
     */
    public void addData(int data) {
        synchronized (samples) {
            samples.add(data);
            // Drops the oldest sample at the front, so the list never holds more than MAX_SAMPLES
            // and the wave scrolls left.
            if (samples.size() > MAX_SAMPLES) {
                samples.remove(0);
            }
        }
        // postInvalidate rather than invalidate, because this may run off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY, width, centerY, centerPaint);
        path.reset();
        synchronized (samples) {
            // The spacing is based on MAX_SAMPLES - 1 intervals, not on the current count: a width
            // of 398 gives a step of 2, so sample 199 lands at x = 398, while a shorter list stops
            // short of the right edge.
            float step = width / (float) (MAX_SAMPLES - 1);
            for (int i = 0; i < samples.size(); i++) {
                // Example: 16384 gives 0.5 and a point halfway between the centre and the top, and
                // -32768 gives -1 and y = 2 * centerY, the bottom edge; the clamp only changes
                // values outside the 16-bit range.
                float value = Math.max(-1f, Math.min(1f, samples.get(i) / 32768f));
                float x = i * step;
                // Screen y grows downward, so positive samples are drawn above the centre line.
                float y = centerY - value * centerY;
                // The first point starts the subpath; with no samples the path stays empty and
                // only the centre line shows.
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        canvas.drawPath(path, wavePaint);
    }
}
