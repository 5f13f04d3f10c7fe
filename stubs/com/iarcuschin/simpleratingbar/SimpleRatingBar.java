// Stand-in for SimpleRatingBar (not served): five plain stars; a touch on one sets the rating.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the SimpleRatingBar library widget (not served by the registry): a plain view that draws
 * five stars as plain shapes (filled up to the rating), takes a tap on a star as that rating and tells
 * its listener when the rating changes. Only the members the app calls.
 */
public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;

    private float rating;
    private OnRatingBarChangeListener listener;
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(0xFFFFB300);
        empty.setColor(Color.LTGRAY);
        setClickable(true);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = rating;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float starWidth = (float) getWidth() / STARS;
            int stars = Math.max(1, Math.min(STARS, (int) Math.ceil(event.getX() / starWidth)));
            setRating(stars, true);
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float starWidth = (float) getWidth() / STARS;
        float radius = Math.min(starWidth, getHeight()) * 0.45f;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            float cx = starWidth * i + starWidth / 2, cy = getHeight() / 2f;
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.45f;
                float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
                if (p == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
            canvas.drawPath(star, i < rating ? filled : empty);
        }
    }
}
