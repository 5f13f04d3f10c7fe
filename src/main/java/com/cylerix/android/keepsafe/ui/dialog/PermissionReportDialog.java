/*
 * Reports which of two permission steps are done, and refreshes the report every time the dialog
 * resumes. A step counts as done when its key is absent from the missing list. Its row is then
 * highlighted in colour t1, bold, 16 and checked. Otherwise the row is dimmed in colour t4, normal
 * weight, 14 and unchecked. The close and continue buttons reach onClickView through
 * PermissionReportDialog_ViewBinding and are passed on to an optional ReportListener.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import app.ads.interstitial.PermissionCheckKt;

import java.util.ArrayList;

public class PermissionReportDialog extends BaseDialog {
    public TextView tvBg;

    public CheckBox checkBg;

    public TextView tvUsage;

    public CheckBox checkUsage;

    /**
     * Optional. When it is null, close still dismisses and continue does nothing.
     */
    public ReportListener listener;

    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                // The dismiss happens before onClose. The state-loss variant still dismisses if
                // the host's state has already been saved.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.btnContinue:
                // Continue leaves the dialog open. Because onResume recomputes both rows, the
                // report stays current when the dialog resumes after the listener acts.
                if (listener != null) {
                    listener.onContinue();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_step_report;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched fresh on each resume, so rows reflect the permission state at that
        // moment.
        ArrayList<String> missingPermissionList = PermissionCheckKt.getAllMissingPermissions(getContext());
        // For example, if only "BACKGROUND_POP" is missing, the background row is dimmed and the
        // usage row is highlighted.
        if (missingPermissionList.contains("BACKGROUND_POP")) {
            dimBg();
        } else {
            highlightBg();
        }
        // The usage row is decided on its own, independent of the background row.
        if (missingPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
            dimUsage();
        } else {
            highlightUsage();
        }
    }

    public void highlightBg() {
        tvBg.setTextColor(getResources().getColor(R.color.t1));
        tvBg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The int is widened to a float and taken as sp, so a highlighted row reads 16sp against
        // 14sp for a dimmed one.
        tvBg.setTextSize(16);
        checkBg.setChecked(true);
    }

    public void highlightUsage() {
        tvUsage.setTextColor(getResources().getColor(R.color.t1));
        tvUsage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvUsage.setTextSize(16);
        checkUsage.setChecked(true);
    }

    public void dimBg() {
        tvBg.setTextColor(getResources().getColor(R.color.t4));
        tvBg.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvBg.setTextSize(14);
        // The check box is unchecked here and checked again in highlightBg, so it always matches
        // the row style.
        checkBg.setChecked(false);
    }

    public void dimUsage() {
        tvUsage.setTextColor(getResources().getColor(R.color.t4));
        tvUsage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvUsage.setTextSize(14);
        checkUsage.setChecked(false);
    }

    public interface ReportListener {
        void onClose();

        void onContinue();
    }
}
