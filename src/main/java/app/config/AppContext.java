/*
 * Keeps one lazily created, process-wide AppContext holding credentials, ad and event URLs, icon,
 * name, tracking id and the current application and activity. init copies the URLs from
 * OptAdSdkConfig into the instance and into every AdUrls slot. It then calls initSdk, which stores
 * the application, picks the debug or release appId and appKey, and reloads the URLs from the
 * matching AdUrls pair. Application lookups fall back to reflective calls on ActivityThread and
 * AppGlobals when the soft reference is unset or cleared.
 */
package app.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;

import sdk.ads.core.lifecycle.ForegroundMonitor;
import app.device.DeviceInfo;
import app.report.ReportLog;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;

/**
 * Process-wide SDK configuration: app credentials, ad and event URLs,
 * and the current application and activity.
 */
public class AppContext {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile AppContext sInstance = null;

    // -----------------------------------------------------------------
    // Configuration fields
    // -----------------------------------------------------------------
    public int appId;
    public String appKey = "";
    /**
     * Stays -1 until init copies the configured icon id.
     */
    public int appIconId = -1;
    public String appName = "";
    public String adUrl = "";
    /**
     * No default: stays null until setTrackingId is called.
     */
    public String trackingId;
    public String adEventUrl = "";
    public String adBaseUrl = "";

    /**
     * Soft reference, so the application may be cleared under memory pressure; getApplication and
     * getContext rebuild it on demand.
     */
    public SoftReference<Application> applicationRef = null;

    /**
     * When null, getActivity falls back to the foreground monitor's current activity.
     */
    public Activity activity = null;

    /**
     * Returns the activity currently tracked by the foreground monitor.
     */
    public static Activity getCurrentActivity() {
        return ForegroundMonitor.getInstance().getCurrentActivity();
    }

    public static AppContext getInstance() {
        if (sInstance == null) {
            synchronized (AppContext.class) {
                if (sInstance == null) {
                    sInstance = new AppContext();
                }
            }
        }
        return sInstance;
    }

    // -----------------------------------------------------------------
    // Init
    // -----------------------------------------------------------------
    public void init(Application application, OptAdSdkConfig config) {
        // A null application or config leaves every field at its previous value.
        if (application == null || config == null) return;

        adUrl = config.getAdUrl();
        adBaseUrl = config.getAdUrl();
        adEventUrl = config.getAdEventUrl();
        // Both debug and release slots get the same configured values, so whichever branch initSdk
        // takes restores these URLs rather than empty defaults.
        AdUrls.releaseAdUrl = AdUrls.debugAdUrl = adBaseUrl;
        AdUrls.releaseEventUrl = AdUrls.debugEventUrl = adEventUrl;
        appIconId = config.getAppIconId();
        appName = config.getAppName();
        // Must come after the AdUrls assignments above, because initSdk overwrites adUrl,
        // adBaseUrl and adEventUrl from those slots.
        initSdk(application, config.isDebug());
    }

    // ----- Getters -------------------------------------------------
    public Activity getActivity() {
        return activity == null ? getCurrentActivity() : activity;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAdEventUrl() {
        return adEventUrl;
    }

    public String getAdBaseUrl() {
        return adBaseUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getAppIconId() {
        return appIconId;
    }

    public String getAppName() {
        return appName;
    }

    public Application getApplication() {
        // Rebuilds the reference when it was never set or has been cleared, trying ActivityThread
        // first and AppGlobals second; if both yield null, the new reference holds null and null
        // is returned.
        if (applicationRef == null || applicationRef.get() == null) {
            Application app = findCurrentApplication();
            if (app == null) {
                app = findInitialApplication();
            }
            applicationRef = new SoftReference<>(app);
        }
        return applicationRef.get();
    }


    public Context getContext() {
        if (applicationRef == null || applicationRef.get() == null) {
            Application app = findCurrentApplication();
            if (app == null) {
                app = findInitialApplication();
            }
            applicationRef = new SoftReference<>(app);
        }
        // If neither lookup yields an application, the getApplicationContext call throws
        // NullPointerException.
        return applicationRef.get().getApplicationContext();
    }


    public String getTrackingId() {
        return trackingId;
    }

    // -----------------------------------------------------------------
    // Internal helpers
    // -----------------------------------------------------------------
    public void initSdk(Application application, boolean isDebug) {
        if (application == null) return;
        setApplication(application);
        // The debug flag selects the appId, appKey and URL pair; with init, both pairs hold the
        // same URLs.
        if (isDebug) {
            appId = 10075;
            appKey = "YOUR_DEBUG_APP_KEY";
            adBaseUrl = adUrl = AdUrls.debugAdUrl;
            adEventUrl = AdUrls.debugEventUrl;
        } else {
            appId = 20085;
            appKey = "YOUR_RELEASE_APP_KEY";
            adBaseUrl = adUrl = AdUrls.releaseAdUrl;
            adEventUrl = AdUrls.releaseEventUrl;
        }
        DeviceInfo.loadMnc(application.getApplicationContext());
    }

    public void setApplication(Application application) {
        applicationRef = new SoftReference<>(application);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final Application findCurrentApplication() {
        Application application = null;
        try {
            // Reflective call to the hidden static ActivityThread.currentApplication; a missing
            // class or method, or an invocation error, is logged and yields null.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            application = (Application) method.invoke(null);
        } catch (Exception ex) {
            ReportLog.logError("RuntimeUtil:currentApplication:", ex);
        }
        return application;
    }



    public final Application findInitialApplication() {
        Application application = null;
        try {
            // Same pattern against AppGlobals.getInitialApplication, used as the fallback lookup.
            Class activityThreadClass = Class.forName("android.app.AppGlobals");
            Method method = activityThreadClass.getMethod("getInitialApplication");
            application = (Application) method.invoke(null);
        } catch (Exception ex) {
            ReportLog.logError("RuntimeUtil:getInitialApplication:", ex);
        }
        return application;
    }


    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * True for exactly eight codes: 2, 6, 19, 20, 22, 23, 24 and 26; for example, 21 returns
     * false.
     */
    public boolean isSpecialCode(int code) {
        return code == 6
                || code == 20
                || code == 24
                || code == 2
                || code == 22
                || code == 19
                || code == 26
                || code == 23;

    }
}
