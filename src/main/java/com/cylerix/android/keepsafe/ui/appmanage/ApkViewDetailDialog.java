/*
 * Builds a detail dialog for one APK showing its version name, readable size and file path, plus a
 * View button. The button is hidden when the APK's app is already installed. Otherwise, clicking
 * it dismisses the dialog and passes the click to the optional confirm listener.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.cylerix.common.dialog.base.BaseDialog;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

public class ApkViewDetailDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView versionText;
    private TextView sizeText;
    private TextView pathText;
    private Button viewButton;
    private CommonDialog.ConfirmListener confirmListener;

    public ApkViewDetailDialog(Context context, ApkInfo apkInfo, CommonDialog.ConfirmListener confirmListener){
        this.confirmListener = confirmListener;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_apk_view_detail, null);
        viewButton = (Button)view.findViewById(R.id.btn_view);
        viewButton.setOnClickListener(this);
        if(apkInfo.isInstalled()) {
            // GONE rather than INVISIBLE, so the hidden button takes up no layout space.
            viewButton.setVisibility(View.GONE);
        }
        versionText = (TextView)view.findViewById(R.id.tv_version);
        versionText.setText(apkInfo.getAppVersionName());
        sizeText = (TextView)view.findViewById(R.id.tv_size);
        // The byte count is split into a number and a unit; the formatted number and the unit are
        // joined with no space between them.
        StorageSize storageSize = StorageUtil.toStorageSize(apkInfo.getSize());
        sizeText.setText(CleanUnitUtil.formatStorageSize(storageSize) + storageSize.unit);
        pathText = (TextView)view.findViewById(R.id.tv_path);
        pathText.setText(apkInfo.getPath());


        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        builder.setContentView(view);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // This listener is attached to the View button alone, so no other view's clicks arrive
        // here.
        if(v == viewButton) {
            dialog.dismiss();
            if(confirmListener != null){
                confirmListener.onConfirm(v);
            }
        }
    }
}
