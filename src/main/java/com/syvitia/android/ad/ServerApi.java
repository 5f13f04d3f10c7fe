/*
 * Talks to the ad server over OkHttp to refresh the per-unit ad configuration, fetch self-served
 * ad lists and post show and click events. buildSignedRequest signs every request with the
 * AdHeadParam held by IGGAds. refreshAdConfig and fetchSelfAdConfig block on execute(), so they
 * must run off the main thread, while postAdEvent sends through enqueue. Parsed configuration is
 * stored through SharedprefApi and Contrl, and cacheSelfAdMedia preloads the media of self ads. A
 * successful list fetch triggers a throttled config refresh, and the static requesting flag keeps
 * such refreshes from overlapping across threads.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.ad.common.GsonUtil;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.multi.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.AdUnit;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.model.AdUnitItem;
import com.syvitia.android.ad.model.AdsConfig;
import com.syvitia.android.ad.model.AdsConfigResponse;
import com.syvitia.android.ad.model.SelfAdConfig;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.model.ThirdAdInfo;
import com.syvitia.android.ad.statistics.ADOkHttpUtility;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ServerApi {
    /**
     * Set under the class lock so only one refresh runs at a time; cleared before each early
     * return and after the request attempt, otherwise later refreshes would be skipped.
     */
    private static volatile boolean requesting = false;

    /**
     * Posts an empty JSON object to the next-request-list endpoint on the calling thread and hands
     * the body to parseAdConfig.
     */
    public static void refreshAdConfig(Context mContext) {
        // refresh at most every 30 minutes and never while a refresh is running
        long time = SharedprefApi.getAdConfigTime(mContext);
        long now = System.currentTimeMillis();
        // The window is 30*60*1000 = 1,800,000 ms, which fits in an int; a stored time 1,000,000
        // ms in the past returns here without any network call.
        if (now - time < 30 * 60 * 1000) {
            return;
        }
        // Check-and-set under the lock so two threads that both pass the time check cannot both
        // start a request.
        synchronized (ServerApi.class) {
            if (requesting) {
                return;
            }
            requesting = true;
        }
        AdHeadParam adHeadparam = IGGAds.getInstance().getAdHeadParam();
        if (adHeadparam == null) {
            requesting = false;
            return;
        }
        String host = adHeadparam.getUrl();
        if (TextUtils.isEmpty(host)) {
            requesting = false;
            return;
        }
        try {
            Request.Builder request = buildSignedRequest(mContext, adHeadparam, host + "/adv/v2/nextreqlist");
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}");
            request.post(body);
            Response response = ADOkHttpUtility.getHttpClient().newCall(request.build()).execute();
            if (response != null) {
                try {
                    // Parse failures are caught here so they cannot skip the reset of requesting
                    // below.
                    parseAdConfig(mContext, response.body().string());
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requesting = false;
    }

    public static void reportAgentEvent(Context mContext, int unitid) {
        reportAgentEventWithUuid(mContext, unitid, null);
    }
    
    public static void reportAgentEventDirect(Context mContext, int unitid) {
        AgentApi.reportAdReqNoCache(mContext, unitid);
    }

    public static void reportAgentEventWithUuid(Context mContext, int unitid, UUID sid) {
        AgentApi.reportAdInterruptReq(mContext, unitid, sid);
    }

    /**
     * Only a response with code 0 is applied. Domain, report flag and show-ad rules are saved
     * first. Each ad unit then becomes an AdUnitConfig with a sorted AdUnit list, and the map is
     * keyed by unit id, so a repeated id keeps the last entry. Finally each backup self-ad list is
     * preloaded and saved under its unit key. An empty or null ad list leaves the previously saved
     * map as it was.
     */
    private static void parseAdConfig(Context mContext, String config) {
        MLog.debug("ServerApi", "parseAdConfig = " + config);

        Gson gson = GsonUtil.getGson();
        AdsConfigResponse response = gson.fromJson(config, AdsConfigResponse.class);
        if (response != null && response.getCode() == 0) {
            AdsConfig data = response.getData();
            if (data != null) {
                String adDomain = data.getDomain();
                int report = data.getIs_report();
                SharedprefApi.saveAdDomain(mContext, adDomain);
                SharedprefApi.saveIsReport(mContext, report);
                SharedprefApi.saveReportShowAdRules(mContext, data.getReport_showad_rule());

                List<AdUnitItem> adList = data.getAdList();
                if (adList != null && !adList.isEmpty()) {
                    HashMap<Integer, AdUnitConfig> adunitidMap = new HashMap<Integer, AdUnitConfig>();

                    for (AdUnitItem itm : adList) {
                        int unitId = itm.getUnitId();
                        int type = itm.getType();
                        AdUnitConfig item = new AdUnitConfig();
                        item.setDomain(adDomain);
                        item.setAdAppId(itm.getAd_app_id());
                        item.setAppFeature(itm.getApp_feature());
                        item.setIsBackup(itm.getIs_backup());
                        item.setIsPreload(itm.getIs_preload());
                        item.setName(itm.getName());
                        item.setType(type);
                        item.setThirdAdSource(itm.getThirdAdSource());

                        ArrayList<AdUnit> unitList = new ArrayList<AdUnit>();

                        // priority 1 puts the own ad unit first, otherwise the third-party units come first
                        int sort = itm.getPriority();
                        // Example with third-party sorts 1 and 2. With priority 1 the own unit
                        // sits at 0 and the third-party units get 2 and 3 (offset 1), but only if
                        // switching is allowed. Otherwise they keep 1 and 2, and the own unit is
                        // appended at 3 only if switching is allowed.
                        if (sort == 1) {
                            AdUnit lowestAdunit = new AdUnit(1, itm.getUnitId(), 0);
                            unitList.add(lowestAdunit);
                            if (itm.getIs_allow_switch() == 1) {
                                addThirdAdUnits(unitList, itm.getThirdAdInfo(), 1);
                            }
                        } else {
                            // The returned value is the sort of the last listed third-party entry,
                            // and 0 when there are none, which puts the own unit at 1.
                            sort = addThirdAdUnits(unitList, itm.getThirdAdInfo(), 0);
                            if (itm.getIs_allow_switch() == 1) {
                                AdUnit lowestAdunit = new AdUnit(1, itm.getUnitId(), sort + 1);
                                unitList.add(lowestAdunit);
                            }
                        }
                        // Ascending by sort. Collections.sort is stable, so equal sorts keep the
                        // order in which they were added.
                        Collections.sort(unitList, (first, second) -> first.getSort() - second.getSort());
                        item.setThirdAdInfo(unitList);
                        adunitidMap.put(unitId, item);
                    }

                    // The whole map is replaced in one write, with the unit ids serialized as JSON
                    // object keys.
                    Contrl.saveSplashResponse(mContext, gson.toJson(adunitidMap));
                }

                HashMap<String, List<SelfAdInfo>> backuplist = data.getBackuplist();
                if (backuplist != null) {
                    String cacheHead = Contrl.getSplashResponse(mContext);
                    // cacheSelfAdMedia fills video and image fields on each info before the list
                    // is serialized, so the saved JSON includes those derived fields.
                    for (String unit : backuplist.keySet()) {
                        List<SelfAdInfo> adInfoList = backuplist.get(unit);
                        if (adInfoList != null) {
                            for (SelfAdInfo info : adInfoList) {
                                cacheSelfAdMedia(cacheHead, mContext, info);
                            }
                            Contrl.saveSharedValue(mContext, unit, gson.toJson(adInfoList));
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one type-2 AdUnit per third-party entry at its sort plus offset. It returns the last
     * entry's sort without the offset, or 0 for a null or empty list.
     */
    private static int addThirdAdUnits(ArrayList<AdUnit> unitList, ArrayList<ThirdAdInfo> thirdAdInfo, int offset) {
        if (thirdAdInfo != null && !thirdAdInfo.isEmpty()) {
            int sort = 0;
            for (ThirdAdInfo itm : thirdAdInfo) {
                sort = itm.getSort();
                AdUnit unit = new AdUnit(2, itm.getCode(), sort + offset);
                unitList.add(unit);
            }
            return sort;
        }
        return 0;
    }

    /**
     * Reports the request to AgentApi before any network check, then posts unit_id and ad_num on
     * the calling thread. It returns the parsed config whenever a response arrives, even with a
     * non-zero code. It returns null when the head param or URL is missing, when an exception is
     * thrown, or when parsing fails. A non-zero code is reported as an error, and an empty list is
     * reported as no match.
     */
    public static SelfAdConfig fetchSelfAdConfig(Context mContext, int type, int unitId, int num, UUID uuid) {
        try {
            AgentApi.reportAdReq(mContext, unitId, AgentApi.flagFalse, null, uuid);
            AdHeadParam adparam = IGGAds.getInstance().getAdHeadParam();
            if (adparam == null) {
                return null;
            }
            String url = adparam.getUrl();
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            OkHttpClient okHttpClient = ADOkHttpUtility.getHttpClient();
            Request.Builder request = buildSignedRequest(mContext, adparam, url + "/adv/v2/list");
            JSONObject object = new JSONObject();
            object.put("unit_id", unitId);
            object.put("ad_num", num);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            request.post(body);
            Response response = okHttpClient.newCall(request.build()).execute();
            if (response != null) {
                String ret = response.body().string();
                MLog.debug("ServerApi", "getAdListRespones = " + ret);
                SelfAdConfig selfAdConfig = null;
                try {
                    selfAdConfig = GsonUtil.getGson().fromJson(ret, SelfAdConfig.class);
                } catch (Throwable th) {
                    th.printStackTrace();
                }

                if (selfAdConfig != null) {
                    if (selfAdConfig.getCode() != 0) {
                        AgentApi.reportAdReqErrCode(mContext, unitId, AgentApi.flagFalse, null, selfAdConfig.getCode(), uuid);
                    } else {
                        List<SelfAdInfo> adinfo = selfAdConfig.getData();
                        if (adinfo.size() > 0) {
                            // Only the first returned ad is tagged with the unit id and has its
                            // media preloaded; the others are returned untouched.
                            SelfAdInfo info = adinfo.get(0);
                            info.setUnitId(unitId);
                            String cacheHead = Contrl.getSplashResponse(mContext);
                            cacheSelfAdMedia(cacheHead, mContext, info);
                        } else {
                            AgentApi.reportAdReqNoMatch(mContext, unitId, AgentApi.flagFalse, null, uuid);
                        }
                    }
                }

                // Runs on the same thread, so it adds a second blocking request whenever the
                // 30-minute window has passed.
                refreshAdConfig(mContext);
                return selfAdConfig;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies fields from the media list onto the info and preloads each URL with cacheHead
     * prepended. For type 4 every image entry (media type 1) is collected. For types 2, 3 and 5 a
     * single image URL is kept, so the last entry of each kind wins, and duration comes from
     * whichever entry is processed last. Other ad types are left unchanged.
     */
    private static void cacheSelfAdMedia(String cacheHead, Context mContext, SelfAdInfo info) {
        int type = info.getType();
        if (type == 4) {
            List<SelfAdImage> list = info.getMedia_list();
            if (list != null && !list.isEmpty()) {
                List<SelfAdImage> imageList = new ArrayList<SelfAdImage>();
                for (SelfAdImage image : list) {
                    if (image.getType() == 2) {
                        String videoUrl = image.getUrl();
                        info.setVideoUrl(videoUrl);
                        info.setDuration(image.getDuration());
                        info.setVideoUrlMp4(image.getVideo_path());
                        MediaPreloadUtils.preloadVideo(mContext, cacheHead + videoUrl);
                    } else if (image.getType() == 1) {
                        imageList.add(image);
                        MediaPreloadUtils.preloadImage(mContext, cacheHead + image.getUrl());
                    }
                }
                // Set even when no image entries were found, leaving an empty list rather than
                // null.
                info.setImageList(imageList);
            }
        } else if (type == 2 || type == 3 || type == 5) {
            List<SelfAdImage> list = info.getMedia_list();
            if (list != null && !list.isEmpty()) {
                for (SelfAdImage image : list) {
                    if (image.getType() == 2) {
                        String videoUrl = image.getUrl();
                        info.setVideoUrl(videoUrl);
                        info.setThumb(image.getThumb());
                        info.setDuration(image.getDuration());
                        info.setVideoUrlMp4(image.getVideo_path());
                        MediaPreloadUtils.preloadVideo(mContext, cacheHead + videoUrl);
                    } else if (image.getType() == 1) {
                        info.setImageUrl(image.getUrl());
                        info.setDuration(image.getDuration());
                        MediaPreloadUtils.preloadImage(mContext, cacheHead + image.getUrl());
                    }
                }
            }
        }
    }

    /**
     * Returns an unbuilt builder so callers can change the method and attach a body. The signing
     * values come from ADHttpBuild, built from the key, language and both app ids. The token
     * header is added only when non-empty.
     */
    public static Request.Builder buildSignedRequest(Context mContext, AdHeadParam adparam, String url) {
        Request.Builder request = new Request.Builder();
        request.url(url);
        // Default method only; each caller in this class replaces it with post().
        request.get();

        ADHttpBuild httpBuild = new ADHttpBuild(mContext, adparam.getKey(), adparam.getApp_lang(),
                adparam.getApp_id(), adparam.getAd_app_id());
        request.addHeader("base", httpBuild.getBase());
        request.addHeader("timestamp", String.valueOf(httpBuild.getTimestamp()));
        request.addHeader("nonce", httpBuild.getNonce());
        request.addHeader("sign", httpBuild.getSign());

        String token = adparam.getToken();
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("token", token);
        }

        return request;
    }

    public static void reportShowEvent(Context mContext, SelfAdInfo info, int pos, long showLen) {
        // Events are sent only when the is_report value saved by parseAdConfig equals 1.
        if (SharedprefApi.getIsReport(mContext) == 1) {
            postAdEvent(mContext, "/adv/v2/showEvent", info, pos, AgentApi.adShowEvent, showLen);
        }
    }

    public static void reportClickEvent(Context mContext, SelfAdInfo info, int pos) {
        if (SharedprefApi.getIsReport(mContext) == 1) {
            postAdEvent(mContext, "/adv/v2/clickEvent", info, pos, AgentApi.adClickEvent, 0);
        }
    }

    /**
     * Fire-and-forget: the call is enqueued, and a failure or non-success response is neither
     * retried nor reported back to the caller.
     */
    public static void postAdEvent(Context mContext, String action, SelfAdInfo info, int pos, String event, long showLen) {
        AdHeadParam adparam = IGGAds.getInstance().getAdHeadParam();
        if (adparam == null) {
            return;
        }
        String url = adparam.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpClient okHttpClient = ADOkHttpUtility.getHttpClient();
        try {
            Request.Builder request = buildSignedRequest(mContext, adparam, url + action);
            JSONObject object = new JSONObject();
            object.put("event", event);
            object.put("ad_id", info.getPoster_id());
            object.put("ad_type", info.getType());
            object.put("ad_name", info.getName());
            object.put("source", AgentApi.flagFalse);
            object.put("ad_position", pos);
            object.put("show_length", showLen);
            object.put("timestamp", System.currentTimeMillis());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            request.post(body);
            okHttpClient.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reading the body consumes it; the close below still runs and releases the
                    // connection in both builds.
                    if (BuildCfg.DEBUG && response != null) {
                        MLog.debug("ServerApi", "adReportApi = " + response.body().string());
                    }
                    if (response != null) {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null session id, the same as sendAgentEventWithUuid called without one.
     */
    public static void sendAgentEvent(Context mContext, int unitid) {
        sendAgentEventWithUuid(mContext, unitid, null);
    }

    public static void sendAgentEventWithUuid(Context mContext, int unitid, UUID sid) {
        AgentApi.reportAdPageReq(mContext, unitid, sid);
    }

    /** The app's ad switch kept this unit closed. */
    public static void sendNotOpenEvent(Context mContext, int unitid) {
        AgentApi.reportNothing(mContext, unitid, AgentApi.flagFalse, null);
    }
}
