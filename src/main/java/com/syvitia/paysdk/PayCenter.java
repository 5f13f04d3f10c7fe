/*
 * Holds global payment setup: one shared instance keeps the registered payment clients, keyed by
 * the id each client reports. The setters write process-wide values into PayLogger and
 * PayEnvironment and return this, so calls can be chained. PayCall and QueryProductCall look up
 * their client through getClient when they are constructed. That means every client must be
 * registered before any call is built.
 */
package com.syvitia.paysdk;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.syvitia.paysdk.base.IPayClient;
import com.syvitia.paysdk.util.IggFunc;
import com.syvitia.paysdk.util.PayEnvironment;
import com.syvitia.paysdk.util.PayLogger;

import java.util.ArrayList;

/**
 * 数据中心
 */
public final class PayCenter {
    /**
     * Created eagerly, and the constructor is private, so this is the only instance and every
     * caller shares its registry.
     */
    public static final PayCenter instance = new PayCenter();

    /**
     * Ids in the order they were registered; no id appears twice because registerClient checks
     * clients before adding.
     */
    private final ArrayList<String> clientOrder;
    private final ArrayMap<String, IPayClient> clients;

    private PayCenter() {
        clientOrder = new ArrayList<>();
        clients = new ArrayMap<>();
    }

    /**
     * 是否打开log
     *
     * @param debug true 打开
     */
    public PayCenter setDebug(boolean debug) {
        // This writes a static flag, so it changes logging for every PayLogger user in the
        // process, not only this instance.
        PayLogger.debug = debug;
        return this;
    }

    /**
     * 设置沙盒模式
     *
     * @param enabled true 沙盒模式
     */
    public PayCenter setSandbox(boolean enabled) {
        // 是否沙盒模式
        PayEnvironment.enabled = enabled;
        return this;
    }

    /**
     * 设置支付服务器url
     *
     * @param url 支付服务器url
     */
    public PayCenter setServerUrl(String url) {
        // The url is passed on unchanged to PayEnvironment.INSTANCE.setSignKey.
        PayEnvironment.INSTANCE.setSignKey(url);
        return this;
    }

    /**
     * 注册支付通道
     *
     * @param client 支付实例客户端
     */
    public PayCenter registerClient(IPayClient client) {
        if (client != null) {
            String id = client.getPayCompanyId();
            // Null or empty ids are ignored, and so are ids already registered, with no error. The
            // first registration wins: a second client reporting the same id is dropped.
            if (!TextUtils.isEmpty(id) && !clients.containsKey(id)) {
                PayLogger.log("PayCenter : register " + id);
                clientOrder.add(id);
                clients.put(id, client);
            }
        }
        return this;
    }

    /**
     * 渠道包.
     */
    public PayCenter setChannel(String channelId) {
        // The channel id is stored through PayEnvironment's setAppId.
        PayEnvironment.INSTANCE.setAppId(channelId);
        return this;
    }

    /**
     * 通过公司id获取支付实例客户端
     *
     * @param id 公司id
     */
    @Nullable
    public IPayClient getClient(String id) {
        // Returns null for an empty id and for any id never registered. PayCall treats that null
        // as an uninitialised SDK.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return clients.get(id);
    }

    /**
     * 语言
     */
    public PayCenter setTokenProvider(IggFunc<String> function) {
        // The supplier is stored through PayEnvironment's setLangSupplier.
        PayEnvironment.INSTANCE.setLangSupplier(function);
        return this;
    }
}
