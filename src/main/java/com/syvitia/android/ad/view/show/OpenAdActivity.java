/*
 * Activity that shows one ad view for a position passed in its intent extras; it tolerates a null
 * intent and finishes when the position is missing or AdUtils returns no view.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.view.BaseView;
import com.cylerix.android.keepsecure.R;

public class OpenAdActivity extends Activity {

    String positionName;

    int positionId = 0;

    private BaseView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad);

        Intent i = getIntent();
        AdChannel adChannel = null;
        if (i != null) {
            positionId = i.getIntExtra("ADTAG_POSITION", 0);
            positionName = i.getStringExtra("APP_AD_POSITION");
            adChannel = i.getParcelableExtra("AD_CHANNEL");
        }
        // Still 0 if the intent was null or lacked the extra.
        if (positionId == 0) {
            finish();
        } else {
            adView = AdUtils.getInstance().takeView(this, positionId, positionName, adChannel);
            if (adView == null) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adView != null) {
                // Back is consumed when close() returns false and reported as unhandled when it
                // returns true; super.onKeyDown is skipped for back whenever a view exists.
                return !adView.close();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
