/*
 * Shows a permission checklist with three rows: background pop-up, usage stats and auto-start.
 * Each row is visible only when it applies to the device, and it gets the sign_choice3 drawable at
 * its end when that permission already appears granted. The close and confirm buttons, wired by
 * Necessary2Dialog_ViewBinding, dismiss the dialog and then report onCancel or onConfirm to the
 * optional listener. Every resume logs an event and stores "last_lock_permission" as true.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import app.ads.interstitial.AutoStartChecker;
import com.cylerix.android.keepsafe.util.GameUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.RomUtils;
import app.storage.KeyValueStore;

public class Necessary2Dialog extends BaseDialog {
    TextView backgroundPopView;
    TextView usageStatsView;
    TextView autoStartView;
    /**
     * Optional; a null listener only skips the callbacks.
     */
    OnPermissionListener listener;

    public void setListener(OnPermissionListener listener) {
        this.listener = listener;
    }

    public void onClick(View view) {
        // Ids other than the two buttons are ignored.
        switch (view.getId()) {
            case R.id.btn_close:
                // The dialog is dismissed before the listener runs, in both branches.
                dismiss();
                if (listener != null)
                    listener.onCancel();
                break;
            case R.id.btn_permission_confirm:
                dismiss();
                if (listener != null)
                    listener.onConfirm();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so the event and the flag repeat each time.
        super.onResume();

        logEvent("Applock_permission_Request");

        KeyValueStore.getInstance().putBoolean("last_lock_permission", true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initViews(View view) {
        backgroundPopView = view.findViewById(R.id.tv_background_pop);
        usageStatsView = view.findViewById(R.id.tv_usage_stats);
        autoStartView = view.findViewById(R.id.tv_auto_start);
        // Visibility is decided once, here. Later permission changes are not reflected until the
        // views are built again.
        autoStartView.setVisibility(AutoStartChecker.isAutoStartSupported() ? View.VISIBLE : View.GONE);
        backgroundPopView.setVisibility(RomUtils.needsPopUpPermission() ? View.VISIBLE : View.GONE);
        // The usage-stats row only appears on API 21 and later.
        usageStatsView.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
        // The mark needs both a ROM where the pop-up permission can be detected and that
        // permission granted. Otherwise the row keeps its layout drawable.
        if (RomUtils.canDetectBackgroundPop() && GameUtil.hasBackgroundPopPermission(getContext())) {
            // The third argument is the end slot, which follows the layout direction: right in
            // left-to-right layouts.
            backgroundPopView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.sign_choice3), null);
        }
        // The permission is checked with the application context, while the drawable uses the
        // dialog's context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PermissionsHelper.hasPermission(BaseApp.getInstance().getContext(), "android.permission.PACKAGE_USAGE_STATS")) {
            usageStatsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.sign_choice3), null);
        }
        // Auto-start status is read from the stored flag "background_auto_start_is_allowed", not
        // from the system. It defaults to false, so no mark shows until something stores true.
        if (AutoStartChecker.isAutoStartSupported() && KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false)) {
            autoStartView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.sign_choice3), null);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // False lets every key, including Back, take its default path.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lock_necessary_2;
    }


    public interface OnPermissionListener {
        void onConfirm();

        void onCancel();
    }
}
