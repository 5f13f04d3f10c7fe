/*
 * Runnable that RatingChangeListener posts 500 ms after an accepted rating; it slides the rating
 * row out to the right and passes the rating on to RatingAnimationEndListener.
 */
package com.syvitia.libs.grade;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class DelayedRatingAction implements Runnable {
    final RatingChangeListener ratingChangeListener;
    final float rating;

     DelayedRatingAction(RatingChangeListener listener, float rating) {
        this.ratingChangeListener = listener;
        this.rating = rating;
    }

    @Override
    public void run() {
        // The x delta runs from 0 to 1 times the row's own width, so the row moves one full width
        // to the right over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        this.ratingChangeListener.gradeView.ratingLayout.startAnimation(animation);
        animation.setAnimationListener(new RatingAnimationEndListener(this));
    }
}
