/*
 * Hosts the VIP page as a tab fragment around a single VipView from fragment_main_vip, found by id
 * each time it is needed. initView hides the title bar, colours the status bar and turns the
 * view's toast on. initData, only under a BaseActivity, marks the view as the main-tab instance
 * and attaches it with this fragment as its callback. onResume reloads user state and items when
 * the view asks for it and logs two show events, and onStop turns the toast off.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.ui.vip.VipView;
import app.vip.show.VipCallback;
import com.cylerix.android.keepsecure.R;

import org.jetbrains.annotations.Nullable;

public final class VipFragment extends BaseFragment implements VipCallback {

    private boolean isInit;

    public final boolean isInit() {
        return isInit;
    }

    public void _$_clearFindViewByIdCache() {
    }

    @Override
    public int getCreateViewLayoutId() {
        return R.layout.fragment_main_vip;
    }

    @Override
    public void initData() {
        FragmentActivity activity = this.getActivity();

        // Under any other activity the VipView is neither marked nor attached.
        if (activity != null && activity instanceof BaseActivity) {
            View rootView = this.getView();
            VipView firstVipView = (VipView) (rootView == null ? null : rootView.findViewById(R.id.vipview));
            if (firstVipView != null) {
                firstVipView.setIsMainFirst();
            }

            View contentView = this.getView();
            VipView vipView = (VipView) (contentView == null ? null : contentView.findViewById(R.id.vipview));
            if (vipView != null) {
                // The fragment is the page callback; it is no list fragment, so no detail update is passed.
                vipView.attachView((BaseActivity) activity, null, 1, this);
            }

        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initView(@Nullable View view, @Nullable Bundle savedInstanceState) {
        hideTitleBar();
        setStatusBarBackground(R.color.bg_vip);
        View rootView = this.getView();
        VipView vipView = (VipView) (rootView == null ? null : rootView.findViewById(R.id.vipview));
        if (vipView != null) {
            vipView.setShowToast(true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = this.getView();
        boolean needRefresh;
        VipView stateVipView;
        boolean vipViewNeedsRefresh;
        // The labelled block leaves needRefresh true only when the VipView exists and reports
        // isNeedRefresh; break skips the false assignment, and a missing view or VipView falls
        // through to false.
        check:
        {
            VipView checkedVipView = (VipView) (rootView == null ? null : rootView.findViewById(R.id.vipview));
            if (checkedVipView != null) {
                vipViewNeedsRefresh = checkedVipView.isNeedRefresh();
                if (vipViewNeedsRefresh) {
                    needRefresh = true;
                    break check;
                }
            }

            needRefresh = false;
        }

        // Both calls depend on that flag, so a VipView that does not ask for a refresh keeps its
        // current state and items on resume.
        if (needRefresh) {
            rootView = this.getView();
            stateVipView = (VipView) (rootView == null ? null : rootView.findViewById(R.id.vipview));
            if (stateVipView != null) {
                stateVipView.updateUserState(true);
            }

            View dataView = this.getView();
            VipView dataVipView = (VipView) (dataView == null ? null : dataView.findViewById(R.id.vipview));
            if (dataVipView != null) {
                dataVipView.loadVipItems();
            }
        }

        // Both events are logged on every resume, whether or not a refresh happened.
        this.onClickEvent("VIP_Tab_Show");
        this.onClickEvent("VIP_Tab_Show_FromTab");
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onStop() {
        super.onStop();
        View rootView = this.getView();
        VipView vipView = (VipView) (rootView == null ? null : rootView.findViewById(R.id.vipview));
        if (vipView != null) {
            // The toast flag is set true only in initView; onResume does not restore it after
            // this.
            vipView.setShowToast(false);
        }

    }

    public final void setInit(boolean isInit) {
        this.isInit = isInit;
    }
}
