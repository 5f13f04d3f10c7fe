/*
 * Shows a full-screen popup with a title, a message and a confirm button, centered over the
 * activity's root view. The constructors store the texts and build the whole window at once
 * through initView, so show only has to place it. A tap on the layout's background view or on the
 * confirm button dismisses the popup and then reports cancel or confirm to the optional listener.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.CommonUtil;
import com.blankj.utilcode.util.ObjectUtils;

public class CommonTipPop extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private String title;
    private String content;
    private View anchorView;
    /**
     * Optional; the three-argument constructor leaves it null, so taps only dismiss.
     */
    private OnOkNoListener listener;

    public CommonTipPop(Activity activity, String title, String content) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.content = content;

        initView();
    }

    public CommonTipPop(Activity activity, String title, String content, OnOkNoListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        this.content = content;

        initView();
    }

    private void initView() {
        // Falls back to the anchor view's context when no activity was given; the inflater needs a
        // context either way.
        final Context context = activity == null ? anchorView.getContext() : activity;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_tip, null);
        View vg = view.findViewById(R.id.v_bg);
        vg.setOnClickListener(this);
        View confirm = view.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);
        TextView mTitleText = view.findViewById(R.id.dialog_title);
        TextView mContentText = view.findViewById(R.id.dialog_content_text);
        // Null or empty text leaves the layout's own default text in place.
        if (!ObjectUtils.isEmpty(title)) {
            mTitleText.setText(title);
        }
        if (!ObjectUtils.isEmpty(content)) {
            mContentText.setText(content);
        }

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);
        setAnimationStyle(R.style.PopupAnimation_up);
        // Being focusable lets the back key close the window; that dismissal does not go through
        // onClick, so the listener hears nothing.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void show() {
        // Any failure while attaching the window is printed and swallowed, leaving the popup
        // unshown.
        try {
            View rootView = activity == null ? anchorView : CommonUtil.getRootView(activity);
            showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Dismissal comes first, so the popup is already gone when the listener runs.
        if (i == R.id.v_bg) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (i == R.id.btn_confirm) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    public interface OnOkNoListener {
        void onConfirm();

        void onCancel();
    }

}
