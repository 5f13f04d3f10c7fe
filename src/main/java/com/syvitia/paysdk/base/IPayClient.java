/*
 * Each payment channel implements this. PayCenter keys it by getPayCompanyId, and PayCall and
 * QueryProductCall hand themselves to handlePay and handleQuery.
 */
package com.syvitia.paysdk.base;

import com.syvitia.paysdk.core.model.GoogleAckModel;
import com.syvitia.paysdk.util.OnRepairCallBack;

/**
 * 支付通道实例化客户端
 */
public interface IPayClient {

    void setRepairCallback(OnRepairCallBack callback);

    /**
     * 处理支付
     */
    IPayClient handlePay(PayCall payCall);

    IPayClient handleQuery(QueryProductCall queryCall);

    /**
     * 确认消耗
     *
     * @param request 确认消耗请求
     */
    void acknowledge(GoogleAckModel request);

    /**
     * 支付客户端id
     */
    String getPayCompanyId();


}
