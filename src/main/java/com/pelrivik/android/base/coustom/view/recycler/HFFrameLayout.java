package com.pelrivik.android.base.coustom.view.recycler;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Frame that holds one header view of a HeaderRecyclerAdapter. With setCanAniamte(false) it takes
 * no part in the list's layout animation.
 */
public class HFFrameLayout extends FrameLayout {
    private boolean canAnimate = true;

    public HFFrameLayout(Context context) {
        super(context);
    }

    public void setCanAniamte(boolean canAnimate) {
        this.canAnimate = canAnimate;
    }

    @Override
    public void setAnimation(Animation animation) {
        if (canAnimate || animation == null) {
            super.setAnimation(animation);
        }
    }
}
