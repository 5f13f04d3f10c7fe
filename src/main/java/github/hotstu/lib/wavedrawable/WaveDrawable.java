/*
 * Draws a filled region whose top edge is a sine wave, and as an Animatable moves that wave
 * sideways on every animation frame. The setters store the fill colour, level, amplitude and
 * speed. draw builds a closed path from these values and the current phase. start creates an
 * endlessly repeating ValueAnimator whose update callback advances phase and asks for a redraw;
 * stop cancels it and drops it.
 */
package github.hotstu.lib.wavedrawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A drawable filled from the bottom up to a level (0..1) with a moving sine wave on top. The
 * amplitude is a fraction of the height; the speed is the phase step (in wave lengths) per frame.
 */
public class WaveDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Fill level, clamped to 0..1 by setProgress: 0 puts the wave's mean line at the bottom edge
     * and 1 at the top edge.
     */
    private float progress;
    private float amplitude = 0.05f;
    private float speed = 0.01f;
    /**
     * Wave offset in wave lengths, wrapped by % 1f in the update callback; with speed 0.01 the
     * wave moves one full length every 100 frames.
     */
    private float phase;
    private ValueAnimator animator;

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    /**
     * Neither clamped nor followed by invalidateSelf, so the new value shows at the next redraw.
     */
    public void setWaveAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public void setWaveSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) return;
        float top = b.bottom - b.height() * progress;
        // With the default 0.05 and height 200, the wave swings 10 px above and below the mean
        // line.
        float amp = b.height() * amplitude;
        path.reset();
        path.moveTo(b.left, b.bottom);
        for (int x = b.left; x <= b.right; x += 4) {
            // The distance from left maps to 0..1 of the width, plus phase, so exactly one sine
            // period spans the bounds.
            double angle = 2 * Math.PI * ((x - b.left) / (double) b.width() + phase);
            path.lineTo(x, (float) (top + amp * Math.sin(angle)));
        }
        path.lineTo(b.right, b.bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void start() {
        // Calling start again while it is running does nothing.
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        // The animated value is ignored, because the animator serves only as a frame clock; speed
        // is therefore a step per frame, not per second.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (phase + speed) % 1f;
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            // Nulling the animator makes isRunning false and lets start build a fresh one.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
