package com.syvitia.libs.grade;

import android.view.View;
import android.view.animation.Animation;

/** Shows the feedback layout once its slide-in ends (the low-rating twin of GpLayoutShowListener). */
class EditLayoutShowListener implements Animation.AnimationListener {
    final RatingAnimationEndListener ratingAnimationEndListener;

    EditLayoutShowListener(RatingAnimationEndListener listener) {
        this.ratingAnimationEndListener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ratingAnimationEndListener.delayedRatingAction.ratingChangeListener.gradeView.editLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
