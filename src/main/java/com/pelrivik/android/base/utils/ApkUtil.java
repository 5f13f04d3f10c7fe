/*
 * Static helpers ask the package manager, the activity manager and the app's meta-data about this
 * app or another package. They also store and load a PropertiesModel through SPHelper, under the
 * same key that CommonUtil uses. getVersionName keeps the last name it read in the shared
 * versionName field, and several lookups catch their own failures and return a fallback such as 0,
 * null, false or the default channel instead of throwing.
 */
package com.pelrivik.android.base.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.BaseApp;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.common.PropertiesModel;
import com.blankj.utilcode.util.ObjectUtils;

import java.util.List;

public class ApkUtil {
    /**
     * Cache filled by getVersionName; because it starts empty, the first call always reads from
     * the package manager.
     */
    public static String versionName = "";

    public static void saveProperties(PropertiesModel obj) {
        SPHelper.getInstance().putObject("properties_config_key", obj);
    }

    public static PropertiesModel getProperties() {
        PropertiesModel obj = SPHelper.getInstance().getObject("properties_config_key", PropertiesModel.class);
        // When nothing is stored under the key, a fresh default PropertiesModel is returned
        // instead of null.
        return obj != null ? obj : new PropertiesModel();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any Exception is printed and any other Throwable is swallowed; both paths end in the
            // 0 below.
            return packageInfo.versionCode;
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){

        }
        return  0;
    }

    public static String getVersionName(Context context) {
        // The cached name is returned only when it is non-empty and
        // FastDoubleClickUtil.isFastDoubleClick() returns true; otherwise the name is read again
        // and overwrites the cache.
        if(ObjectUtils.isNotEmpty(versionName) && FastDoubleClickUtil.isFastDoubleClick()){
            return  versionName;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On failure the field keeps its old value, so the previous name, or the initial empty
            // value before any success, is returned.
            versionName = packageInfo.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){

        }
        return  versionName;
    }

    public static boolean isAppInForeground(Context context) {
        // flag is never changed. The method returns true only on a matching process, and a null
        // context, missing service or null process list all give false.
        boolean flag = false;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        // Only a process named exactly after the package, with foreground importance, counts.
                        if (appProcess != null && appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
        }
        return flag;
    }

    public static boolean isPackageOnTop(Context context, String packageName) {
        ActivityManager am;
        boolean topTaskMatches = false;
        boolean anyTaskMatches = false;
        // True when the top activity of the most recent task is in packageName, or when any of up
        // to 100 running tasks has both its top and base activity in it. An empty task list makes
        // get(0) throw before either flag is set, so the catch leads to false. An exception in the
        // loop after a top match still returns true.
        try {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // 获取栈顶task
            String topPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            // 对比包名是否相等
            if (!TextUtils.isEmpty(topPackageName) && topPackageName.equals(packageName)) {
                topTaskMatches = true;
            }

            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
                    anyTaskMatches = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topTaskMatches || anyTaskMatches;
    }

    public static String getPackageName(Context context) {
        try {
            // The name is read back from this app's own PackageInfo; null comes only from a
            // NameNotFoundException.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean hasActivityInPackage(Context context, String packageName) {
        // The query uses an Intent that carries only the package; the result is true when it
        // resolves at least one activity.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(new Intent().setPackage(packageName), PackageManager.GET_INTENT_FILTERS);
        return activities != null && activities.size() >= 1;
    }

    public static String getChannelCode() {
        // Default channel, kept unless the meta-data holds a non-empty CHANNEL_KEY value. With no
        // meta-data at all, metaData is null, the NullPointerException is caught and the default
        // stays.
        String channel = "ggps";
        try {
            ApplicationInfo appInfo = BaseApp.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(BaseApp.getInstance().getContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            Object obj = appInfo.metaData.get("CHANNEL_KEY");
            if (!ObjectUtils.isEmpty(obj) && !TextUtils.isEmpty(obj.toString())) {
                channel = obj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.d("当前渠道号：" + channel);
        return channel;
    }

    @SuppressLint("MissingPermission")
    public static void killBackgroundApps(Context context) {
        String stopPkg;
        // On every device except Xiaomi below Android 6.0, the settings package is the one passed
        // to the activity manager.
        if (DeviceUtils.isXiaomi() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            //android 6.0以下只适用于MIUI
            stopPkg = "com.miui.securitycenter";
        } else {
            stopPkg = "com.android.settings";
        }

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only the one chosen package is asked to stop; failures are printed and ignored.
            mActivityManager.killBackgroundProcesses(stopPkg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 1);
        // True when the query returns at least one activity for the intent.
        return list.size() > 0;
    }
}
