/*
 * Fans out payment callbacks. A single shared instance implements IPayListener and forwards each
 * result, failure and finish event to every registered listener, in the order they were added.
 * Listeners live in a copy-on-write list, so adding or clearing them from another thread while a
 * callback is being dispatched does not raise a ConcurrentModificationException.
 */
package com.syvitia.paysdk.core.google;

import androidx.annotation.Nullable;

import com.syvitia.paysdk.base.IPayListener;
import com.syvitia.paysdk.base.PayParam;
import com.syvitia.paysdk.core.model.GoogleAckModel;
import com.syvitia.paysdk.core.model.PayCenterData;
import com.syvitia.paysdk.util.PayLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayCenterHelper implements IPayListener {

    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static final PayCenterHelper INSTANCE = new PayCenterHelper();
    /**
     * Duplicates are allowed, so a listener added twice is called twice per event.
     */
    private List<IPayListener> listeners = new CopyOnWriteArrayList<>();


    private PayCenterHelper() {

    }

    /**
     * Package-private, so only code in this package can reach the dispatcher.
     */
    static PayCenterHelper getInstance() {
        return INSTANCE;
    }

    public void addListener(IPayListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onPayResult(PayParam payParam, Object result) {
        // Indexes the list by position, so size() is read again on each pass.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPayResult(payParam, result);
        }
    }

    @Override
    public void onPayFailed(@Nullable PayParam payParam, int payProduct, int payStatus, String errorMsg) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPayFailed(payParam, payProduct, payStatus, errorMsg);
        }
    }

    @Override
    public void onPayFinished(PayParam payParam, boolean validSuccess, PayCenterData validResultRsp, GoogleAckModel googleAckModel) {
        // Logs how many listeners will receive the finish event before dispatching it.
        PayLogger.log("onIggPayCenterConfirmed回调，Listener数量为: " + listeners.size());
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPayFinished(payParam, validSuccess, validResultRsp, googleAckModel);
        }
    }
}
