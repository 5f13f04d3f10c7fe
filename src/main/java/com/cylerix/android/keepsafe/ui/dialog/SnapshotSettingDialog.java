/*
 * Shows a two-action menu whose clicks arrive from its view binding. The setting row opens
 * SnapshotSettingActivity. The clear row posts ClearSnapshotCommand(true) through EventDispatcher
 * for any subscriber to handle; the dialog itself deletes nothing. Both actions close the dialog,
 * and so do taps on the rl view through onClickDismiss. The init hooks do nothing.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.cylerix.android.keepsafe.command.ClearSnapshotCommand;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.ui.snapshot.SnapshotSettingActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.EventDispatcher;

public class SnapshotSettingDialog extends BaseDialog {

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initListener() {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key events are not consumed here.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_snopshot_setting;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.snapshot_setting:
                onClickEvent("IntruderSetupClick");
                startActivity(new Intent(getActivity(), SnapshotSettingActivity.class));
                break;
            case R.id.snapshot_clear:
                onClickEvent("IntruderEmptyClick");
                // The clear request goes out as an event, so its effect depends on who has
                // subscribed to ClearSnapshotCommand.
                EventDispatcher.getInstance().post(new ClearSnapshotCommand(true));
                break;
        }
        // Reached for either row and for any other id routed here.
        dismiss();
    }

    public void onClickDismiss() {
        dismiss();
    }
}
