package com.syvitia.paysdk.base;

import androidx.annotation.Nullable;

import com.syvitia.paysdk.core.model.GoogleAckModel;
import com.syvitia.paysdk.core.model.PayCenterData;

/**
 * Receives pay outcomes. PayCall reports code -100 and subCode -100 through onPayFailed when no
 * client is registered for the company id.
 */
public interface IPayListener {

    /**
     * 支付请求处理结束
     *
     * @param model   支付参数
     * @param event   支付事件
     * @param data    支付中心数据
     * @param ackData 消耗数据
     */
    void onPayFinished(PayParam model, boolean event, PayCenterData data, GoogleAckModel ackData);

    /**
     * 支付请求处理结束的原始返回
     */
    void onPayResult(PayParam param, Object payModel);

    /**
     * 支付失败
     */
    void onPayFailed(@Nullable PayParam param, int code, int subCode, String message);

}
