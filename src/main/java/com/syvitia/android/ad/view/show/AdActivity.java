/*
 * Full-screen activity that hosts one ad view. launch() packs the position id, the position name
 * and the channel into an intent, and onCreate() reads them back and asks AdUtils for a view bound
 * to this activity. The back key closes that view before the normal back handling runs. The
 * activity finishes at once when no position id arrives or no view is returned.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.BaseView;
import com.cylerix.android.keepsecure.R;

public class AdActivity extends Activity {
    String positionName;
    int positionId = 0;
    private BaseView adView;

    public static void launch(Context context, int positionId, String appAdPosition, SelfAdInfo selfAdInfo) {
        // Prefers the application context so the activity is not tied to the caller; starting from
        // a non-activity context is why FLAG_ACTIVITY_NEW_TASK is set.
        Context appCtx = context.getApplicationContext();
        if (appCtx != null) {
            context = appCtx;
        }
        Intent intent = new Intent(context, AdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ADTAG_POSITION", positionId);
        intent.putExtra("APP_AD_POSITION", appAdPosition);
        intent.putExtra("AD_CHANNEL", selfAdInfo.adChannel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        positionId = getIntent().getIntExtra("ADTAG_POSITION", 0);
        positionName = getIntent().getStringExtra("APP_AD_POSITION");
        AdChannel adChannel = getIntent().getParcelableExtra("AD_CHANNEL");
        // Zero is the getIntExtra default, so it means the extra was absent.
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
        if (keyCode == KeyEvent.KEYCODE_BACK && adView != null) {
            adView.close();
        }
        return super.onKeyDown(keyCode, event);
    }
}
