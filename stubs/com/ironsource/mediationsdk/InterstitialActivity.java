// Stand-in for the ironSource ads SDK (outside ad service): the full-screen placeholder ad screen.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ironSource SDK's full-screen interstitial screen: a plain placeholder ("Ad") with a
 * "Close" button. Leaving it (Close or back) reports the instance closed.
 */
public class InterstitialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.google.android.gms.ads.AdActivity.placeholder(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            IronSource.onInterstitialClosed(getIntent().getStringExtra("instanceId"));
        }
    }
}
