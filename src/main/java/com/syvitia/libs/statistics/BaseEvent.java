/*
 * Base class for report events posted to IGGAgent's report URL with OkHttpUtility.post. report
 * checks isEnabled and optionally waits retryDelay; sendRequest then builds the JSON array body
 * once and posts it. A reply whose JSON code is 0 calls onSuccess. A network error, empty body,
 * non-zero code or unparseable reply goes to onFailure, which logs, calls onResult and, if
 * shouldRetry allows, schedules a retry with a growing delay. Subclasses supply the body, the
 * enable check and the result handling, while the body and retry count live on the instance across
 * retries.
 */
package com.syvitia.libs.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import bolts.Task;

import com.google.gson.JsonArray;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;
import app.config.DebugConfig;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.syvitia.libs.base.utils.LocalLog;
import com.android.pelrivik.statistics.event.InteractLaunchEvent;
import com.android.pelrivik.statistics.event.AppRunEvent;
import com.syvitia.libs.statistics.event.EvenFailRetry;
import com.syvitia.libs.statistics.event.TagInstallEvent;
import com.syvitia.libs.statistics.event.TagRegisterEvent;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class BaseEvent {

	/**
	 * Built on the first send and kept, so every retry posts the same content even if buildBody
	 * would now return something else.
	 */
	private JsonArray body;

	protected EvenFailRetry failRetry;

	/**
	 * Counts the retries scheduled for this instance. It is never reset, so delays keep growing.
	 */
	private int retryCount = 0;

	private void onFailure(Context context, String errorMsg) {
		logEvent("fail", body, context);
		onResult(context, errorMsg);
		if (shouldRetry()) {
			scheduleRetry(context);
		}
	}
	
	private void scheduleRetry(final Context context) {
		// 重试延迟按指数增长
		long exponentialDelay = retryDelayMillis(retryCount++);
		// RetryContinuation runs on the background executor once the delay ends.
		Task.delay(exponentialDelay)
		.continueWith(new RetryContinuation(this, context), Task.BACKGROUND_EXECUTOR);

	}

	/** 执行请求操作 */
	private void sendRequest(final Context context) {
		if (body == null) {
			body = buildBody(context);
		}
		logEvent("start", body, context);
		OkHttpUtility.post(context, body, IGGAgent.getReportUrl(context), new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				BaseEvent.this.onFailure(context, e.getMessage());
				if (DebugConfig.isDebug()) {
					Log.e("IGGAgent", "onResponse onFailure");
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				// This local shadows the field, which is why the success log uses
				// BaseEvent.this.body.
				ResponseBody body = response.body();
				if (body == null) {
					BaseEvent.this.onFailure(context, "respone != ok");
					if (DebugConfig.isDebug()) {
						Log.e("IGGAgent", "onResponse onFailure");
					}
					return;
				}
				try {
					String content = body.string();
					JSONObject retJSON = new JSONObject(content);
					// getInt throws when code is missing or not numeric; the catch below then
					// treats the reply as a failure.
					int retCode = retJSON.getInt("code");
					retJSON.optString("request_id");

					MLog.debug("IGGAgent", "onResponse content = " + content);

					if (retCode == 0) {
						logEvent("success", BaseEvent.this.body, context);
						onSuccess(context);
						if (DebugConfig.isDebug()) {
							Log.d("IGGAgent", "onResponse success");
						}
					} else {
						BaseEvent.this.onFailure(context, "respone != ok");
						if (DebugConfig.isDebug()) {
							Log.e("IGGAgent", "onResponse onFailure");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					BaseEvent.this.onFailure(context, "respone != ok");
					if (DebugConfig.isDebug()) {
						Log.e("IGGAgent", "onResponse onFailure");
					}
				}
			}
		});
	}

	@Deprecated
	public boolean report(final Context context) {
		boolean enabled = false;
		try {
			// An exception from isEnabled counts as disabled, and report returns false.
			enabled = isEnabled(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (enabled) {
			int delay = retryDelay();
			if (delay == 0) {
				sendRequest(context);
			} else {
				MLog.debug("IGGAgent", "report delay : " + delay + " ms");
				// With a non-zero delay, the send happens later through DelayedReportContinuation,
				// while report still returns true at once.
				Task.delay(delay).continueWith(new DelayedReportContinuation(this, context));
			}
			return true;
		}
		return false;
	}

	/** 执行上报请求，供任务回调使用 */
	public Object sendAsync(final Context context, Task task) {
		sendRequest(context);
		return null;
	}

	protected int retryDelayMillis(int retryCount) {
		// Computes 2^k * 2000 with k capped at 10: 0 gives 2000 ms, 3 gives 16000 ms, and 10 or
		// more gives 2048000 ms.
		long k = retryCount > 10 ? 10 : retryCount;
		return (int) (Math.pow(2,k) * 2 * 1000);
	}
	
	/** 执行{@link #report(Context)}，供任务回调使用 */
	public Object reportAsync(final Context context, Task task) {
		report(context);
		return null;
	}

	/** 上报前的延迟（毫秒） */
	protected int retryDelay() {
		return 0;
	}

	/** 是否需要上报 */
	protected abstract boolean isEnabled(Context context);

	/** 构建上传内容 */
	protected abstract JsonArray buildBody(Context context);

	/** 上传成功 */
	protected abstract void onSuccess(Context context);

	public abstract void onResult(Context context, String errorMsg);

	/** 是否需要重试 */
	protected boolean shouldRetry() {
		return true;
	}

	private void logEvent(String event, JsonArray body, Context context) {
		// Only these four event types write to LocalLog; every other subclass logs nothing here.
		if (this instanceof InteractLaunchEvent
				|| this instanceof AppRunEvent
				|| this instanceof TagRegisterEvent
				|| this instanceof TagInstallEvent) {
			Calendar calendar = Calendar.getInstance();
			String timeZone = IGGAgent.getInstance().getTimeZone();
			String uid = "";
			String deviceId = "";
			if (context != null) {
				uid = IGGAgent.getUserId(context);
				deviceId = DeviceUtil.getDeviceId(context);
			}
			// The printed start time is epoch millis, which the time zone does not change; the
			// zone only appears as text.
			calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
			calendar.setTime(new Date());
			StringBuilder builder = new StringBuilder();
			builder.append("event " + event + ":   ");
			builder.append("time zone->" + timeZone + ",   ");
			builder.append("start time->" + calendar.getTime().getTime() + "\n,   ");
			builder.append("retry count->" + this.retryCount + ",   ");
			builder.append("device id->" + deviceId + ",   ");
			builder.append("user id->" + uid + "\n");
			builder.append("body->" + body.toString() + "\n");
			LocalLog.write(builder.toString());
		}
	}

	/** 设备ID为空 */
	protected boolean isDeviceIdEmpty(Context context) {
		return TextUtils.isEmpty(DeviceUtil.getDeviceId(context));
	}

}
