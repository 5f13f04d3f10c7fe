// Stand-in for the Play in-app review library: the flow ends at once, no review card.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play in-app review library's factory (an app-store service: the real one needs the Play Store). Without the Play Store
 * no review card is shown: a request hands out a ticket, and the flow then completes at once
 * without a review, as the real flow does when Play decides not to ask.
 */
public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(true, new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<>(reviewInfo != null, null);
            }
        };
    }
}
