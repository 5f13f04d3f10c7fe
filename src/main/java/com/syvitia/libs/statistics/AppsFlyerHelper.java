/*
 * Sends AppsFlyer events for a signed-in role: SIGN_UP once, IGG_LAUNCH at most once per local
 * calendar day, ANDROID_6_AND_ABOVE once on API 23 and up, and DAY2_RETENTION on the day after
 * sign-up. init registers the SDK with a conversion listener. Only when conversion data arrives
 * does initialized become true and trackEvents run with the gid from IGGAgent. Each event has a
 * static in-flight flag, set before its background job and cleared when the job ends, and its sent
 * state is kept in SharedPref under AF2_ keys. Sign-up must come first, because every other event
 * requires isSignedUp.
 */
package com.syvitia.libs.statistics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import bolts.Task;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvitia.common.AppUtil;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;
import com.syvitia.libs.base.common.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * AppsFlyer统计功能助手类
 */
public class AppsFlyerHelper {
	
	/**
	 * Set to true only by the conversion listener on success. trackEvents and sendDayTwoRetention
	 * do nothing until then, and once it is true init returns at once.
	 */
	public static volatile boolean initialized;
	/**
	 * In-memory mirror of AF2_DAY2_RETENTION that lets later trackSignUp calls skip early; it
	 * starts false in each process, and the persisted flag is still checked in
	 * sendDayTwoRetention.
	 */
	static volatile boolean day2RetentionSent;
	static final AtomicBoolean signUpRunning = new AtomicBoolean(false);
	static final AtomicBoolean androidSixRunning = new AtomicBoolean(false);
	/**
	 * Caches a positive isSignedUp answer; once true, it is never read from SharedPref again.
	 */
	static final AtomicBoolean signedUp = new AtomicBoolean(false);
	static volatile boolean signUpSending = false;
	static volatile boolean launchSending = false;

	/** 统计初始化
	 * @param gid 角色ID，角色ID为系统登录的角色ID
	 * @param application Application实例 */
	public static void init(Application application, String gid) {
		if (initialized) {
			return;
		}
		initialized = false;
		
		//设置开启日志
		AppsFlyerLib.getInstance().setDebugLog(BuildCfg.DEBUG);
		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener(AppUtil.getAppContext(application)), application);
		
		//设置CUID为角色ID
		try {
			// The customer user id is a JSON object string holding the gid; a JSON error just
			// leaves it unset.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("g_id", gid);
			AppsFlyerLib.getInstance().setCustomerUserId(jsonObject.toString());
		} catch (Exception e) {
		}
		
		//启动AF跟踪
		AppsFlyerLib.getInstance().startTracking(application);

		//迁移旧的SP(如有)
		migratePrefs(application);
	}
	
	/** 处理各个统计回调事件 */
	private static AppsFlyerConversionListener conversionListener(final Context context) {
		return new AppsFlyerConversionListener() {
			
			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					MLog.debug("AppsFlyerHelper", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}
			
			@Override
			public void onAttributionFailure(String errorMessage) {
				MLog.debug("AppsFlyerHelper", "error onAttributionFailure : " + errorMessage);
			}
			
			@Override
			public void onConversionDataFail(String errorMessage) {
				MLog.debug("AppsFlyerHelper", "error getting conversion data: " + errorMessage);
			}
			
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				// The only place initialized turns true. It runs the event chain straight away,
				// and the per-event guards decide what is still due.
				initialized = true;
				MLog.debug("AppsFlyerHelper", "onConversionDataSuccess");
				trackEventsForContext(context);
			}
		};
	}
	/** 注册事件：注册 */
	private static void trackSignUpNow(final Context context, final String gidOrAppChannelOrDeviceId) {
		MLog.debug("AppsFlyerHelper", "afSignup: " + gidOrAppChannelOrDeviceId);
		trackSignUpTask(context, gidOrAppChannelOrDeviceId);
	}

	/** 次日留存事件：注册用户次日登录后跟踪，只发送一次 */
	static void trackSignUp(final Context context, final String gidOrAppChannelOrDeviceId) {
		// Despite its name, this starts the day-two retention check. It needs a prior sign-up and
		// a usable id, and signUpRunning stops a second job from starting while one is pending.
		if (!AppsFlyerHelper.day2RetentionSent && !signUpRunning.get() && isSignedUp(context)
				&& !TextUtils.isEmpty(gidOrAppChannelOrDeviceId) && !"0".equals(gidOrAppChannelOrDeviceId)) {
			signUpRunning.set(true);
			// A non-null result from the chain clears the flag here; sendDayTwoRetention also
			// clears it when it ends.
			if (Task.a(new DayTwoRetentionJob(context, gidOrAppChannelOrDeviceId)).a() != null) {
				signUpRunning.set(false);
			}
		}
	}

	static Object sendDayTwoRetention(Context context, String gidOrAppChannelOrDeviceId) {
		try {
			boolean retentionSent = SharedPref.getBoolean(context, "AF2_DAY2_RETENTION", false);
			MLog.debug("AppsFlyerHelper", "daySecondRetention isInited " + initialized);
			if (initialized && !retentionSent) {
				// With no stored install date, the default 0 gives a day difference far from 1, so
				// nothing is sent.
				long installDate = SharedPref.getLong(context, "AF2_install_date", 0L);
				// The difference is taken in calendar days: installed on one day and now the
				// next day gives 1. Any other value, including a second launch on the install day,
				// sends nothing.
				if (daysBetween(System.currentTimeMillis(), installDate) == 1) {
					Map<String, Object> eventValues = new HashMap<>();
					eventValues.put("userid", gidOrAppChannelOrDeviceId);
					eventValues.put("deviceid", DeviceUtil.getDeviceId(context));
					eventValues.put("guid", IGGAgent.getUserId(context));
					AppsFlyerLib.getInstance().trackEvent(context, "DAY2_RETENTION", eventValues);
					MLog.debug("AppsFlyerHelper", "DAY2_RETENTION");
					SharedPref.putBoolean(context, "AF2_DAY2_RETENTION", true);
					day2RetentionSent = true;
					MLog.info("AppsFlyerHelper", "AppsFlyerLib trackEvent EVENT_DAY2_RETENTION");
				}
			}
		} catch (Exception e) {
			MLog.debug("AppsFlyerHelper", "daySecondRetention Exception " + e.getMessage());
		}
		// Reached on send, skip and exception alike, so the in-flight flag is released in every
		// case.
		signUpRunning.set(false);
		return null;
	}

	/**
	 * 使用Marshmallow时跟踪<br>
	 * 如果SDK小于23，这将返回而不做任何事情
	 */
	static void trackAndroidSix(final Context context, final String gidOrAppChannelOrDeviceId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		if (!androidSixRunning.get() && isSignedUp(context)
				&& !TextUtils.isEmpty(gidOrAppChannelOrDeviceId) && !"0".equals(gidOrAppChannelOrDeviceId)) {
			androidSixRunning.set(true);
			// If the event was already persisted, the flag is released just below. Otherwise a
			// chain is built from Task.a(3000L) and AndroidSixContinuation, and the flag stays set
			// for sendAndroidSix to clear unless the chain's result is non-null.
			if (!SharedPref.getBoolean(context, "AF2_ANDROID_6_AND_ABOVE", false)
					&& Task.a(3000L).a(new AndroidSixContinuation(gidOrAppChannelOrDeviceId, context), Task.h).a() == null) {
				return;
			}
			androidSixRunning.set(false);
		}
	}

	/**
	 * Errors are ignored, so the persisted flag is written only after trackEvent returns normally;
	 * androidSixRunning is released in every case.
	 */
	static Object sendAndroidSix(String gidOrAppChannelOrDeviceId, Context context, Task task) {
		try {
			Map<String, Object> eventValues = new HashMap<>();
			eventValues.put("userid", gidOrAppChannelOrDeviceId);
			eventValues.put("deviceid", DeviceUtil.getDeviceId(context));
			eventValues.put("guid", IGGAgent.getUserId(context));
			eventValues.put("version", AppUtil.getVersion(context));
			AppsFlyerLib.getInstance().trackEvent(context, "ANDROID_6_AND_ABOVE", eventValues);
			SharedPref.putBoolean(context, "AF2_ANDROID_6_AND_ABOVE", true);
			MLog.debug("AppsFlyerHelper", "ANDROID_6_AND_ABOVE");
		} catch (Throwable e) {
		}
		androidSixRunning.set(false);
		return null;
	}

	/** 启动事件：每日首次须跟踪 */
	static void trackIggLaunch(final Context context, final String gidOrAppChannelOrDeviceId) {
		if (!launchSending && isSignedUp(context)
				&& !TextUtils.isEmpty(gidOrAppChannelOrDeviceId) && !"0".equals(gidOrAppChannelOrDeviceId)) {
			// Dates are compared as yyyymmdd ints from dateToInt, with 0 meaning never sent. Any
			// change of local day, forward or back, allows one more send.
			int sp_date = SharedPref.getInt(context, "AF2_IGG_LAUNCH", 0);
			int today = todayDate();
			if (sp_date != today) {
				launchSending = true;
				// launchSending is set before the asynchronous Firebase request, so repeated calls
				// in the meantime do nothing.
				FirebaseAnalytics.getInstance(context).a().a(new LastDayUpdateAction(context, gidOrAppChannelOrDeviceId, today));
			}
		}
	}

	static void onAppInstanceIdResult(Context context, String gidOrAppChannelOrDeviceId, int today,
			com.google.android.gms.tasks.Task task) {
		if (Task.a(new IggLaunchJob(context, gidOrAppChannelOrDeviceId, task, today)).a() != null) {
			launchSending = false;
		}
	}

	static Void sendIggLaunch(Context context, String gidOrAppChannelOrDeviceId,
			com.google.android.gms.tasks.Task task, int today) {
		try {
			Map<String, Object> eventValues = new HashMap<>();
			eventValues.put("deviceid", DeviceUtil.getDeviceId(context));
			eventValues.put("guid", IGGAgent.getUserId(context));
			eventValues.put("userid", gidOrAppChannelOrDeviceId);
			// The task result becomes ga4f_aiid only when the task reports success and the string
			// is non-empty. On failure, IGG_LAUNCH is still sent without it.
			if (task.e()) {
				String appInstanceId = (String) task.b();
				MLog.debug("AppsFlyerHelper", "ga4f_aiid:  " + appInstanceId);
				if (!TextUtils.isEmpty(appInstanceId)) {
					eventValues.put("ga4f_aiid", appInstanceId);
				}
			} else {
				MLog.debug("AppsFlyerHelper", "get ga4f_aiid fail :  " + task.a());
			}
			AppsFlyerLib.getInstance().trackEvent(context, "IGG_LAUNCH", eventValues);
			MLog.debug("AppsFlyerHelper", "IGG_LAUNCH");
			// Stores the date captured in trackIggLaunch, so a send that finishes after midnight
			// is recorded for the day it started.
			SharedPref.putInt(context, "AF2_IGG_LAUNCH", today);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		launchSending = false;
		return null;
	}

	/** 注册事件：注册 */
	private static void trackSignUpTask(final Context context, final String gidOrAppChannelOrDeviceId) {
		// Sends SIGN_UP only when no sign-up is stored; signUpSending blocks overlapping jobs
		// while one runs.
		if (!signUpSending && !isSignedUp(context)
				&& !TextUtils.isEmpty(gidOrAppChannelOrDeviceId) && !"0".equals(gidOrAppChannelOrDeviceId)) {
			signUpSending = true;
			final Context appContext = AppUtil.getAppContext(context);
			if (Task.a(new SignUpJob(gidOrAppChannelOrDeviceId, appContext, context)).a() != null) {
				signUpSending = false;
			}
		}
	}

	static Void sendSignUp(String gidOrAppChannelOrDeviceId, Context appContext, Context originalContext) {
		try {
			Map<String, Object> eventValues = new HashMap<>();
			eventValues.put("userid", gidOrAppChannelOrDeviceId);
			eventValues.put("deviceid", DeviceUtil.getDeviceId(appContext));
			eventValues.put("guid", IGGAgent.getUserId(appContext));
			eventValues.put("version", AppUtil.getVersion(appContext));
			AppsFlyerLib.getInstance().trackEvent(appContext, "SIGN_UP", eventValues);
			// AF2_SIGN_UP holds today's yyyymmdd, which isSignedUp only tests for non-zero.
			// AF2_install_date holds the current millis, which the day-two check measures from.
			SharedPref.putInt(appContext, "AF2_SIGN_UP", todayDate());
			SharedPref.putLong(appContext, "AF2_install_date", System.currentTimeMillis());
			signedUp.set(true);
			MLog.debug("AppsFlyerHelper", "SIGN_UP");
			// After sign-up, SignUpFollowUpContinuation is chained on Task.a(2000L) with the
			// caller's context and id.
			Task.a(2000L).a(new SignUpFollowUpContinuation(originalContext, gidOrAppChannelOrDeviceId));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		signUpSending = false;
		return null;
	}

	/** 注册后继续跟踪启动、Android 6及以上和次日留存事件 */
	static Object afterSignUp(Context context, String gidOrAppChannelOrDeviceId, Task task) {
		trackIggLaunch(context, gidOrAppChannelOrDeviceId);
		trackAndroidSix(context, gidOrAppChannelOrDeviceId);
		trackSignUp(context, gidOrAppChannelOrDeviceId);
		return null;
	}
	
	/** 启动事件统计 */
	private static void trackLaunchEvent(Context context, String gidOrAppChannelOrDeviceId) {
		//此处只跟踪每日首次启动
		trackIggLaunch(context, gidOrAppChannelOrDeviceId);
	}
	
	/** 是否已记录注册事件 */
	private static boolean isSignedUp(Context context) {
		// A false cache is re-read from SharedPref on every call, so a sign-up written later, for
		// example by migratePrefs, is picked up.
		if (!signedUp.get()) {
			signedUp.set(SharedPref.getInt(context, "AF2_SIGN_UP", 0) != 0);
		}
		return signedUp.get();
	}

	static int todayDate() {
		return dateToInt(System.currentTimeMillis());
	}

	private static int dateToInt(long dateInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateInMillis);
		// Packs the local date as year*10000 + month*100 + day; month 3, day 7 ends in 0307.
		// Calendar.MONTH is zero-based, hence the +1.
		return cal.get(Calendar.YEAR) * 10000
				+ (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH);
	}

	private static int daysBetween(long start, long end) {
		long startDay = startOfDay(start);
		long endDay = startOfDay(end);
		// Both times are cut to local midnight before subtracting, and the result is rounded.
		// Installed at 23:50 and checked at 00:10 the next day gives 1, and a 23-hour day around a
		// clock change (0.958) still rounds to 1.
		return (int) Math.round((startDay - endDay) / 86400000.0);
	}

	private static long startOfDay(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static void migratePrefs(Application application) {
		SharedPreferences prefs = SharedPref.getPreferences(application);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// AF2_sp_update makes the migration run once; it is set to 1 even when some old values
		// fail to convert.
		if (editor != null && prefs.getInt("AF2_sp_update", 0) == 0) {
			String old_prefix = "com.syvitia.libs.statistics.AppsFlyerHelper";
			String last_date = prefs.getString(old_prefix + "IGG_LAUNCH", null);
			if (!TextUtils.isEmpty(last_date)) {
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					// An unparseable old date is printed, and its old key stays in place, because
					// the remove comes after the parse.
					long timestamp = format.parse(last_date).getTime();
					int new_value = dateToInt(timestamp);
					editor.putInt("AF2_IGG_LAUNCH", new_value);
					editor.remove(old_prefix + "IGG_LAUNCH");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (prefs.contains(old_prefix + "SIGN_UP")) {
				boolean value = prefs.getBoolean(old_prefix + "SIGN_UP", false);
				if (value) {
					// The old flag held no date, so a true value is stored as today's date.
					editor.putInt("AF2_SIGN_UP", todayDate());
				}
				editor.remove(old_prefix + "SIGN_UP");
			}
			if (prefs.contains(old_prefix + "install_date")) {
				long value = prefs.getLong(old_prefix + "install_date", 0);
				editor.putLong("AF2_install_date", value);
				editor.remove(old_prefix + "install_date");
			}
			if (prefs.contains(old_prefix + "DAY2_RETENTION")) {
				boolean value = prefs.getBoolean(old_prefix + "DAY2_RETENTION", false);
				editor.putBoolean("AF2_DAY2_RETENTION", value);
				editor.remove(old_prefix + "DAY2_RETENTION");
			}
			if (prefs.contains(old_prefix + "ANDROID_6_AND_ABOVE")) {
				boolean value = prefs.getBoolean(old_prefix + "ANDROID_6_AND_ABOVE", false);
				editor.putBoolean("AF2_ANDROID_6_AND_ABOVE", value);
				editor.remove(old_prefix + "ANDROID_6_AND_ABOVE");
			}
			editor.putInt("AF2_sp_update", 1);
			editor.apply();
		}
	}
	
	//=========================================AppsFlyer calls=========================================
	/** 统计AppsFlyer SDK {@link AppsFlyerLib} 数据 */
	public static void trackEvents(final Context context, final String gidOrAppChannelOrDeviceId) {
		if (TextUtils.isEmpty(gidOrAppChannelOrDeviceId) || "0".equals(gidOrAppChannelOrDeviceId)) {
			//角色ID错误
			return;
		}
		if (TextUtils.isEmpty(DeviceUtil.getDeviceId(context))) {
			//设备ID错误
			return;
		}
		// Before the conversion listener sets initialized, nothing is sent; that callback later
		// calls in again through trackEventsForContext.
		if (initialized) {
			//已初始化
			trackSignUpNow(context, gidOrAppChannelOrDeviceId);//在调用"跟踪启动"之前执行此操作
			trackLaunchEvent(context, gidOrAppChannelOrDeviceId);
			// trackSignUp here is the day-two retention check, not a second sign-up.
			trackSignUp(context, gidOrAppChannelOrDeviceId);
			trackAndroidSix(context, gidOrAppChannelOrDeviceId);
		}
	}

	/** 统计AppsFlyer SDK {@link AppsFlyerLib} 数据 */
	public static void trackEventsForContext(Context context) {
		trackEvents(context, IGGAgent.getGid(context));
	}
	
}
