/*
 * Accepts the first qualifying star change on the GradeView and starts the panel switch.
 */
package com.syvitia.libs.grade;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import adsdk.mediation.core.base.storage.Prefs;
import com.pelrivik.android.base.utils.CommonUtil;

class RatingChangeListener implements SimpleRatingBar.OnRatingBarChangeListener {
    final GradeView gradeView;

    RatingChangeListener(GradeView view) {
        this.gradeView = view;
    }

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean set) {
        // Consumes exactly one change when the view asks for it to be skipped, then resets the
        // flag.
        if (gradeView.skipNextRating) {
            gradeView.skipNextRating = false;
            return;
        }
        if (gradeView.ratingInProgress.get()) {
            return;
        }
        // This check runs before the compareAndSet, so a change dropped as a fast click leaves the
        // flag false and a later change can still be accepted.
        if (CommonUtil.isFastClick()) {
            return;
        }
        // compareAndSet lets only one change through. The bar is then disabled, the listener is
        // told, grade_rating is stored in Prefs, and DelayedRatingAction is posted with this
        // rating to run after 500 ms.
        if (gradeView.ratingInProgress.compareAndSet(false, true)) {
            gradeView.ratingBar.setEnabled(false);
            if (gradeView.gradeListener != null) {
                gradeView.gradeListener.onRatingChanged(rating);
            }
            Prefs.putBoolean(gradeView.getContext(), "grade_rating", true);
            gradeView.postDelayed(new DelayedRatingAction(this, rating), 500);
        }
    }
}
