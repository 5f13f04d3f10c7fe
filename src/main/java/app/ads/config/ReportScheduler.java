/*
 * Starts event reporting. report initializes ReportSdk with an uploader that posts stored events
 * to the ad event URL, and both the success and the error path of that init call start. start
 * enables EventReporter and refreshes the media source on every call. Only its first call sends
 * pending events at once and begins the repeating schedule. scheduleNext reschedules itself on
 * BidExecutor after each send, so the chain does not end once it has begun.
 */
package app.ads.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvator.ads.admanager.log.AdLog;

import adsdk.mediation.core.task.BidExecutor;
import app.config.AppContext;
import adsdk.mediation.core.base.event.EventReporter;
import app.event.EventSerializer;
import adsdk.mediation.core.base.track.UrlTracker;
import internal.ads.core.base.network.NetworkChecker;
import app.report.ReportSdk;
import app.report.event.EventRecord;
import app.report.event.EventUploader;

import java.io.IOException;
import java.util.Collection;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 事件上报调度器
 *
 * 负责初始化上报SDK，并定时发送暂存的事件。核心职责：
 * 1. 初始化上报SDK — ReportSdk.init()，上传时将事件序列化为JSON并发送
 * 2. 开启事件上报 — EventReporter.setEnabled() → 更新媒体来源 → EventReporter.initialize()
 * 3. 定时发送暂存事件 — EventReporter.sendPending()
 *
 * 线程安全：使用AtomicBoolean保证定时任务只启动一次
 */
public class ReportScheduler {

    public static volatile ReportScheduler instance;
    /** 是否已启动，使用CAS保证只启动一次 */
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set only by a successful ReportSdk init. An init error still starts reporting but leaves
     * this false.
     */
    public boolean ready = false;

    public static ReportScheduler getInstance() {
        if (instance == null) {
            synchronized (ReportScheduler.class) {
                if (instance == null) {
                    instance = new ReportScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * 内部启动方法
     *
     * 开启事件上报；首次调用时立即发送暂存事件并启动定时发送任务。
     */
    public final void start(Context context, boolean deferLaunch) {
        EventReporter.setEnabled(true);
        AdSdkManager.getInstance().updateMediaSource();
        EventReporter.initialize(context);

        // The CAS makes the immediate send and the schedule happen once for this instance, however
        // many times start runs.
        if (started.compareAndSet(false, true)) {

            EventReporter.sendPending(context);

            scheduleNext(context, deferLaunch);
        }
    }

    /**
     * 延迟发送暂存事件并继续调度：deferLaunch时间隔1分钟，否则间隔60~119分钟
     */
    public final void scheduleNext(Context context, boolean deferLaunch) {

        long delayTime = 1L;
        if (!deferLaunch) {
            // nextInt(60) gives 0 to 59 and is drawn again for every cycle. Example: 30 gives a
            // 90-minute wait.
            delayTime = 60 + new Random().nextInt(60);
        }

        BidExecutor.schedule(() -> {

            EventReporter.sendPending(context);

            // Each run schedules the next with the same deferLaunch, so a deferred start keeps the
            // one-minute interval for every later cycle.
            scheduleNext(context, deferLaunch);
        }, delayTime, TimeUnit.MINUTES);
    }

    public boolean isReady() {
        return ready;
    }

    public void report(Context context, boolean deferLaunch) {
        final Context appContext = context.getApplicationContext();

        ReportSdk.init(appContext, deferLaunch, 5, new ReportSdk.InitCallback() {
            @Override
            public void onError() {
                start(appContext, deferLaunch);
            }

            @Override
            public void onSuccess() {
                ready = true;
                start(appContext, deferLaunch);
            }
        }, new EventUploader() {
            @Override
            public String upload(Collection<EventRecord> records, UploadCallback callback) {

                JsonArray jsonArray = new JsonArray();
                String json = null;
                try {
                    for (EventRecord record : records) {
                        // Null records and records with empty content are left out; any other
                        // content must parse as a JSON object.
                        if (record != null && !TextUtils.isEmpty(record.content)) {
                            JsonObject jsonObject = JsonParser.parseString(record.content).getAsJsonObject();
                            jsonArray.add(jsonObject);
                        }
                    }

                    EventSerializer eventSerializer = new EventSerializer();
                    json = eventSerializer.serialize(jsonArray);
                    AdLog.d("report", "开始上报: " + json);
                    // upload returns the serialized JSON right after posting. The result of the
                    // post comes through the OkHttp Callback and is passed on to callback.
                    UrlTracker.post(json, AppContext.getInstance().getAdEventUrl(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            AdLog.d("report", "上报失败: " + e.toString());
                            // 通知上报失败
                            callback.onUploadError(records, e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    String json = body.string();
                                    JSONObject jsonObject = new JSONObject(json);
                                    int code = jsonObject.getInt("code");
                                    // Only a body whose JSON code is 0 counts as success. Another
                                    // code, a missing body or an unreadable body all end in
                                    // onUploadError with a plain Exception.
                                    if (code == 0) {
                                        AdLog.d("report", "上报成功");
                                        // 通知上报成功
                                        callback.onUploadSuccess(records);
                                        return;
                                    }
                                    AdLog.d("report", "上报失败，code：" + code + "json:" + json);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            AdLog.d("report", "上报失败，异常");
                            // 通知上报失败
                            callback.onUploadError(records, new Exception());
                        }
                    });
                } catch (Exception e) {
                    // A record that fails to parse, or any other exception before the post, ends
                    // the upload with a null return and no post, and neither upload callback is
                    // called.
                    json = null;
                }

                return json;
            }

            @Override
            public boolean isNetworkAvailable() {
                return NetworkChecker.isNetworkAvailable();
            }
        });

    }
}
