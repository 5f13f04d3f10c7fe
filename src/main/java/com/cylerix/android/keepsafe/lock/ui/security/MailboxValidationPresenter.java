/*
 * Runs a two-step email check for the reset-lock screen: sendVerifyCode asks the server to send a
 * code, and verifyCode submits that code together with the address. Both requests carry business
 * "1", run on the io scheduler, deliver results on the main thread and are bound to the view's
 * lifecycle. Sending only shows a success or failure toast, while verification reports true or
 * false to the view through onVerifyResult.
 */
package com.cylerix.android.keepsafe.lock.ui.security;

import android.content.Context;

import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.lock.data.model.ModifyEmailModel;
import com.cylerix.android.keepsafe.lock.data.model.SceureEmailModel;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.base.utils.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MailboxValidationPresenter extends BasePresenter<ResetLockPswView> {
    public MailboxValidationPresenter(Context mContext, ResetLockPswView mView) {
        super(mContext, mView);
    }

    public void onSendCodeSuccess(ResponseModel model) {
        ToastUtils.showShortToast(mContext.getResources().getString(R.string.get_identifycode_success));
    }

    public void onSendCodeError(Throwable error) {
        ToastUtils.showShortToast(mContext.getResources().getString(R.string.get_identifycode_fail));
    }

    /**
     * Only a toast results here; the view is never told whether sending worked.
     */
    public void sendVerifyCode(String email) {
        SceureEmailModel model = new SceureEmailModel(email);
        model.business = "1";
        DataManager.getInstance().getVerifyCode(model)
                .compose(viewRef.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSendCodeSuccess,
                        this::onSendCodeError);
    }

    /**
     * Both arguments go into the request unchecked, and the outcome arrives in onVerifySuccess or
     * onVerifyError.
     */
    public void verifyCode(String verifyCode, String email) {
        ModifyEmailModel model = new ModifyEmailModel();
        model.business = "1";
        model.verifycode = verifyCode;
        model.email = email;
        DataManager.getInstance().verifyEmail(model)
                .compose(viewRef.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVerifySuccess,
                        this::onVerifyError);
    }

    public void onVerifySuccess(ResponseModel model) {
        viewRef.get().onVerifyResult(true);
    }

    /**
     * Any error from the verify request counts as a failed verification; its message is only
     * logged.
     */
    public void onVerifyError(Throwable error) {
        L.debug("validateCall err " + error.getMessage());
        viewRef.get().onVerifyResult(false);
    }
}
