/*
 * Shows a subscription dialog whose two text lines can be replaced by localized strings stored in
 * SPHelper under "i18ntext". initData fills the text and initListener registers this dialog as
 * click listener on three views, both reading them through getView, so they do nothing while the
 * view is null. A click on the content area calls the optional callback and then dismisses; clicks
 * on the outer layout or the delete icon only dismiss.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.net.model.I18nText;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;
import app.storage.StringUtils;

import org.jetbrains.annotations.Nullable;

public final class VipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Optional; when it is null a content click still dismisses the dialog.
     */
    @Nullable
    private VipDialogCallback mOnVipDialogCallBack;

    public final void setOnVipDialogCallBack(@Nullable VipDialogCallback callback) {
        mOnVipDialogCallBack = callback;
    }

    public void _$_clearFindViewByIdCache() {
    }

    @Override
    public boolean onKey(@Nullable DialogInterface dialog, int keyCode, @Nullable KeyEvent event) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_vip;
    }

    @Override
    protected void initData() {
        I18nText text = SPHelper.getInstance().getObject("i18ntext", I18nText.class);
        if (text != null) {
            // Each line is set only when isNotEmpty accepts its field, so otherwise the layout's
            // own text stays.
            if (StringUtils.isNotEmpty(text.subscribe_freeusecontent1)) {
                View view = getView();
                TextView textView1 = (TextView) (view == null ? null : view.findViewById(R.id.tv_top));
                if (textView1 != null) {
                    textView1.setText(text.subscribe_freeusecontent1);
                }
            }

            if (StringUtils.isNotEmpty(text.subscribe_freeusecontent2)) {
                View view = getView();
                TextView textView2 = (TextView) (view == null ? null : view.findViewById(R.id.tv_bom));
                if (textView2 != null) {
                    textView2.setText(text.subscribe_freeusecontent2);
                }

            }

        }

    }

    @Override
    protected void initListener() {
        View view = getView();
        RelativeLayout rl_vip_dialog = (RelativeLayout) (view == null ? null : view.findViewById(R.id.rl_vip_dialog));
        if (rl_vip_dialog != null) {
            rl_vip_dialog.setOnClickListener(this);
        }

        View view2 = getView();
        RelativeLayout rl_content = (RelativeLayout) (view2 == null ? null : view2.findViewById(R.id.rl_content));
        if (rl_content != null) {
            rl_content.setOnClickListener(this);
        }

        View view3 = getView();
        ImageView iv_del = (ImageView) (view3 == null ? null : view3.findViewById(R.id.iv_del));
        if (iv_del != null) {
            iv_del.setOnClickListener(this);
        }
    }

    @Override
    protected void initView(@Nullable View view) {

    }

    @Override
    public void onClick(@Nullable View v) {
        Integer id;
        // A null view gives a null id, which matches no branch, so nothing happens.
        id = v == null ? null : v.getId();
        if (id != null && id == R.id.rl_content) {
            if (mOnVipDialogCallBack != null) {
                // The callback runs before dismiss, while the dialog is still showing.
                mOnVipDialogCallBack.OnVipDialogClick();
            }
            dismiss();
        } else {
            // && binds tighter than ||, so this reads as outer layout or delete icon; any other id
            // is ignored.
            if (id != null && id == R.id.rl_vip_dialog || id != null && id == R.id.iv_del) {
                dismiss();
            }
        }
    }

    /**
     * Implemented by the caller to act when the content area is tapped.
     */
    public interface VipDialogCallback {
        void OnVipDialogClick();
    }
}
