/*
 * Collects unrelated static helpers: click debouncing on two independent timestamps, Google
 * account lookup, intent launching for browsers, app stores and share targets, drawable and view
 * access, a running-service check, and AppsFlyer event reporting. The store-opening path pairs
 * DeviceUtils maker checks with ApkUtil.getChannelCode, then falls back from the Play Store app to
 * web URLs. The properties helpers use the same SPHelper key as ApkUtil's, so both classes see one
 * stored PropertiesModel. The AppsFlyer path keeps its state in SPHelper: a first-sign-up flag, a
 * day-two retention flag and the day-of-year of the last reported launch.
 */
package com.pelrivik.android.base.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import app.device.VersionInfo;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.R;
import com.pelrivik.android.base.common.PropertiesModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 常用工具方法集合
 */

public class CommonUtil {
    /**
     * Returns the name of the first account of type com.google found by getGoogleAccount, or null
     * when the device has none.
     */
    public static String getGoogleAccountName(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getGoogleAccount(accountManager);
        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }
    /**
     * Time of the last isFastClick call that returned false, shared by all callers.
     */
    private static long lastClickTime = 0;
    /**
     * 防快速点击  防止连点
     * @return  true 快速点击  false 非快速点击
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Example: calls at 1000, 1300 and 1600 ms give false, true, false. The true result at
        // 1300 leaves the timestamp at 1000, so the call at 1600 is 600 ms later. A difference of
        // zero or less (same millisecond, or the clock moved back) counts as not fast and resets
        // the timestamp.
        if (timeD > 0 && timeD < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Separate timestamp, so touches and clicks never debounce each other; isFastTouch uses the
     * same 500 ms rule as isFastClick.
     */
    private static long lastTouchTime = 0;
    /**
     * 防快速点击  防止连点
     * @return  true 快速点击  false 非快速点击
     */
    public static boolean isFastTouch() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastTouchTime;
        if (timeD > 0 && timeD < 500) {
            return true;
        }
        lastTouchTime = currentTime;
        return false;
    }

    private static Account getGoogleAccount(AccountManager accountManager) {
        // When several accounts exist the first one is taken; an empty array yields null.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }

        return account;
    }

    public static String nullToEmpty(String str) {
        // Null or empty input becomes an empty string; any other string comes back unchanged.
        return (ObjectUtils.isEmpty(str)) ? "" : str;
    }


    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-activity context start the view; any failure, such as no handler
            // for the URL, is printed and dropped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openGooglePlay(Context context, String pkg) {
        try {
            // An empty pkg returns without opening anything.
            if(TextUtils.isEmpty(pkg)){
                return;
            }

            // In each of the four vendor branches, both the device maker and the channel must
            // match. AppMarketUtils.openAppMarket is called without pkg, and every check reads the
            // channel again through ApkUtil.getChannelCode.
            if(DeviceUtils.isHuawei() && "huawei".equals(ApkUtil.getChannelCode())){
                //如果当前渠道为华为 直接启动应用商店
                AppMarketUtils.openAppMarket(context);
                return;
            }

            if(DeviceUtils.isOppo() && "oppo".equals(ApkUtil.getChannelCode())){
                //如果当前渠道为OPPO 直接启动应用商店
                AppMarketUtils.openAppMarket(context);
                return;
            }

            if(DeviceUtils.isXiaomi() && "xiaomi".equals(ApkUtil.getChannelCode())){
                //如果当前渠道为小米 直接启动应用商店
                AppMarketUtils.openAppMarket(context);
                return;
            }
            if(DeviceUtils.isSamsung() && "samsung".equals(ApkUtil.getChannelCode())){
                //如果当前渠道为三星 直接启动应用商店
                AppMarketUtils.openAppMarket(context);
                return;
            }

            // When the Play Store app is present, the market URI is pinned to it with setPackage;
            // otherwise the web details page goes to whatever handles it.
            if (DeviceUtils.isAppInstalled("com.android.vending")) {
                L.d("调用google play "+"已安装 ");
                Uri uri = Uri.parse("market://details?id="
                        + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                L.d("调用google play "+"未安装 调用浏览器");
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Fallback chain on any exception: first the web details page forced onto the
            // com.android.browser activity, then the same page with no target; a third failure is
            // only printed.
            L.d("调用google play 错误 ： "+ e.getMessage());
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                L.d("parse url ： "+"https://play.google.com/store/apps/details?id=" + pkg);
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                context.startActivity(intent);

            } catch (Exception e2) {
                L.d("调用浏览器错误 ： "+ e2.getMessage());
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }


    /**
     * Same key and fallback as ApkUtil.getProperties, so either class returns the same stored
     * model.
     */
    public static PropertiesModel getProperties() {
        PropertiesModel obj = SPHelper.getInstance().getObject("properties_config_key", PropertiesModel.class);
        return obj != null ? obj : new PropertiesModel();
    }


    public static void saveProperties(PropertiesModel obj) {
        SPHelper.getInstance().putObject("properties_config_key", obj);
    }

    public static void trackAppsFlyerLaunch(String uid) {
        // An empty uid reports nothing.
        if (!TextUtils.isEmpty(uid)) {
            if (SPHelper.getInstance().checkFlag("af_first_sign_up", true)) {
                // create has no scheduler, so trackSignUp runs at subscription on the calling
                // thread. delay only postpones the emitted result, which the empty callbacks
                // ignore along with any error. trackSignUp also stores today's day, which the
                // daily check below depends on.
                Observable.<Boolean>create(emitter -> trackSignUp(uid, emitter))
                    .delay(3, TimeUnit.SECONDS)
                    .subscribe(result -> {
                    }, throwable -> {
                    });
            }

            // Example: on day 45 with a stored 44 (or the -1 default), IGG_LAUNCH is sent and 45
            // is stored; a second launch on day 45 sends nothing. On the first sign-up trackSignUp
            // has already stored today, so this block is skipped and its launch event is not sent
            // twice. Only the day-of-year is compared, so the same day in a later year also
            // matches.
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            if (day != SPHelper.getInstance().getInt("record_day_time", -1)) {
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("userid", uid);
                eventValue.put("deviceid", DeviceUtils.getDeviceId());
                AppsFlyerLib.getInstance().trackEvent(BaseApp.getInstance().getContext(), "IGG_LAUNCH", eventValue);
                L.d("AF event: IGG_LAUNCH ----- snid: " + uid + " day: " + day);

                // Sent along with the first daily launch that finds the af_day2_retention check
                // passing; the flag is then written false.
                if (SPHelper.getInstance().checkFlag("af_day2_retention", true)) {
                    AppsFlyerLib.getInstance().trackEvent(BaseApp.getInstance().getContext(), "DAY2_RETENTION", eventValue);
                    L.d("AF event: DAY2_RETENTION ----- snid: " + uid);
                    SPHelper.getInstance().putBooleanMmkv("af_day2_retention", false);
                }

                SPHelper.getInstance().storeInt("record_day_time", day);
            }
        }
    }

    // 首次上报注册及安装事件
    private static void trackSignUp(String uid, ObservableEmitter<Boolean> emitter) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userid", uid);
        eventValue.put("deviceid", DeviceUtils.getDeviceId());
        AppsFlyerLib.getInstance().trackEvent(BaseApp.getInstance().getContext(), "SIGN_UP", eventValue);
        L.d("AF event: SIGN_UP  ----- snid: " + uid);
        AppsFlyerLib.getInstance().trackEvent(BaseApp.getInstance().getContext(), "IGG_LAUNCH", eventValue);
        L.d("AF event: IGG_LAUNCH ----- (install) ----- snid: " + uid);
        // version is added to the shared map after SIGN_UP and IGG_LAUNCH were sent, so only
        // ANDROID_6_AND_ABOVE carries it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            eventValue.put("version", VersionInfo.getVersionName(BaseApp.getInstance().getContext()));
            AppsFlyerLib.getInstance().trackEvent(BaseApp.getInstance().getContext(), "ANDROID_6_AND_ABOVE", eventValue);
            L.d("AF event: ANDROID_6_AND_ABOVE ----- snid: " + uid);
        }
        // Today's day is stored and the sign-up flag cleared before emitting; this keeps
        // trackAppsFlyerLaunch from sending a second launch event for today.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        SPHelper.getInstance().storeInt("record_day_time", day);
        SPHelper.getInstance().putBooleanMmkv("af_first_sign_up", false);
        emitter.onNext(true);
        emitter.onComplete();
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        // From Lollipop on, the drawable gets bounds of its minimum width and height. An Exception
        // is printed and a NoSuchMethodError is dropped silently, and both return null. A null
        // drawable from ContextCompat throws at setBounds and also ends in null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Drawable d = ContextCompat.getDrawable(context, resId);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                return d;
            } catch (NoSuchMethodError e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        // The older path returns Resources.getDrawable without setting bounds.
        return context.getResources().getDrawable(resId);
    }

    public static View getRootView(android.app.Activity context) {
        // Returns the first child of the activity's content frame, or null when that frame has no
        // child.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void openUrlWithFallback(Context context, String url, String urlFallback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Any failure here, such as no handler for url, opens urlFallback through openBrowser
            // instead; this first intent carries no NEW_TASK flag.
            context.startActivity(intent);
        } catch (Exception e) {
            openBrowser(context, urlFallback);
        }
    }

    public static void shareToApps(Context context, String subject, String chooserTitle, String prefix, String amazon) {

        // Packages named in R.array.share_app_list; addedList limits each of them to one intent,
        // even when the package has several share activities.
        List<String> paginateAppList = Arrays.asList(context.getResources().getStringArray(R.array.share_app_list));
        List<String> addedList = new ArrayList<>();
        List<Intent> activityList = new ArrayList<>();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        try {
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(share, 0);
            if (!resInfos.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfos) {
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_SEND);
                    it.setType("text/plain");
                    it.putExtra(Intent.EXTRA_SUBJECT, subject);
                    // Every target gets prefix and amazon joined by a space; the Facebook package
                    // below gets amazon alone.
                    it.putExtra(Intent.EXTRA_TEXT, prefix + " " + amazon);
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (paginateAppList.contains(packageName) && !addedList.contains(packageName)) {
                        if (resolveInfo.activityInfo.packageName.equals("com.facebook.katana")) {
                            it.putExtra(Intent.EXTRA_TEXT, amazon);
                        }
                        addedList.add(packageName);
                        it.setPackage(resolveInfo.activityInfo.packageName);
                        activityList.add(it);
                    } else if (packageName.contains("mms") || packageName.contains("messaging")
                            || packageName.equals("com.google.android.gm")) {
                        // Packages whose names contain mms or messaging, and Gmail, are added for
                        // every matching activity, without the addedList check.
                        addedList.add(packageName);
                        it.setPackage(resolveInfo.activityInfo.packageName);
                        activityList.add(it);
                    }
                }

                // The first collected intent becomes the chooser's main target and the rest go
                // into EXTRA_INITIAL_INTENTS. If no handler matched either rule, remove(0) throws,
                // the catch logs it and nothing opens.
                Intent message = activityList.remove(0); // 选择分享集合里面的第一个应用程序
                Intent chooserIntent = Intent.createChooser(message, chooserTitle);
                if (chooserIntent == null) {
                    return;
                }

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, activityList.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        } catch (Exception ex) {
            L.d("Unable to email logs " + ex.toString());
        }
    }

    public static boolean isServiceRunning(Context c, String className) {
        // A null context or an empty class name returns false at once.
        if (TextUtils.isEmpty(className) || c == null) {
            return false;
        }

        try {
            ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                try {
                    ArrayList<ActivityManager.RunningServiceInfo> services =
                            (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(Integer.MAX_VALUE);
                    if (services == null || services.isEmpty()) {
                        return false;
                    }
                    for (ActivityManager.RunningServiceInfo service : services) {
                        if (service == null || service.service == null) {
                            continue;
                        }

                        // The full class name of each service component must equal className
                        // exactly.
                        if (className.equals(service.service.getClassName())) {
                            return true;
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Starts the installed app's launcher screen; when it is not installed, its store page opens.
     */
    public static void openApp(Context context, String pkg) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch == null) {
            openGooglePlay(context, pkg);
            return;
        }
        // NEW_TASK allows a non-activity context; a failed start is printed and does not fall back
        // to the store page.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
