/*
 * The presenter drives the unlock screen through these calls, and none holds logic of its own.
 * They report fingerprint start, failure and error, switch to the PIN or pattern view, close or
 * finish the screen, and hand over the foreground app's info and the camera surface.
 */
package com.cylerix.android.keepsafe.lock.ui;

import android.view.SurfaceHolder;

import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.pelrivik.android.base.IBaseView;

/**
 * What UnLockPresenter tells the unlock screen.
 */
public interface UnlockViewCallback extends IBaseView<Object> {

    SurfaceHolder getCameraSurfaceHolder();

    void onFingerprintStart();

    void onFingerprintFailed();

    void onFingerprintError();

    void closeActivity();

    void showNumberOrGestureView();

    void onUnlockFinished();

    void showUnlockTypeToast();

    void onKeepLockUnlock();

    void onAppInfoLoaded(TopAppInfo topAppInfo);

    void onTipAction(String action);

    BaseActivity getActivity();
}
