/*
 * Runs when the rating row has finished sliding out. It picks the next panel by comparing the
 * stored rating with the view's threshold, then slides that panel in from the left.
 */
package com.syvitia.libs.grade;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class RatingAnimationEndListener implements Animation.AnimationListener {
    final DelayedRatingAction delayedRatingAction;

     RatingAnimationEndListener(DelayedRatingAction action) {
        this.delayedRatingAction = action;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The slide-out has no fill-after, so the row is hidden here to stop it reappearing in its
        // old place.
        delayedRatingAction.ratingChangeListener.gradeView.ratingLayout.setVisibility(View.GONE);
        delayedRatingAction.ratingChangeListener.gradeView.titleText.setText(delayedRatingAction.ratingChangeListener.gradeView.title);
        // The x delta runs from -1 to 0 times the panel's width, so the panel enters from the left
        // over 500 ms.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(500);
        // Example with the default threshold of 4: a rating of 4.0 or 5.0 leads to the store
        // layout, and 3.5 leads to the feedback edit layout.
        if (delayedRatingAction.rating >= delayedRatingAction.ratingChangeListener.gradeView.ratingThreshold) {
            // The panel is held INVISIBLE during the slide; its matching show listener sets it
            // VISIBLE when the slide ends.
            delayedRatingAction.ratingChangeListener.gradeView.gpLayout.setVisibility(View.INVISIBLE);
            delayedRatingAction.ratingChangeListener.gradeView.gpLayout.startAnimation(slideIn);
            slideIn.setAnimationListener(new GpLayoutShowListener(this));
        } else {
            delayedRatingAction.ratingChangeListener.gradeView.editLayout.setVisibility(View.INVISIBLE);
            delayedRatingAction.ratingChangeListener.gradeView.editLayout.startAnimation(slideIn);
            slideIn.setAnimationListener(new EditLayoutShowListener(this));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
