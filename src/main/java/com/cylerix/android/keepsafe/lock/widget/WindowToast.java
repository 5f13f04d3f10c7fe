/*
 * Shows a short text message in its own overlay window instead of a platform Toast. show inflates
 * a fresh view, places it three quarters of the way down the screen with a fade-in, adds it
 * through WindowManager and posts a DelayedToastRunnable for 1.5 s later. hide and removeToastView
 * take the view out again. Only the latest view is held, so each show first removes the previous
 * one.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;

public class WindowToast {
    //view
    private View toastView;
    //context
    private Context context;
    //布局窗口管理类
    private WindowManager windowManager;
    //布局窗口管理参数类
    private WindowManager.LayoutParams layoutParams;
    //屏幕高度
    private int screenHeight;
    AlphaAnimation fadeOutAnimation;
    AlphaAnimation fadeInAnimation;

    public WindowToast(Context context){
        this.context = context;
        initAnimations();
    }

    private void initAnimations() {
        // Both animations repeat in REVERSE mode, so the alpha swings back and forth over
        // one-second passes instead of stopping at its end value.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setRepeatCount(0x1f4);
        fadeOutAnimation.setRepeatMode(Animation.REVERSE);

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setRepeatCount(0x1f4);
        fadeInAnimation.setRepeatMode(Animation.REVERSE);
    }

    public void show(String message) {
        try {
            // Removing first keeps at most one view from this instance attached.
            removeToastView();
            toastView = View.inflate(context, R.layout.view_toast_layuot, null);
            toastView.startAnimation(fadeInAnimation);
            TextView textView = (TextView) toastView.findViewById(R.id.p_view_toast_message);
            textView.setText(message);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;;
            //保持屏幕常亮，不获取焦点
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.TOP;
            // Example: a 1920 px screen gives 1920/4*3 = 1440 px from the top; integer division
            // drops the remainder before multiplying.
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            layoutParams.y = (screenHeight / 4)*3;
            // The window type depends on API level: the overlay type from O on, TYPE_PHONE only on
            // 25, and TYPE_TOAST at 24 and below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            layoutParams.setTitle("Toast");
            windowManager.addView(toastView, layoutParams);
            // 延迟1.5秒执行
            BaseApp.postDelayed(new DelayedToastRunnable(this), 1500L);
        } catch (Exception e) {
            // Any failure is only printed; if it happens before postDelayed, nothing is shown and
            // nothing is posted.
            e.printStackTrace();
        }
    }

    public void hide() {
        if(toastView != null){
            toastView.startAnimation(fadeOutAnimation);
        }
        removeToastView();
    }

    public void removeToastView() {
        if (toastView != null) {
            // Only an attached view is removed, through the windowManager set by the show that
            // attached it; the reference is dropped either way.
            if (toastView.getParent() != null) {
                windowManager.removeView(toastView); // 移除悬浮窗口
            }
            toastView = null;
        }
    }

}
