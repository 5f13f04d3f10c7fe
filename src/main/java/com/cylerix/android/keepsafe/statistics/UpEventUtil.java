/*
 * Static entry points that send analytics to several backends. A named event goes to IGGAgent,
 * Facebook and Firebase. A structured BaseEvent, such as a property or timing event, goes to
 * IGGAgent alone. uploadDeviceRunTime throttles a network request using a timestamp kept in
 * SPHelper, which is written only after the request succeeds.
 */
package com.cylerix.android.keepsafe.statistics;

import android.content.Context;

import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.statistics.event.PropertyEvent;
import com.cylerix.android.keepsafe.statistics.event.TimeConsumingEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.base.utils.FacebookUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UpEventUtil {

  public static void flushEvents() {
    IGGAgent.getInstance().flush();
  }

  public static void uploadEvent(String eventName, Context context) {
    // One try covers all three backends, so an exception from one skips the rest for this event.
    // Exceptions are printed rather than thrown to the caller.
    try {
      IGGAgent.getInstance().onEvent(eventName);
      FacebookUtil.logEvent(eventName);
      FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
      L.log("Upload Event: ----- " + eventName + " -----");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same as uploadEvent, but takes BaseApp's context for callers that have none.
   */
  public static void uploadEventDefault(String eventName) {
    try {
      IGGAgent.getInstance().onEvent(eventName);
      FacebookUtil.logEvent(eventName);
      FirebaseAnalytics.getInstance(BaseApp.getInstance().getContext()).logEvent(eventName, null);
      L.log("Upload Event: ----- " + eventName + " -----");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Binds the same ID on both IGG agents, the general one and the ad one.
   */
  public static void bindUserId(String id) {
    IGGAgent.getInstance().bindUserId(id);
    ADIGGAgent.getIGGAgent().bindUserIdentifier(id);
  }

  /**
   * Sends each backend its own app-open event name; IGGAgent is not called here.
   */
  public static void reportAppOpen() {
    FirebaseAnalytics.getInstance(BaseApp.getInstance().getContext()).logEvent("app_open", null);
    FacebookUtil.logEvent("fb_mobile_activate_app");
  }

  public static void reportTimeConsuming(long duration) {
    // Every timing sent through here is labelled "virusScan", whatever the caller measured.
    UpEventUtil.reportEvent(new TimeConsumingEvent(duration, "virusScan"));
  }

  // Uploads the device run time at most once every three hours
  public static void uploadDeviceRunTime() {
    // The default of 0 means the first call ever always passes the check below.
    long lastTime = SPHelper.getInstance().getLong("last_update_device_run_time", 0L);
    // The interval is 3*60*60*1000 = 10,800,000 ms. For example, with the last save at T, a call
    // at T+2h is skipped and a call at T+3h sends a request. Since the time is saved only on
    // success, calls made before a response arrives each send their own request.
    if ((System.currentTimeMillis() - lastTime) >= 3 * 60 * 60 * 1000) {
      // The request runs on an IO thread, and both callbacks run on the main thread.
      DataManager.getInstance().runRequest()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(UpEventUtil::saveDeviceRunTime, UpEventUtil::logError);
    }
  }

  private static void saveDeviceRunTime(ResponseModel responseModel) {
    // Stores the time the response arrived, so the next window counts from there; the response
    // body is not read.
    SPHelper.getInstance().putLong("last_update_device_run_time", System.currentTimeMillis());
  }

  private static void logError(Throwable throwable) {
    L.log(throwable.getMessage());
  }

  public static void reportEvent(BaseEvent event) {
    IGGAgent.getInstance().reportEvent(event);
  }

  public static void reportProperty(String key, String value) {
    PropertyEvent event = new PropertyEvent(key, value);
    UpEventUtil.reportEvent(event);
  }

  public static void reportAbnormalPower(boolean hasAbnormal) {
    // Encodes the flag as "Y" or "N" under a fixed property key.
    reportProperty("function_abnormal_poweruse_notice", hasAbnormal ? "Y" : "N");
  }

}
