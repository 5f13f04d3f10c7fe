/*
 * Reports one key/value status property as a single JSON record carrying a timestamp, the device
 * brand and the event name "status". onResult sends the event again after a pause, and onSuccess
 * resets the shared resendCount so that a later result gets fresh attempts.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.base.utils.DeviceUtils;

public class PropertyEvent extends BaseStatisticsEvent {

  private String key;
  private String value;

  public PropertyEvent(String key, String value) {
    this.key = key;
    this.value = value;
  }

  @Override
  protected JsonArray buildBody(Context context) {
    // The record is added last, so if building throws, an empty array is returned instead of an
    // exception.
    JsonArray array = new JsonArray();
    try {
      JsonObject itemObject = new JsonObject();
      itemObject.addProperty("timestamp", System.currentTimeMillis());
      itemObject.addProperty("brand", DeviceUtils.getBrand());
      itemObject.addProperty("event", "status");

      itemObject.addProperty("propKey", key);
      itemObject.addProperty("propValue", value);
      array.add(itemObject);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return array;
  }

  @Override
  protected void onSuccess(Context context) {
    resendCount = 0;
  }

  @Override
  public void onResult(Context context, String result) {
    // At most three attempts until onSuccess. Each waits 100 ms, and an interrupt uses up an
    // attempt without uploading.
    if (resendCount < 3) {
      resendCount++;
      try {
        // Blocks whichever thread delivered the result for 100 ms before reporting again.
        Thread.sleep(100);
        report(context);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected boolean isEnabled(Context context) {
    // Enabled regardless of the context.
    return true;
  }
}
