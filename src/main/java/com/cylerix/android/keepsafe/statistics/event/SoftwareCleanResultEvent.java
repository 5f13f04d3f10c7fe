/*
 * Sends one "software_clean_result" record with four counts. No constructor takes them, so a
 * caller creates the event and calls the setters before reporting; any count left unset goes out
 * as 0. isEnabled always returns true, onSuccess clears resendCount, and onResult re-reports while
 * resendCount is below 3.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SoftwareCleanResultEvent extends BaseStatisticsEvent {
    /**
     * The counts are read only in buildBody, so changing one after a send affects only later
     * reports, re-sends included.
     */
    private int installNum;
    private int uninstallNum;
    private int installPackageNum;
    private int uninstallPackageNum;

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray array = new JsonArray();
        try {
            JsonObject tmp = new JsonObject();
            tmp.addProperty("timestamp", System.currentTimeMillis());
            tmp.addProperty("event", "software_clean_result");
            tmp.addProperty("install_num", installNum);
            tmp.addProperty("uninstall_num", uninstallNum);
            tmp.addProperty("install_package_num", installPackageNum);
            tmp.addProperty("uninstall_package_num", uninstallPackageNum);
            array.add(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    protected boolean isEnabled(Context context) {
        return true;
    }

    public void setInstallNum(int installNum) {
        this.installNum = installNum;
    }

    public void setInstallPackageNum(int installPackageNum) {
        this.installPackageNum = installPackageNum;
    }

    public void setUninstallNum(int uninstallNum) {
        this.uninstallNum = uninstallNum;
    }

    public void setUninstallPackageNum(int uninstallPackageNum) {
        this.uninstallPackageNum = uninstallPackageNum;
    }

    @Override
    protected void onSuccess(Context context) {
        resendCount = 0;
    }

    @Override
    public void onResult(Context context, String content) {
        // Example: with resendCount at 2 the call raises it to 3, sleeps 100 ms and reports once
        // more; the next call sees 3 and does nothing.
        int retryCount = resendCount;
        if (retryCount < 3) {
            this.resendCount = ++retryCount;
            try {
                Thread.sleep(100);
                report(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
