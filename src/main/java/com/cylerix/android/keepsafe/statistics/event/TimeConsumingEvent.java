/*
 * Reports one timing record carrying a timestamp, the event name "timeConsuming", a type label and
 * a duration. It uses the same retry scheme as PropertyEvent: onResult re-reports while
 * resendCount is below three, and onSuccess resets the count.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class TimeConsumingEvent extends BaseStatisticsEvent {

  private long durationMillis;
  private String type;

  public TimeConsumingEvent(long durationMillis, String type) {
    this.durationMillis = durationMillis;
    this.type = type;
  }

  @Override protected JsonArray buildBody(Context context) {
    JsonArray array = new JsonArray();
    try {
      JsonObject itemObject = new JsonObject();
      itemObject.addProperty("timestamp", System.currentTimeMillis());
      itemObject.addProperty("event", "timeConsuming");
      itemObject.addProperty("type", type);
      // The duration is written exactly as given, with no unit conversion.
      itemObject.addProperty("duration", durationMillis);
      array.add(itemObject);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return array;
  }

  @Override protected void onSuccess(Context context) {
    resendCount = 0;
  }

  /**
   * Starting from 0, at most three re-sends happen before onSuccess resets the count. Each one
   * sleeps 100 ms on the calling thread, and an interrupt uses up an attempt without reporting.
   */
  @Override public void onResult(Context context, String result) {
    if (resendCount < 3) {
      resendCount++;
      try {
        Thread.sleep(100);
        report(context);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  @Override protected boolean isEnabled(Context context) {
    return true;
  }
}
