package com.syvitia.libs.grade;

import android.view.View;
import android.view.animation.Animation;

/** Shows the feedback layout once its slide-in ends (the low-rating twin of GpLayoutShowListener). */
class EditLayoutShowListener extends GpLayoutShowListener {

    EditLayoutShowListener(RatingAnimationEndListener listener) {
        super(listener);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ratingAnimationEndListener.delayedRatingAction.ratingChangeListener.gradeView.editLayout.setVisibility(View.VISIBLE);
    }
}
