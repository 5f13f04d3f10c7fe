/*
 * Last step of the high-rating path: when the slide-in started by RatingAnimationEndListener ends,
 * it makes the store prompt layout visible, reaching GradeView through the chain of listener
 * fields.
 */
package com.syvitia.libs.grade;

import android.view.View;
import android.view.animation.Animation;

class GpLayoutShowListener implements Animation.AnimationListener {
    final RatingAnimationEndListener ratingAnimationEndListener;

    GpLayoutShowListener(RatingAnimationEndListener listener) {
        this.ratingAnimationEndListener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ratingAnimationEndListener.delayedRatingAction.ratingChangeListener.gradeView.gpLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
