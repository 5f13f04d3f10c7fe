/*
 * Builds the request metadata JSON and a redirect URL, and maps a battery health code to a
 * charge-protection text resource. buildMetadataJson reads the cached device id and the saved user
 * from SPHelper. It then fills a MetaData object from device, app and locale helpers and
 * serializes it with Gson.
 */
package com.cylerix.android.keepsafe.util;

import android.os.BatteryManager;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.data.net.model.MetaData;
import com.cylerix.android.keepsecure.R;
import com.google.gson.Gson;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.ApkUtil;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

public class CommonUtils {
    public static String buildRedirectUrl(String packName) {
        // The package name is appended as is, with no URL encoding.
        StringBuilder buffer = new StringBuilder();
        String url = buffer.append("https://webapi.sample.example/ad/redirect/")
                .append(packName)
                .toString();
        return url;
    }

    /**
     * 构造metadata
     */
    public static String buildMetadataJson() {
        // The device id is computed once and cached under device_id_key. Later calls reuse it, and
        // an empty cached value starts a new lookup.
        String deivceId = SPHelper.getInstance().getString("device_id_key", "");
        if (TextUtils.isEmpty(deivceId)) {
            deivceId = DeviceUtils.getDeviceId(BaseApp.getInstance().getContext());
            SPHelper.getInstance().putString("device_id_key", deivceId);
        }

        L.d("MD5后 dev_id = " + deivceId);

        UserModel user = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);

        // Without a saved user an empty UserModel is used, so userid and token take that class's
        // default field values.
        if (user == null) {
            user = new UserModel();
        }
        MetaData metadata = new MetaData();
        metadata.deviceId = deivceId;
        metadata.deviceModel = DeviceUtils.getDeviceModel();
        metadata.appVersion = ApkUtil.getVersionCode(BaseApp.getInstance().getContext());
        metadata.outerVersion = ApkUtil.getVersionName(BaseApp.getInstance().getContext());
        metadata.sysVersion = DeviceUtils.getSystemVersion();
        metadata.down = ApkUtil.getChannelCode();

        metadata.sysLang = LocalManageUtil.getCurrentLocale().getLanguage();
        metadata.lang = LocalManageUtil.getLanguageCode(BaseApp.getInstance().getContext());

        metadata.userid = user.user_id;
        metadata.token = user.token;
        // snId always carries the same value as userid.
        metadata.snId = metadata.userid;

        // The offset string from CleanTimeUtil is prefixed with GMT.
        String timeZone = "GMT" + CleanTimeUtil.Companion.getTimeZoneOffsetString();
        metadata.timezone = timeZone;

        Gson gson = new Gson();
        String metaJson = gson.toJson(metadata);

        return metaJson;
    }

    /**
     * 充电保护
     *
     * @param health 电池健康状态
     * @return 对应的文案资源id
     */
    public static int getChargeProtectionTextRes(int health) {
        switch (health) {
            // Cold falls through to the Good text. Any health code not listed, such as unknown or
            // unspecified failure, reaches the Unknow string below.
            case BatteryManager.BATTERY_HEALTH_COLD:
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return R.string.ChargeProtection_Good;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return R.string.ChargeProtection_Overheat;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return R.string.ChargeProtection_Overvoltage;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return R.string.ChargeProtection_Damage;
        }
        return R.string.ChargeProtection_Unknow;
    }
}
