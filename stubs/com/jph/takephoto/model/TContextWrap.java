// Stand-in for the TakePhoto library (not served): wraps the Activity.
package com.jph.takephoto.model;

import android.app.Activity;

/* Stand-in for the TakePhoto library (not served by the registry); only the members the app calls. */
public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
