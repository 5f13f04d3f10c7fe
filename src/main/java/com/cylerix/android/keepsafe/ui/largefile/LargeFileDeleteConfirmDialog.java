/*
 * Builds and shows a delete confirmation for large files, with part of the message coloured, a
 * no-longer-remind toggle, and confirm and cancel buttons. One click handler serves all three
 * controls. The toggle's state is the selected flag of its icon, and it is written to MMKV storage
 * whenever the dialog is dismissed, whether by either button or by any other means.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.EventTracker;
import com.cylerix.android.keepsecure.R;
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog;
import com.pelrivik.android.base.utils.SPHelper;

public class LargeFileDeleteConfirmDialog implements View.OnClickListener {
    private Dialog dialog;
    private CommonDialog.ConfirmListener confirmListener;
    private View noRemindLayout;
    private Button cancelButton;
    private Button confirmButton;
    private ImageView noRemindIcon;
    private TextView noRemindText;

    public LargeFileDeleteConfirmDialog(Context context, CommonDialog.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_large_file_delete_confirm, null);
        TextView contentText = view.findViewById(R.id.dialog_content);
        String highlight = context.getString(R.string.Largefile_tipscontent2);
        String content = context.getString(R.string.Largefile_tipscontent1) + highlight;
        SpannableString spannable = new SpannableString(content);
        // The highlight is appended last, so indexOf finds it unless the same text also appears
        // earlier, in which case that earlier copy is coloured. A result of -1 leaves the text
        // plain.
        int start = content.indexOf(highlight);
        if (start != -1) {
            int length = highlight.length();
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.t3)), start, start + length, 33);
        }

        contentText.setText(spannable);
        noRemindLayout = view.findViewById(R.id.layout_no_longer_remind);
        noRemindLayout.setOnClickListener(this);
        noRemindIcon = noRemindLayout.findViewById(R.id.iv_no_longer_remind);
        noRemindText = noRemindLayout.findViewById(R.id.tv_no_longer_remind);
        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setView(view);
        dialog = builder.create();
        // Saved on dismiss rather than on each toggle, so the state at closing time is what
        // persists.
        dialog.setOnDismissListener(dialog -> SPHelper.getInstance().putBooleanMmkv("large_file_delete_no_longer_remind", noRemindIcon.isSelected()));
    }

    /**
     * Selected shows the text in colour t2, unselected in t4.
     */
    private void toggleNoRemind() {
        if (noRemindIcon.isSelected()) {
            noRemindIcon.setSelected(false);
            noRemindText.setTextColor(dialog.getContext().getResources().getColor(R.color.t4));
        } else {
            noRemindIcon.setSelected(true);
            noRemindText.setTextColor(dialog.getContext().getResources().getColor(R.color.t2));
        }

    }

    @Override
    public void onClick(View v) {
        if (v == noRemindLayout) {
            toggleNoRemind();
        } else if (v == cancelButton) {
            EventTracker.logEvent("Largefile_ScanningResult_Clean_TipDialogeClose_Click", dialog.getContext());
            dialog.dismiss();
        } else if (v == confirmButton) {
            EventTracker.logEvent("Largefile_ScanningResult_Clean_TipDialogeCancle_Click", dialog.getContext());
            dialog.dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm(v);
            }
        }

    }

    public void show() {
        dialog.show();
    }
}
