/*
 * Shows toasts through ToastCompat with custom inflated layouts. Text messages go through the
 * private showToast, which cancels the previous text toast kept in currentToast, so only the
 * newest message stays on screen. Resource ids are resolved through the application context. Many
 * public methods are aliases for the same short or long call. The feedback success and failure
 * toasts are separate, centered toasts that are not tracked, so they never cancel or get cancelled
 * by text toasts.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.L;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtils {

    // 当前消息框
    private static ToastCompat currentToast = null;

    /**
     * Uses the application context rather than a caller's context, and replaces the default view
     * with view_toast_layuot. When ToastCompat reports a bad window token, the error is logged
     * through L.e.
     */
    private static void showToast(CharSequence msg, int duration){
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = ToastCompat.makeText(com.pelrivik.android.base.BaseApp.getInstance().getContext(), msg, duration);
        currentToast.setView(createToastView(com.pelrivik.android.base.BaseApp.getInstance().getContext(), msg));
        currentToast.setBadTokenListener(toast -> L.e("add Toast err : " + toast.toString()));
        currentToast.show();
    }

    public static void show(int resMsg) {
        showShortToastRes(resMsg);
    }

    public static void show(CharSequence msg) {
        showToast(msg, ToastCompat.LENGTH_SHORT);
    }

    public static void showToast(int resMsg) {
        showShortToastRes(resMsg);
    }

    public static void showToast(CharSequence msg) {
        showToast(msg, ToastCompat.LENGTH_SHORT);
    }

    public static void showShort(int resMsg) {
        showShortToastRes(resMsg);
    }

    public static void showShort(CharSequence msg) {
        showToast(msg, ToastCompat.LENGTH_SHORT);
    }

    public static void showRes(int resMsg) {
        showShortToastRes(resMsg);
    }

    public static void showMessage(CharSequence msg) {
        showToast(msg, ToastCompat.LENGTH_SHORT);
    }

    public static void showLong(int resMsg) {
        showLongToastRes(resMsg);
    }

    public static void showErrorToast(Context context) {
        showFeedbackFailure(context);
    }

    public static void showSuccessToast(Context context) {
        showFeedbackSuccess(context);
    }

    public static void showShortToast(String msg) {
        showToast(msg, ToastCompat.LENGTH_SHORT);
    }

    /**
     * getString returns plain text, so any styling in the resource is dropped.
     */
    public static void showShortToastRes(int resMsg) {
        String msgString = com.pelrivik.android.base.BaseApp.getInstance().getContext().getResources().getString(resMsg);
        showToast(msgString, ToastCompat.LENGTH_SHORT);
    }

    /**
     * Uses the shared view_toast_feedback layout with the failure text and icon. The empty message
     * given to makeText is never shown because the view is replaced.
     */
    public static void showFeedbackFailure(Context context) {
        ToastCompat toast = ToastCompat.makeText(context, "", ToastCompat.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_feedback, null);
        TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
        ImageView ivTip = (ImageView) layout.findViewById(R.id.ivTip);
        tvMessage.setText(R.string.Sidebar_Feedback_SubmitFailure);
        ivTip.setImageResource(R.drawable.ic_failure);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public static void showLongToast(String msg) {
        showToast(msg, ToastCompat.LENGTH_LONG);
    }

    /**
     * getText keeps styled spans from the resource, unlike the short variant's getString.
     */
    public static void showLongToastRes(int resMsg) {
        CharSequence msgString = com.pelrivik.android.base.BaseApp.getInstance().getContext().getResources().getText(resMsg);
        showToast(msgString, ToastCompat.LENGTH_LONG);
    }

    public static void showFeedbackSuccess(Context context) {
        ToastCompat toast = ToastCompat.makeText(context, "", ToastCompat.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_feedback, null);
        TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
        ImageView ivTip = (ImageView) layout.findViewById(R.id.ivTip);
        tvMessage.setText(R.string.Sidebar_Feedback_SubmitSuccess);
        ivTip.setImageResource(R.drawable.ic_success);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Inflates with a null parent, and the caller sets the result as the toast's whole view.
     */
    private static View createToastView(Context context, CharSequence msg) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_layuot, null);
        TextView tvMessage = (TextView) layout.findViewById(R.id.p_view_toast_message);
        tvMessage.setText(msg);
        return layout;
    }

}
