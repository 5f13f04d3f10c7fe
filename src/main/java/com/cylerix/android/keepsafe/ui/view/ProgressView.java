/*
 * Draws a rounded grey track across the whole view and a colored bar over it whose width follows
 * an animated fraction from 0 to 1. setProgress sets the view's measured width. startProgress runs
 * a linear ValueAnimator that updates the fraction and redraws on every frame. setDuration has to
 * be called before startProgress to take effect. Color and radius changes only redraw the view.
 */
package com.cylerix.android.keepsafe.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The splash screen's waiting bar: a rounded bar that fills up to the given width (in px) over the
 * given duration once startProgress() is called.
 */
public class ProgressView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;
    /**
     * Wanted width in px; 0 leaves the width to the layout.
     */
    private int progress;
    private long duration = 1000;
    private float fraction;
    private ValueAnimator animator;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.parseColor("#33000000"));
        bar.setColor(Color.GREEN);
    }

    public void setColor(int color) {
        bar.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /** Full width of the bar in px. */
    public void setProgress(int progress) {
        this.progress = progress;
        requestLayout();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void startProgress() {
        // Cancels a running fill so only one animator writes fraction; the new one starts again
        // from 0.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public ValueAnimator getAnimator() {
        // Null until startProgress has been called.
        return animator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive progress is the desired width, limited by the parent: 300 under an at-most
        // 200 spec gives 200, and an exact spec wins outright.
        int w = progress > 0 ? resolveSize(progress, widthMeasureSpec) : getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, track);
        // Bar width is the view width times the fraction, e.g. 300 px at 0.5 gives 150 px, drawn
        // over the track with the same radius.
        rect.set(0, 0, getWidth() * fraction, getHeight());
        canvas.drawRoundRect(rect, radius, radius, bar);
    }
}
