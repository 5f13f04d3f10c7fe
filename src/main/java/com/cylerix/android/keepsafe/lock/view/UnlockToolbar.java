/*
 * Tracks the toolbar menu state as a bitmask, menuState, and forwards toolbar clicks to a
 * ToolbarCallback. initToolbarFull finds the menu views, registers this object as their click
 * listener and sets all five flags from the lock, temporary and fast modes. toggle, syncState and
 * setKeepLockMode later change single bits, and a more-menu click passes the current menuState to
 * the callback. toolbarMenu and moreMenu are assigned only in initToolbarFull, so call it before
 * refreshUnlockView.
 */
package com.cylerix.android.keepsafe.lock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cylerix.android.keepsafe.util.CommonUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TypeUtil;
import com.pelrivik.android.skin.SkinManager;

public class UnlockToolbar implements View.OnClickListener {

    // 菜单状态的位标志
    public static int FLAG_ONE       = 0x01; // 0000 0001
    /**
     * Each is one distinct bit of menuState: FLAG_TWO follows temporary mode, FLAG_FOUR a hidden
     * gesture path, FLAG_EIGHT the lock or menu-enabled state, FLAG_SIXTEEN fast mode.
     */
    public static int FLAG_TWO       = 0x02; // 0000 0010
    public static int FLAG_FOUR      = 0x04;
    public static int FLAG_EIGHT     = 0x08;
    public static int FLAG_SIXTEEN   = 0x10;

    private View       toolbarMenu;
    private View       moreMenu;
    private int menuState = 0;

    private ToolbarCallback callback;

    public interface ToolbarCallback {
        void onStateChanged(boolean checked);

        boolean isMenuEnabled();

        void onFlagChanged(boolean flag);

        void onMoreMenuClicked(int menuState);

        void onThemeClicked();

        void onSkinApplied();
    }

    public UnlockToolbar(ToolbarCallback callback) {
        this.callback = callback;
    }

    private void applyFlagOne(boolean enable) {
        applyFlags(FLAG_ONE, enable);
    }

    // 隐藏手势轨迹
    public static boolean isGestureHidden() {
        return SPHelper.getInstance().checkFlag("is_hide_gesture_path", false);
    }

    // 是否有指纹锁开关
    public static boolean isFingerprintEnabled() {
        return DeviceUtils.isFingerprintSupported() && SPHelper.getInstance().checkFlag("switch_fingerprint_status", false);
    }

    public void initToolbar(View parentView, View lvToggle, boolean state, boolean isTemp) {
        initToolbarFull(parentView, lvToggle, state, isTemp, false);
    }

    public void toggle(boolean state) {
        // With state false, FLAG_FOUR and FLAG_EIGHT follow callback.isMenuEnabled(); with state
        // true, FLAG_FOUR is cleared and FLAG_EIGHT left alone. Example: from 0, with the menu
        // enabled, the gesture path hidden and state false, the result is 0x04|0x08 = 0x0C.
        if (state) {
            setMenuFlag(false, false);
        } else {
            boolean enable = callback.isMenuEnabled();

            if (enable) {
                boolean hideGesture = isGestureHidden();
                setMenuFlag(true, hideGesture);
            }

            applyFlags(FLAG_EIGHT, enable);
        }

        applyFlagOne(state);

        callback.onStateChanged(state);
    }

    public void refreshUnlockView(boolean isTheme) {
        if (isTheme) {
            UnlockView.resetSkin();
        }

        UnlockView.applySkin(toolbarMenu);
    }

    public void clearClickListener() {
        if (moreMenu != null) {
            moreMenu.setOnClickListener(null);
        }
    }

    public void onVisibilityChanged(boolean isShow) {

    }

    public void release() {
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        int id = view.getId();
        if (id == R.id.iv_ad_icon) {
            // Only an empty stored value skips the browser and onSkinApplied; a missing key yields
            // the non-empty default.
            String url = SPHelper.getInstance().getString("current_skin", "default");
            if (!TextUtils.isEmpty(url)) {
                CommonUtil.openBrowser(context, CommonUtils.buildRedirectUrl(url));
                callback.onSkinApplied();
            }
        } else if (id == R.id.iv_theme) {
            callback.onThemeClicked();
        } else if (id == R.id.more_menu) {
            callback.onMoreMenuClicked(menuState);
        }
    }



    public void initToolbarFull(View parentView, View lvToggle, boolean isLock, boolean isTemp,
                                boolean isFast) {


        toolbarMenu = parentView.findViewById(R.id.toolbar_menu);

        View mThemeView = toolbarMenu.findViewById(R.id.iv_theme);
        mThemeView.setOnClickListener(this);

        moreMenu = toolbarMenu.findViewById(R.id.more_menu);
        moreMenu.setOnClickListener(this);

        ImageView iv = (ImageView) toolbarMenu.findViewById(R.id.iv_ad_icon);
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.ic_menu_ad_icon);
        // The icon is visible and clickable only when the skin supplies this drawable; otherwise
        // it is gone and has no listener.
        if (drawable != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(drawable);
            iv.setOnClickListener(this);
        } else {
            iv.setVisibility(View.GONE);
        }

        // Example: isLock true with the gesture path hidden, and isTemp and isFast false, leaves
        // 0x0C whatever menuState held before.
        if (isLock) {
            setMenuFlag(true, isGestureHidden());
        } else {
            setMenuFlag(false, false);
        }
        applyFlags(FLAG_EIGHT, isLock);

        applyFlags(FLAG_TWO, isTemp);
        applyFlags(FLAG_SIXTEEN, isFast);
        applyFlagOne(isTemp);
        // This runs after the lock branch, so temporary mode clears FLAG_FOUR even when the
        // gesture path is hidden.
        if (isTemp) {
            setMenuFlag(false, false);
        }

        // The more menu is only ever hidden here, so with any mode on it keeps its layout
        // visibility.
        if (!isFast && !isLock && !isTemp) {
            moreMenu.setVisibility(View.GONE);
        }
    }

    public void syncState(boolean isHide) {
        // When the menu is disabled, neither the flag nor the callback changes.
        boolean enable = callback.isMenuEnabled();
        if (enable) {
            setMenuFlag(true, isHide);
            callback.onFlagChanged(isHide);
        }
    }

    private void setMenuFlag(boolean enable, boolean isHide) {
        // FLAG_FOUR ends up set only when both arguments are true.
        if (enable) {
            applyFlags(FLAG_FOUR, isHide);
        } else {
            applyFlags(FLAG_FOUR, false);
        }
    }

    // 按位设置或清除菜单状态标志
    private void applyFlags(int flag, boolean enable) {
        menuState = TypeUtil.setFlag(menuState, flag, enable);
    }

    /** 无前台应用（保护本应用、Wi-Fi、蓝牙）时的锁定模式 */
    public void setKeepLockMode(boolean keepLock) {
        // FLAG_ONE is shared with toggle and initToolbarFull, so whichever of them runs last
        // decides the bit.
        applyFlagOne(keepLock);
    }
}
