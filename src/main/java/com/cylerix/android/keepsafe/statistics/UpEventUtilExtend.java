/*
 * Sends analytics event names to two agents and uploads the device run time at most once every
 * three hours.
 */
package com.cylerix.android.keepsafe.statistics;

import com.cylerix.android.keepsafe.data.DataManager;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UpEventUtilExtend {

    public static void onEvent(String event) {
        IGGAgent.getInstance().onEvent(event);
        ADIGGAgent.getInstance().onEvent(event);
    }

    public static void uploadDeviceRunTimeIfDue() {
        long lastUpdateTime = SPHelper.getInstance().getLong("last_update_device_run_time", 0);
        // upload at most once every three hours
        if (System.currentTimeMillis() - lastUpdateTime < 3 * 60 * 60 * 1000L) {
            return;
        }

        // The timestamp is written only on a successful response, so a failed request is tried
        // again on the next call.
        DataManager.getInstance().runRequest().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((ResponseModel model) -> SPHelper.getInstance().putLongMmkv("last_update_device_run_time", System.currentTimeMillis()),
                        (Throwable e) -> L.log(e.getMessage()));
    }
}
