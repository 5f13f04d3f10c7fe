/*
 * Shows a confirmation dialog before APK files are deleted, with Confirm, Cancel and a "no longer
 * remind" row that can be toggled. Building the dialog stores that the confirmation has been
 * shown, and the row's selected state starts from a stored preference. That state is written back
 * whenever the dialog is dismissed, whichever way it closes. Confirm logs an event, dismisses the
 * dialog and then passes the click to the caller's listener, while Cancel only logs and dismisses.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.cylerix.common.dialog.base.BaseDialog;
import com.pelrivik.android.base.utils.SPHelper;

public class ApkDeleteConfirmDialog implements View.OnClickListener {
    private Dialog dialog;
    private Button confirmButton;
    private View noLongerRemindLayout;
    private ImageView noLongerRemindIcon;
    private TextView noLongerRemindText;
    private Button cancelButton;
    /**
     * Optional; when it is null, Confirm just closes the dialog.
     */
    private CommonDialog.ConfirmListener confirmListener;

    public ApkDeleteConfirmDialog(Context context, CommonDialog.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_large_file_delete_confirm, null);
        TextView dialogContentText = (TextView)view.findViewById(R.id.dialog_content);
        dialogContentText.setText(R.string.Softwaremanagement_deletecheck);
        noLongerRemindLayout = view.findViewById(R.id.layout_no_longer_remind);
        noLongerRemindLayout.setOnClickListener(this);
        noLongerRemindIcon = (ImageView)noLongerRemindLayout.findViewById(R.id.iv_no_longer_remind);
        // This is written on every construction, before the user makes any choice, so it records
        // that the dialog was built, not that it was answered.
        SPHelper.getInstance().putBooleanMmkv("uninstall_apk_delete_has_show_confirm", true);
        // The icon's selected state serves as the checkbox value; the dismiss listener reads it
        // back and stores it.
        noLongerRemindIcon.setSelected(SPHelper.getInstance().checkFlag("uninstall_apk_delete_no_longer_remind", true));
        noLongerRemindText = (TextView)noLongerRemindLayout.findViewById(R.id.tv_no_longer_remind);
        confirmButton = (Button)view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        builder.setContentView(view);
        dialog = builder.create();
        // Storing the choice on dismiss rather than on Confirm means it is kept after Cancel,
        // after Confirm, and after any other way the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SPHelper.getInstance().putBooleanMmkv("uninstall_apk_delete_no_longer_remind", noLongerRemindIcon.isSelected());
            }
        });
    }

    /**
     * Flips the icon's selected state and recolours the label to match: t2 when selected, t4 when
     * not.
     */
    private void toggleNoLongerRemind() {
        if(noLongerRemindIcon.isSelected()) {
            noLongerRemindIcon.setSelected(false);
            noLongerRemindText.setTextColor(dialog.getContext().getResources().getColor(R.color.t4));
        } else {
            noLongerRemindIcon.setSelected(true);
            noLongerRemindText.setTextColor(dialog.getContext().getResources().getColor(R.color.t2));
        }
    }

    @Override
    public void onClick(View v) {
        if(v == noLongerRemindLayout) {
            toggleNoLongerRemind();
        } else if(v == cancelButton) {
            UpEventUtil.reportEvent("SoftwareManagement_ApkManagement_Delete_TipDialogeCancle_Click", dialog.getContext());
            dialog.dismiss();
        } else if(v == confirmButton) {
            UpEventUtil.reportEvent("SoftwareManagement_ApkManagement_Delete_TipDialogeConfirm_Click", dialog.getContext());
            dialog.dismiss();
            if(confirmListener != null) {
                // The listener receives the confirm button as its view argument.
                confirmListener.onConfirm(v);
            }
        }
    }

    public void show() {
        dialog.show();
    }
}
