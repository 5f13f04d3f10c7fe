package com.cylerix.android.keepsafe;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as on a phone: the framework's Activity.onBackPressed asks the system, which has the activity
 * finish itself (finishAfterTransition, then its own finish(), overrides included). Robolectric's
 * ShadowActivity marks it finished without calling them. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class PhoneBackActivityShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finishAfterTransition();
    }
}
