/*
 * Draws a faint full ring and, over it, a round-capped arc whose sweep is progress/max of a full
 * turn, starting at twelve o'clock and running clockwise. Each setter stores its value and calls
 * invalidate, so the next onDraw repaints. onDraw rebuilds the bounds and the gradient on every
 * pass from the current size, padding and colours.
 */
package com.pelrivik.android.base.coustom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with progress out of max, shaded from the start
 * colour to the end colour.
 */
public class CircleProgressBar extends View {
    /**
     * Background ring; onDraw also reads its stroke width to inset the bounds.
     */
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;
    private int startColor = Color.parseColor("#FF2F80ED");
    private int endColor = Color.parseColor("#FF56CCF2");

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels (24 px at density 3), given to both paints so the arc lies
        // exactly over the track.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0x22000000);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMax() { return max; }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public int getProgress() { return progress; }

    public void setProgress(int progress) {
        // Clamped to 0..max against the max set at the time, e.g. with max 100, 150 becomes 100
        // and -5 becomes 0, so set max before progress.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so the oval is inset by half its width to keep
        // the stroke inside the padding; a 24 px stroke sits 12 px in from each padded edge.
        float half = track.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(bounds, track);
        // A SweepGradient starts at three o'clock; rotating it -90° about the centre moves the
        // start colour to twelve o'clock, where the arc begins, so the colour runs from start to
        // end along the arc.
        SweepGradient sweep = new SweepGradient(bounds.centerX(), bounds.centerY(), startColor, endColor);
        Matrix rotate = new Matrix();
        rotate.setRotate(-90, bounds.centerX(), bounds.centerY());
        sweep.setLocalMatrix(rotate);
        arc.setShader(sweep);
        // Float math gives the sweep, e.g. progress 25 of max 100 is 90°, a quarter turn clockwise
        // from the top; setMax keeps max at least 1, so this never divides by zero.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, arc);
    }
}
