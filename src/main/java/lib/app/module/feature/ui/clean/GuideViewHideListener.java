/*
 * An animator end listener that detaches itself from the given ViewPropertyAnimator and then sets
 * the view to GONE, so it no longer takes layout space.
 */
package lib.app.module.feature.ui.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import android.app.Activity;

/**
 * Ends the slide-out of the junk page's permission guide header: the header is hidden.
 */
public class GuideViewHideListener extends AnimatorListenerAdapter {
    private final Activity activity;
    private final ViewPropertyAnimator animator;
    private final View view;

    public GuideViewHideListener(Activity activity, ViewPropertyAnimator animator, View view) {
        this.activity = activity;
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Detaching first matters because a view reuses one ViewPropertyAnimator. Later animations
        // on the same view would otherwise call this listener and hide the view again.
        animator.setListener(null);
        view.setVisibility(View.GONE);
    }
}
