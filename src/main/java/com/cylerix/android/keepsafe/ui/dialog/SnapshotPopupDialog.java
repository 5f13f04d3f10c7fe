/*
 * Shows the image whose location was saved under "find_intruder", with a subtitle that ends in a
 * tappable link to the snapshot settings screen. initData loads the image and then empties that
 * key, so a later showing reads an empty string instead of the same image. The two buttons reach
 * onClick through the view binding class, which also fills mSubTitle and ratioImageView. Every
 * button tap, and a tap on the link, ends by dismissing the dialog.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.lock.ui.UnLockActivity;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.ui.snapshot.SnapshotSettingActivity;
import com.cylerix.android.keepsecure.R;
import app.storage.ImageLoader;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;

public class SnapshotPopupDialog extends BaseDialog {
    /**
     * Package-private so the binding class in this package can assign it.
     */
    TextView mSubTitle;
    ImageView ratioImageView;

    @Override
    protected void initData() {
        ImageLoader.loadImage(KeyValueStore.getInstance()
                .getString("find_intruder", ""), ratioImageView);
        // The key is emptied only after its value has been handed to the loader, so each saved
        // image is offered once.
        KeyValueStore.getInstance().putString("find_intruder", "");
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView(View view) {
        // Tapping the link logs its own event, opens SnapshotSettingActivity and then closes the
        // dialog.
        ClickableSpan email = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                onClickEvent("IntruderDialogeSendEmailClick");
                startActivity(new Intent(getActivity(), SnapshotSettingActivity.class));
                dismiss();
                L.debug("发送到邮箱");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.c3));
                ds.setUnderlineText(false); // 设置是否真正在链接下方加上下划线
                //设置颜色
                ds.bgColor = getResources().getColor(R.color.white);
            }
        };

        // The e-mail hint follows the subtitle as the link to the e-mail setting.
        String link = getString(R.string.mail_invader_photos_hint);
        SpannableString subTitle = new SpannableString(getString(R.string.snapshot_popup_subtitle) + " " + link);
        // The span starts at the total length minus the link length, so it covers just the link.
        // With a 5-char subtitle and a 4-char link, the text is 5 + 1 + 4 = 10 chars, and the span
        // runs from 10 - 4 = 6 to 10.
        subTitle.setSpan(email, subTitle.length() - link.length(), subTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSubTitle.setText(subTitle);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        mSubTitle.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_snapshot_popup_cancel:
                onClickEvent("IntruderSureClick");
                break;
            case R.id.btn_snapshot_popup_check:
                onClickEvent("IntruderViewClick");
                startUnlock("entry_snapshot");
                break;
        }
        // Runs for both buttons and for any other view id routed here.
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false marks the key as not consumed, so default key handling goes on.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_snopshot_popup;
    }

    private void startUnlock(String lockFrom) {
        // requireActivity throws IllegalStateException when the dialog is not attached. The extras
        // mark the launch as self-opened and record lockFrom as its source.
        Intent intent = new Intent(requireActivity(), UnLockActivity.class);
        intent.putExtra("is_self_open", true);
        intent.putExtra("lock_from", lockFrom);
        startActivity(intent);
    }

}
