package com.syvitia.android.ad.view;

import android.content.Context;
import android.view.View;

/**
 * Re-checks a shown self-served ad after delay ms and reports it as still shown (with that
 * duration) when its view is still attached.
 */
class DelayedImpressionTask implements Runnable {
    private final BaseView baseView;
    private final View view;
    private final Context context;
    private final int delay;

    DelayedImpressionTask(BaseView baseView, View view, Context context, int delay) {
        this.baseView = baseView;
        this.view = view;
        this.context = context;
        this.delay = delay;
    }

    @Override
    public void run() {
        baseView.reportVisible(view, context, delay);
    }
}
