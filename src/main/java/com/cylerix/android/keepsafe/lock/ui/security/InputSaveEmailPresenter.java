/*
 * Checks that the given string is an email address and, only if it passes, stores it under
 * "secret_email", tells the attached view it was saved, sends it to AppsFlyer and reports an
 * analytics event.
 */
package com.cylerix.android.keepsafe.lock.ui.security;

import android.content.Context;

import com.android.pelrivik.statistics.UpEventUtil;
import com.appsflyer.AppsFlyerLib;
import com.pelrivik.android.base.BasePresenter;
import com.blankj.utilcode.util.RegexUtils;
import com.pelrivik.android.base.utils.SPHelper;

public class InputSaveEmailPresenter extends BasePresenter<InputSaveEmailView> {
    public InputSaveEmailPresenter(Context mContext, InputSaveEmailView mView) {
        super(mContext, mView);
    }

    /**
     * An address that fails the regex returns false with no side effects; on success the view
     * callback runs before the AppsFlyer and event calls.
     */
    public boolean saveEmail(String email) {
        if (RegexUtils.isEmail((CharSequence) email)) {
            SPHelper.getInstance().putStringMmkv("secret_email", email);
            viewRef.get().onEmailSaved(true);
            AppsFlyerLib.getInstance().setUserEmails(email);
            UpEventUtil.reportEvent("Applock_Setemail_Over");
            return true;
        }
        return false;
    }
}
