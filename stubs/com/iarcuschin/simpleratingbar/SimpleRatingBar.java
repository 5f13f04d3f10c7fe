package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the SimpleRatingBar library widget (not served by the registry): a plain view that holds
 * a star rating and tells its listener when it changes. Only the members the app calls.
 */
public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        if (listener != null) {
            listener.onRatingChanged(this, rating, false);
        }
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }
}
