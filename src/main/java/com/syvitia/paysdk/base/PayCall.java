/*
 * Builds a single payment request. Builder.build checks the parameters and the activity, parses
 * the account id into a numeric uid and writes it to PayEnvironment. The constructor then resolves
 * the payment client from PayCenter using the param's company id. start() reports a failure if
 * there is no client, and otherwise posts a StartPayTask to the main thread. dispatch() passes
 * this call to the client's handlePay.
 */
package com.syvitia.paysdk.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.paysdk.PayCenter;
import com.syvitia.paysdk.util.PayEnvironment;
import com.syvitia.paysdk.util.PayLogger;

public final class PayCall {

    private final IPayClient payToken;
    private final PayParam payParam;
    private IPayListener listener;

    private Activity activity;
    private final String accountId;

    /**
     * Returns the raw account id string given to the builder, not the client object.
     */
    public String getPayToken() {
        return accountId;
    }

    public Activity getActivity() {
        return activity;
    }

    public IPayListener getListener() {
        return listener;
    }

    public PayParam getPayParam() {
        return payParam;
    }

    public void dispatch() {
        payToken.handlePay(this);
    }

    public void start() {
        // The client is null when no client was registered for the company id at construction
        // time. The listener, if any, then receives code -100 and subCode -100, and no task is
        // posted.
        if (payToken == null) {
            PayLogger.log("payClient 为空，支付sdk未初始化, payCompanyId = " + payParam.getCompanyId());
            if (listener != null) {
                listener.onPayFailed(payParam, -100, -100, "payClient 为空，支付sdk未初始化");
            }
            return;
        }
        PayLogger.log("调用支付");
        // Posting defers the work to the main thread, so start returns before the payment begins,
        // even when it is called on the main thread.
        mainHandler.post(new StartPayTask(this));
    }

    /**
     * Static and shared by every PayCall, and bound to the main looper.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayCall(Builder builder) {
        payParam = builder.payParam;
        listener = builder.listener;
        activity = builder.activity;

        this.accountId = builder.accountId;

        String companyId = payParam != null ? payParam.getCompanyId() : null;

        // The client is resolved only once, here. A client registered after this call was built is
        // not seen by it.
        payToken = PayCenter.instance.getClient(companyId);
    }

    public static class Builder {
        private PayParam payParam;
        private IPayListener listener;
        private Activity activity;

        private String accountId;

        public Builder setPayParam(PayParam payParam) {
            this.payParam = payParam;
            return this;
        }

        public Builder setListener(IPayListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public PayCall build() {
            if (payParam == null) {
                throw new RuntimeException("acme.PaySDK PayCall 构造时，payParam 不能为空");
            }
            if (activity == null) {
                throw new RuntimeException("acme.PaySDK PayCall 构造时，activity 不能为空");
            }
            // parseUid throws on a malformed account id, so build fails before a PayCall exists.
            // Each successful build overwrites the global user id, so the last build wins.
            long uid = parseUid();
            PayEnvironment.INSTANCE.setUserId(uid);

            return new PayCall(this);
        }

        private long parseUid() {
            // If setAccountId was never called, accountId is null and this line throws a
            // NullPointerException.
            boolean isNewAccount = accountId.startsWith("gc,v1,");
            boolean isOldAccount = accountId.startsWith("app,v1,");

            String[] temp = accountId.split(",");

            String appUid = "";

            // For example, "gc,v1,123,a,b,c,d" splits into 7 parts and gives uid 123 from index 2,
            // and "app,v1,456" splits into 3 parts and gives 456. A literal "null" or "0" in that
            // position is rejected.
            if (isNewAccount && temp.length == 7) {
                appUid = temp[2];
                if ("null".equals(appUid) || "0".equals(appUid)) {
                    throw new RuntimeException("acme.PaySDK appUid不能为null或者0");
                }
            } else if (isOldAccount && temp.length == 3) {
                appUid = temp[2];
                if ("null".equals(appUid) || "0".equals(appUid)) {
                    throw new RuntimeException("acme.PaySDK appUid不能为null或者0");
                }
            } else {
                throw new RuntimeException("acme.PaySDK PayCall 构造时，accoundId不对，得是gc,v1,a,b,c,d,e开头或者app,v1,a");
            }
            // A non-numeric uid part makes Long.parseLong throw NumberFormatException.
            return Long.parseLong(appUid);
        }
    }
}
