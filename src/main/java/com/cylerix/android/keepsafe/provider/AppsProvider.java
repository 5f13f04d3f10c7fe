/*
 * Builds a list of process records, choosing the source by API level. From O on, every installed
 * package becomes a background entry. On N the running services are used, from Lollipop the
 * AndroidProcesses library supplies processes, and older devices ask ActivityManager directly.
 */
package com.cylerix.android.keepsafe.provider;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.pelrivik.android.base.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AppsProvider {
    /**
     * 获取当前运行的进程
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        ActivityManager.RunningAppProcessInfo appProcess;
        if (Utils.isAtLeastO()) {
            PackageManager packageManager = context.getPackageManager();
            // These entries do not show what is running: each installed package, including one
            // uninstalled with its data kept, is marked IMPORTANCE_BACKGROUND.
            for (PackageInfo info : packageManager.getInstalledPackages(getInstalledFlags())) {
                appProcess = new ActivityManager.RunningAppProcessInfo(info.packageName,
                        info.applicationInfo.uid, null);
                appProcess.uid = info.applicationInfo.uid;
                appProcess.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                runningApps.add(appProcess);
            }
            return runningApps;
        } else if (Utils.isAtLeastN()) {
            String processBefore = "";
            // This asks for up to 1000 services and adds a service's process only when its name
            // differs from the previous service's, so only adjacent repeats merge: processes A, A,
            // B, A give entries A, B, A.
            for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(1000)) {
                appProcess = new ActivityManager.RunningAppProcessInfo(serviceInfo.process, serviceInfo.pid, null);
                appProcess.uid = serviceInfo.uid;
                // The service's foreground flag alone picks foreground or background importance.
                appProcess.importance = serviceInfo.foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND :
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;

                if (!processBefore.equals(serviceInfo.process)) {
                    processBefore = serviceInfo.process;
                    runningApps.add(appProcess);
                }
            }

            return runningApps;
        } else if (Utils.isAtLeastLollipop()) {
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess process : processes) {
                appProcess = new ActivityManager.RunningAppProcessInfo(process.name, process.pid, null);
                appProcess.uid = process.uid;
                appProcess.importance = process.foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND :
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                runningApps.add(appProcess);
            }

            return runningApps;
        } else {
            // This list is returned as ActivityManager gives it, without the mapping the other
            // branches do.
            return activityManager.getRunningAppProcesses();
        }
    }

    private static int getInstalledFlags() {
        // On N and later the newer constant is used; both ask for packages that were removed but
        // still have their data kept.
        return Utils.isAtLeastN() ? PackageManager.MATCH_UNINSTALLED_PACKAGES : PackageManager.GET_UNINSTALLED_PACKAGES;
    }
}
