/*
 * Shows the app-lock entry page as a paid feature. Tapping the button starts password setup for
 * VIP users and opens the purchase page for everyone else. A purchase event from the event bus,
 * bound to this activity's lifecycle, refreshes the title and then starts password setup in the
 * same way. The title text, its icon and the second title's visibility are derived from VIP state
 * each time updateVipTitle runs.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.analytics.EventTracker;
import app.event.PurchaseEvent;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.ui.setting.SettingLockFragment;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.vip.VipActivity;
import com.cylerix.android.keepsafe.util.AdFreeHelper;
import com.cylerix.android.keepsafe.util.VipManager;
import app.ads.interstitial.SchedulerProvider;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.EventBus;

import java.util.List;

public class LockGuideNewActivity extends BaseActivity implements LockGuideView {

    TextView txv_title;
    TextView title2;

    @Override
    protected void initPresenter() {
    }

    public void closePage() {
        finish();
    }

    @Override
    public void showApps(List<LocalApp> data) {
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    public void onClick(View view) {
        EventTracker.onEvent("VIP_Function_Detail_Click","applock");
        if (VipManager.INSTANCE.isVip()) {
            SettingLockFragment fragment = new SettingLockFragment();
            fragment.startResetPassword(this);
        } else {
            VipActivity.Companion.start(this, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_guide;
    }

    @Override
    public void loadData() {
        EventTracker.onEvent("VIP_Function_Detail_Show","applock");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initTitleBar();
        titleBar.setSubPageTitle(R.string.applock_txt_title);
        updateVipTitle();
    }

    /**
     * bindToLifecycle ends the subscription together with the activity, and applySchedulers sets
     * the threads the event is delivered on.
     */
    @Override
    public void initListeners() {
        //监听购买成功
        EventBus.getDefault().toObservable(PurchaseEvent.class).compose(bindToLifecycle()).compose(SchedulerProvider.applySchedulers())
                .subscribe(vipBuyEvent -> onBuySuccess(vipBuyEvent));
    }

    /**
     * Runs for every PurchaseEvent, without checking the event's contents.
     */
    public void onBuySuccess(PurchaseEvent vipBuyEvent) throws Exception {
        EventTracker.onEvent("VIP_Function_Detail_BuySuccess","applock");
        updateVipTitle();
        SettingLockFragment fragment = new SettingLockFragment();
        fragment.startResetPassword(LockGuideNewActivity.this);
    }

    /**
     * Feature open, user not VIP and not ad-free shows the VIP icon with the open text. Being
     * ad-free, already VIP, or having the feature closed all fall back to the plain lock title.
     */
    private void updateVipTitle() {
        if (VipManager.INSTANCE.isVipFunctionOpen() && !VipManager.INSTANCE.isVip()) {
            Drawable img = getResources().getDrawable( R.drawable.more__vip  );
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
            txv_title.setCompoundDrawables( img,null,null,null  );
            txv_title.setText(getString(R.string.ApplicationReport_Open));
            if (AdFreeHelper.isAdFree()) {
                resetTitle();
            }
        } else {
            resetTitle();
        }
        if (VipManager.INSTANCE.isVipFunctionOpen()){
            title2.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the view's space in the layout, so the page does not shift when the
            // feature is closed.
            title2.setVisibility(View.INVISIBLE);
        }
    }

    private void resetTitle() {
        txv_title.setCompoundDrawables( null,null,null,null  );
        txv_title.setText(getString(R.string.lock));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
