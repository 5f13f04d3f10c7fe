/*
 * Builds a product information query and sends it to the payment client registered for the param's
 * company id. The client is resolved from PayCenter once, at construction. start() posts a
 * StartQueryTask to the main thread, and dispatch() passes this call to the client's handleQuery.
 */
package com.syvitia.paysdk.base;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.paysdk.PayCenter;
import com.syvitia.paysdk.util.PayLogger;

public final class QueryProductCall {

    private final QueryProductParam queryParam;
    private final IPayClient payClient;
    private final IQueryProductListener listener;

    public IQueryProductListener getListener() {
        return listener;
    }

    public QueryProductParam getQueryParam() {
        return queryParam;
    }

    public void dispatch() {
        payClient.handleQuery(this);
    }

    public final void start() {
        // When there is no client, this only logs. Unlike PayCall, the listener is not notified.
        if (payClient == null) {
            PayLogger.log("payClient 为空，支付sdk未初始化, 无法查询商品信息 " + queryParam.getCompanyId());
            return;
        }

        PayLogger.log("调用查询");
        mainHandler.post(new StartQueryTask(this));
    }

    /**
     * Static and shared by every QueryProductCall, and bound to the main looper.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QueryProductCall(Builder builder) {
        queryParam = builder.queryParam;
        listener = builder.listener;

        // build guarantees that queryParam is non-null. The company id defaults to the Google
        // company id unless the builder overrode it.
        String companyId = queryParam.getCompanyId();

        payClient = PayCenter.instance.getClient(companyId);
    }

    public static class Builder {
        private QueryProductParam queryParam;
        private IQueryProductListener listener;

        public Builder setQueryParam(QueryProductParam param) {
            queryParam = param;
            return this;
        }

        public Builder setListener(IQueryProductListener listener) {
            this.listener = listener;
            return this;
        }

        public QueryProductCall build() {
            if (queryParam == null) {
                throw new RuntimeException("acme.PaySDK QueryCall 查询商品构造失败， QueryParam 为空");
            }
            return new QueryProductCall(this);
        }
    }
}
