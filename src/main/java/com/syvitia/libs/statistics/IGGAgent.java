package com.syvitia.libs.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.ApkUtil;
import com.pelrivik.android.base.utils.L;
import com.syvitia.common.DeviceUtil;
import com.syvitia.libs.base.http.OkHttpUtility;

import app.config.AppCache2;
import app.report.db.EventDbHelper;
import app.report.event.EventCache;
import app.report.event.EventRecord;
import app.report.event.EventUploader;
import app.report.event.NotificationHelper;
import app.report.event.TaskExecutor;
import app.storage.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The app's statistics agent. Named events are written to the local event database (through
 * NotificationHelper) and posted to the report URL in batches of batchSize; events built as
 * BaseEvent post their own body to the same URL.
 */
public class IGGAgent implements EventUploader {

    /** Path of the statistics endpoint on the app's backend. */
    public static final String EVENTS_PATH = "/statistics/events";
    /**
     * Base URL of the statistics backend, set at start-up (the app's API base); while it is unset
     * no batch is sent and the events wait in the database.
     */
    public static String reportBaseUrl = null;
    /** Events sent in one upload. */
    public static int batchSize = 5;

    private static final String PREFS = "igg_agent";
    private static final IGGAgent instance = new IGGAgent();

    /**
     * The app's own event store and batcher (statistics.db), apart from the ad event reporter's
     * (ReportSdk, whose NotificationHelper uploads to the ad event URL).
     */
    public final NotificationHelper events = new NotificationHelper();
    /** Events fired before the store was opened; saved once it is. */
    private final List<String> earlyEvents = new ArrayList<>();
    private boolean starting = false;
    private boolean ready = false;
    private long sessionStart = 0L;

    public static IGGAgent getInstance() {
        return instance;
    }

    public static String getReportUrl(Context context) {
        String base = reportBaseUrl == null ? "" : reportBaseUrl;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + EVENTS_PATH;
    }

    public static String getUserId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user_id", "");
    }

    /**
     * The id the attribution reports go under: the bound user id, else the device id.
     */
    public static String getGid(Context context) {
        String uid = getUserId(context);
        return TextUtils.isEmpty(uid) ? DeviceUtil.getDeviceId(context) : uid;
    }

    private static Context context() {
        return BaseApp.getInstance().getContext();
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public void bindUserId(String id) {
        Context context = context();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("user_id", id == null ? "" : id).apply();
    }

    public void startSession() {
        sessionStart = System.currentTimeMillis();
        start();
    }

    public void onEvent(String key) {
        logEvent(key);
    }

    public void logEvent(String key) {
        logEventWithParams(key, null);
    }

    public void logEventWithParams(String key, JsonObject params) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Context context = context();
        JsonObject event = new JsonObject();
        event.addProperty("event", key);
        event.addProperty("timestamp", System.currentTimeMillis());
        event.addProperty("session_start", sessionStart);
        if (context != null) {
            event.addProperty("user_id", getUserId(context));
            event.addProperty("device_id", DeviceUtil.getDeviceId(context));
        }
        if (params != null) {
            event.add("params", params);
        }
        save(event.toString());
    }

    public void onEvent(BaseEvent event) {
        uploadEvent(event);
    }

    public void reportEvent(BaseEvent event) {
        uploadEvent(event);
    }

    public void uploadEvent(BaseEvent event) {
        Context context = context();
        if (event != null && context != null) {
            event.report(context);
        }
    }

    /**
     * Uploads the next batch now if one is due.
     */
    public void flush() {
        TaskExecutor.execute(events::uploadEvents);
    }

    private void save(String event) {
        synchronized (earlyEvents) {
            if (!ready) {
                earlyEvents.add(event);
                start();
                return;
            }
        }
        events.reportEventAsync(event);
    }

    private void start() {
        Context context = context();
        synchronized (earlyEvents) {
            if (starting || ready || context == null) {
                return;
            }
            starting = true;
        }
        TaskExecutor.execute(() -> {
            try {
                EventCache cache = new EventCache(new EventDbHelper(context.getApplicationContext(), "statistics.db", 1));
                cache.init();
                events.cache = cache;
                events.uploader = this;
                events.setMaxCount(batchSize);
                events.loadEvents();
                synchronized (earlyEvents) {
                    ready = true;
                    for (String event : earlyEvents) {
                        events.saveEvent(event);
                    }
                    earlyEvents.clear();
                }
            } catch (Exception e) {
                L.log("IGGAgent event store: " + e.getMessage());
            } finally {
                synchronized (earlyEvents) {
                    starting = false;
                }
            }
        });
    }

    @Override
    public boolean isNetworkAvailable() {
        return !TextUtils.isEmpty(reportBaseUrl) && NetworkUtil.isNetworkAvailable(context());
    }

    /**
     * Posts the batch as a JSON array of the saved events; any 2xx answer counts as delivered.
     */
    @Override
    public String upload(Collection<EventRecord> events, final UploadCallback callback) {
        final List<EventRecord> batch = new ArrayList<>(events);
        JsonArray body = new JsonArray();
        for (EventRecord record : batch) {
            try {
                body.add(JsonParser.parseString(record.content));
            } catch (Exception e) {
                L.log("IGGAgent skips unreadable event " + record.id);
            }
        }
        String json = body.toString();
        OkHttpUtility.post(getReportUrl(context()), json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onUploadError(batch, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                if (response.isSuccessful()) {
                    callback.onUploadSuccess(batch);
                } else {
                    callback.onUploadError(batch, new IOException("HTTP " + response.code()));
                }
            }
        });
        return json;
    }

    /** The app's statistics key, language and install channel, as start-up gives them to InteractManager. */
    public static String getAppKey(Context context) {
        return AppCache2.appKey;
    }

    public static String getLanguage(Context context) {
        return LocalManageUtil.getLanguageCode(context);
    }

    public static String getChannel(Context context) {
        return ApkUtil.getChannelCode();
    }
}
