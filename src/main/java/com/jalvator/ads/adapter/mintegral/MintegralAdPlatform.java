/*
 * Configures and starts the Mintegral SDK for platform id 14 and tracks which ad ids have been
 * loaded. The constructor fixes the credentials, initPlatform later reads them on a background
 * task, and the loaded-id set is shared by whoever calls add, has and remove.
 */
package com.jalvator.ads.adapter.mintegral;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;

import app.config.AppContext;
import app.device.CommonUtils;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.adapter.mintegral.MintegralShowAdapter;
import sdk.ads.core.util.thread.TaskExecutor;
import sdk.ads.core.platform.factory.AdFactoryBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 管理广告平台相关
 */
@Keep
public class MintegralAdPlatform extends AbstractAdPlatform {
    public static final String TAG = "MintegralAdPlatform";

    public String mAppId = "";
    public String mAdAppKey = "";

    /**
     * 已加载的广告 id
     */
    public Set<String> loadAdList = Collections.synchronizedSet(new HashSet<String>());

    /**
     * getAdPlatformId returns the constant 14, so the test check gives the same answer here as
     * after construction; in test mode the passed appId and adAppKey are discarded for fixed test
     * values.
     */
    public MintegralAdPlatform(String appId, String adAppKey) {
        //测试模式使用测试配置
        if (CommonUtils.isTestAdnId(this.getAdPlatformId())) {
            mAppId = "YOUR_TEST_APP_ID";
            mAdAppKey = "YOUR_TEST_APP_KEY";
        } else {
            this.mAppId = appId;
            this.mAdAppKey = adAppKey;
        }
    }

    /**
     * loadAdList is a synchronized set, so add, contains and remove from different threads are
     * each atomic; adding an id twice keeps one entry.
     */
    public void addLoadedAdId(String id) {
        loadAdList.add(id);
    }

    @Override
    public Class<? extends AdFactoryBase> getShowAdapterClass() {
        return MintegralShowAdapter.class;
    }

    public boolean hasLoadedAdId(String id) {
        return loadAdList.contains(id);
    }

    @Override
    public void initPlatform(@NonNull final InitListener listener) {
        if (!CommonUtils.isSdkEnabled()) {
            if (CommonUtils.isTestAdnId(this.getAdPlatformId())) {
            }
        }
        final Context context = AppContext.getInstance().getContext();
        // SDK setup runs on the TaskExecutor, so the listener is called from that task rather than
        // the caller's thread; the context is read beforehand on the calling thread.
        TaskExecutor.getInstance().execute(() -> {
            try {
                MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                Map<String, String> sdkMap = sdk.getMBConfigurationMap(mAppId, mAdAppKey);
                //设置用户授权状态
                sdk.setConsentStatus(context, 1);
                //设置用户隐私信息授权类型
                sdk.setUserPrivateInfoType(context, "authority_all_info", 1);
                // 初始化 SDK
                sdk.init(sdkMap, context);
                // Success is reported as soon as sdk.init returns; any exception from the calls
                // above becomes a failure carrying the platform id and the exception message.
                listener.onInitSuccess(getAdPlatformId());
            } catch (Exception e) {
                listener.onInitFailure(getAdPlatformId(), InitError.create(getAdPlatformId() + " init fail:" + e.getMessage()));
            }
        });
    }

    public void removeLoadedAdId(String id) {
        loadAdList.remove(id);
    }

    @Override
    public int getAdPlatformId() {
        return 14;
    }
}
