/*
 * Drives the two-step email check for the view: sendVerifyCode asks DataManager for a verification
 * code, then submitVerifyCode sends the email with a six-digit code back. Each request runs on the
 * io scheduler, is delivered on the main thread and is bound to the view's lifecycle. Results come
 * back through the SafeEmailView callbacks, each guarded against a cleared view reference, and a
 * confirmed email is stored locally and passed to AppsFlyer.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.lock.data.model.ModifyEmailModel;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.base.utils.RegexUtils;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DialogPresenter extends BasePresenter<SafeEmailView> {

    public DialogPresenter(Context context, SafeEmailView mBaseFragmentView) {
        super(context, mBaseFragmentView);
    }

    /**
     * Both checks must pass: the email pattern, then exactly six digits, so "012345" passes while
     * "12345" or "12a456" fails.
     */
    private boolean isValidEmailAndCode(String email, String code) {
        return RegexUtils.isEmail((CharSequence) email)
                && code.length() == 6
                && RegexUtils.isDigits(code);
    }

    /**
     * 发送验证码
     *
     * @return false 邮箱格式错误
     */
    public boolean sendVerifyCode(String email) {
        // A malformed email returns false at once and sends nothing, letting the caller show a
        // format error.
        if (RegexUtils.isEmail((CharSequence) email)) {
            ModifyEmailModel emailModel = new ModifyEmailModel();
            emailModel.email = email;
            emailModel.business = "2";
            DataManager.getInstance().getVerifyCode(emailModel)
                    .compose(mViewRef.get().bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSendCodeSuccess,
                            this::onSendCodeError);
            // True only means the request was dispatched; the real outcome arrives later through
            // onSendCodeResult.
            return true;
        }
        return false;
    }

    /**
     * Any response that reaches here counts as sent, whatever its contents; only a stream error
     * reports false.
     */
    public void onSendCodeSuccess(ResponseModel model) {
        if (mViewRef != null && mViewRef.get() != null) {
            mViewRef.get().onSendCodeResult(true);
        }
    }

    public void onSendCodeError(Throwable throwable) {
        if (mViewRef != null && mViewRef.get() != null) {
            mViewRef.get().onSendCodeResult(false);
        }
    }

    /**
     * 提交验证码
     *
     * @return false: 发送出错邮箱格式或者验证码格式错误
     */
    public boolean submitVerifyCode(String email, String code) {
        if (isValidEmailAndCode(email, code)) {
            ModifyEmailModel emailModel = new ModifyEmailModel();
            emailModel.business = "2";
            emailModel.email = email;
            emailModel.verifycode = code;
            // The lambda keeps the submitted email so onVerifyResult stores exactly the address
            // that was checked.
            DataManager.getInstance().verifyEmail(emailModel)
                    .compose(mViewRef.get().bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> onVerifyResult(email, model), this::onVerifyError);
            return true;
        }
        return false;
    }

    public void onVerifyResult(String email, ResponseModel responseModel) {
        // The server's success flag decides the outcome; a delivered response with success false
        // is reported like an error.
        if (responseModel.success) {
            // Stored before the view is told, so anything the view starts next already sees the
            // saved address.
            SPHelper.getInstance().putStringMmkv("secret_email", email);
            if (mViewRef != null && mViewRef.get() != null) {
                mViewRef.get().onVerifyResult(true);
            }
            AppsFlyerLib.getInstance().setUserEmails(email);
        } else {
            if (mViewRef != null && mViewRef.get() != null) {
                mViewRef.get().onVerifyResult(false);
            }
        }
    }

    public void onVerifyError(Throwable throwable) {
        if (mViewRef != null && mViewRef.get() != null) {
            mViewRef.get().onVerifyResult(false);
        }
    }
}
