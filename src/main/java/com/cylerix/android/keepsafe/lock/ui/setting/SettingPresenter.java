/*
 * Applies the settings screen's choices to the lock configuration that ApkUtil reads and writes. A
 * lock-mode tab sets the chosen mode's flag to "Y" and the other three to "N", and also updates
 * the running LockService and the "lock_property" int. The fingerprint switch maps a boolean to
 * "Y" or "N". Both methods read the properties on each call and write them back only when the
 * chosen flag actually changes, so repeating a choice triggers no save.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.content.Context;

import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

public class SettingPresenter extends BasePresenter<SettingContract.View> implements SettingContract.Presenter {

    public SettingPresenter(Context mContext, SettingContract.View mView) {
        super(mContext, mView);
    }

    /**
     * Every listed label sets LockService.lockWay and "lock_property" to the same number: 1 for
     * leaving the app, 2 for screen off, 3 for thirty seconds, 4 for one minute. Properties are
     * saved only when that mode's flag was not already "Y". Other labels change nothing.
     */
    @Override
    public void onTabClick(int labelResId) {
        // needSave becomes true on entering a case and is cleared again when the chosen flag is
        // already "Y"; in that case the other flags stay as stored.
        boolean needSave = false;
        PropertiesModel model = ApkUtil.getProperties();
        switch (labelResId) {
            case R.string.setting_lock_one_min:
                needSave = true;
                L.debug("onTabClick labelResId" + labelResId);
                // lockWay and "lock_property" are updated even when the flag check below skips the
                // save, so the service and the stored int follow every tap.
                LockService.lockWay = 4;
                SPHelper.getInstance().storeInt("lock_property", 4);
                // Example: if FUNC_TIMEOUT_60S_LOCK is already "Y", the else branch clears
                // needSave and nothing is written, even if another flag is also "Y".
                if (!"Y".equals(model.FUNC_TIMEOUT_60S_LOCK)) {
                    model.FUNC_LEAVE_LOCK = "N";
                    model.FUNC_SCREEN_LOCK = "N";
                    model.FUNC_TIMEOUT_30S_LOCK = "N";
                    model.FUNC_TIMEOUT_60S_LOCK = "Y";
                } else {
                    needSave = false;
                }
                break;
            case R.string.setting_lock_thirty_sec:
                needSave = true;
                L.debug("onTabClick labelResId" + labelResId);
                LockService.lockWay = 3;
                SPHelper.getInstance().storeInt("lock_property", 3);
                if (!"Y".equals(model.FUNC_TIMEOUT_30S_LOCK)) {
                    model.FUNC_LEAVE_LOCK = "N";
                    model.FUNC_SCREEN_LOCK = "N";
                    model.FUNC_TIMEOUT_30S_LOCK = "Y";
                    model.FUNC_TIMEOUT_60S_LOCK = "N";
                } else {
                    needSave = false;
                }
                break;
            case R.string.setting_lock_left_app:
                needSave = true;
                L.debug("onTabClick labelResId" + labelResId);
                LockService.lockWay = 1;
                SPHelper.getInstance().storeInt("lock_property", 1);
                if (!"Y".equals(model.FUNC_LEAVE_LOCK)) {
                    model.FUNC_LEAVE_LOCK = "Y";
                    model.FUNC_SCREEN_LOCK = "N";
                    model.FUNC_TIMEOUT_30S_LOCK = "N";
                    model.FUNC_TIMEOUT_60S_LOCK = "N";
                } else {
                    needSave = false;
                }
                break;
            case R.string.setting_lock_screen_off:
                needSave = true;
                L.debug("onTabClick labelResId" + labelResId);
                LockService.lockWay = 2;
                SPHelper.getInstance().storeInt("lock_property", 2);
                if (!"Y".equals(model.FUNC_SCREEN_LOCK)) {
                    model.FUNC_LEAVE_LOCK = "N";
                    model.FUNC_SCREEN_LOCK = "Y";
                    model.FUNC_TIMEOUT_30S_LOCK = "N";
                    model.FUNC_TIMEOUT_60S_LOCK = "N";
                } else {
                    needSave = false;
                }
                break;
        }
        if (needSave) {
            ApkUtil.saveProperties(model);
        }
    }

    /**
     * Turning the switch on stores "Y" and turning it off stores "N"; an equal stored value skips
     * saveProperties. A null stored flag never equals either value, so in that case the call
     * saves.
     */
    @Override
    public void setFingerprintLock(boolean isLock) {
        PropertiesModel model = ApkUtil.getProperties();
        String fingerState = isLock ? "Y" : "N";
        if (!fingerState.equals(model.FUNC_FINGERPRINT_LOCK)) {
            model.FUNC_FINGERPRINT_LOCK = fingerState;
            ApkUtil.saveProperties(model);
        }
    }
}
