/*
 * Reports the given installed packages as one thirdAppInstall entry per package, each with its
 * install time and the current time. A report is sent only when the MD5 of the package list,
 * serialized by Gson, differs from the last stored fingerprint. The new fingerprint is held in a
 * field and written with the report time in onSuccess. setPackages must be called before isEnabled
 * or buildBody.
 */
package com.syvitia.libs.statistics.event;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.blankj.utilcode.util.EncryptUtils;
import com.syvitia.libs.statistics.BaseEvent;

import java.util.List;

public class TagInstallEvent extends BaseEvent {
    private List<PackageInfo> packages;
    private String packageMd5;

    public void setPackages(List<PackageInfo> packages) {
        this.packages = packages;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray array = new JsonArray();
        for(PackageInfo pack : packages){
            JsonObject object = new JsonObject();
            object.addProperty("event", "thirdAppInstall");
            object.addProperty("bundle_id", pack.packageName);
            object.addProperty("install_timestamp", pack.firstInstallTime);
            // Each entry reads the clock on its own, so timestamps within one report can differ by
            // a few milliseconds.
            object.addProperty("timestamp", System.currentTimeMillis());
            array.add(object);
        }
        return array;
    }

    /**
     * 判断是否满足上传条件
     */
    @Override
    protected boolean isEnabled(Context context) {
        try {
            String preMd5 = SharedPref.getString(context, "reportinstallmd5");
            // Any change to the list gives a new fingerprint, including a change of order or a
            // package update.
            String currentMd5 = EncryptUtils.encryptMD5ToString(new Gson().toJson(packages));
            if (!currentMd5.equals(preMd5)) {
                // Kept until onSuccess, so the fingerprint is only stored after a successful
                // upload.
                packageMd5 = currentMd5;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SharedPref.putString(context, "reportinstallmd5", packageMd5);
            SharedPref.putLong(context, "reportinstalltime", System.currentTimeMillis());
        }
        return false;
    }

    @Override
    public void onResult(Context context, String errorMsg) {
    }

    /**
     * 上传成功后的操作
     */
    @Override
    protected void onSuccess(Context context) {
        SharedPref.putString(context, "reportinstallmd5", packageMd5);
        SharedPref.putLong(context, "reportinstalltime", System.currentTimeMillis());
    }
}
