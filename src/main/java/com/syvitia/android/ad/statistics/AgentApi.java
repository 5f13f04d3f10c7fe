/*
 * Turns ad lifecycle callbacks into report events. Each public report method fills a ReportParam
 * with the unit, source, event name, request id and ad item; most also call update with a
 * per-event flag, and all hand the param to submitReport. submitReport runs doReport on a
 * two-thread pool, so the body is built off the caller's thread. doReport resolves the unit's
 * config, builds an AdBodyParam and passes a TagAdEvent to ADIGGAgent for sending. The event name
 * constants are the values written into the body's event field.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.TagAdEvent;
import com.syvitia.android.ad.model.AdBodyParam;
import com.syvitia.android.multi.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.model.ReportParam;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AgentApi {


    public static String adShowEvent = "adShow";
    public static String adClickEvent = "adClick";

    public static String onPaidEvent = "onPaidEvent";

    public static String adReqNoMatchEvent = "adReqNoMatch";
    public static String adReqErrCodeEvent = "adReqErrCode";
    public static String adReqEvent = "adReq";
    public static String adReqNoCacheEvent = "adReqNoCache";
    public static String adReqErrorEvent = "adReqError";
    public static String adInitializeFailedEvent = "adInitializeFailed";
    public static String adPageReqEvent = "adPageReq";
    public static String adInterruptReqEvent = "adInterruptReq";
    /**
     * Used as the source for interrupt, no-cache and page-request events: "1" when the unit is
     * enabled, "0" otherwise.
     */
    public static String flagTrue = "1";
    public static String flagFalse = "0";

    public static String excitationEvent = "excitationEvent";
    public static String adFillEvent = "adFill";

    /**
     * At most two reports are built at once; further tasks wait in the pool's unbounded queue.
     */
    private static final ExecutorService reportExecutor = Executors.newFixedThreadPool(2);

    // builds the body of a report and hands it to the agent
    private static void doReport(Context context, ReportParam reportParam) {
        AdHeadParam headParam = IGGAds.getInstance().getAdHeadParam();
        // With no head parameters, the report is dropped silently.
        if (headParam == null) {
            return;
        }
        AdUnitConfig unitConfig = Contrl.getAdUnitConfig(context, reportParam.unitId);
        // A unit without its own config may still be the splash ad, whose type, name and feature
        // fill a new config; any other event for an unknown unit is dropped, but adReq is still
        // sent, only without type, position name and app feature.
        if (unitConfig == null) {
            SelfAdInfo selfAdInfo = Contrl.getSplashAd(context);
            if (selfAdInfo != null && selfAdInfo.getUnitId() == reportParam.unitId) {
                unitConfig = new AdUnitConfig();
                unitConfig.setType(selfAdInfo.getType());
                unitConfig.setName(selfAdInfo.getName());
                unitConfig.setAppFeature(selfAdInfo.getAd_feature());
            } else if (!adReqEvent.equals(reportParam.event)) {
                return;
            }
        }
        AdBodyParam bodyParam = new AdBodyParam();
        bodyParam.event = reportParam.event;
        SelfAdInfo item = reportParam.item;
        String adId;
        String adFeature;
        String adName;
        // With an item, the id, name and feature come from the ad itself; without one, the id is
        // the gUnitId string (as set by reportExcitation) and the name is empty.
        if (item != null) {
            adId = item.getPoster_id();
            adFeature = reportParam.item.getAd_feature();
            adName = reportParam.item.getName();
        } else {
            adId = reportParam.gUnitId;
            adName = "";
            adFeature = null;
        }
        bodyParam.setAdId(adId);
        bodyParam.setAd_app_id(headParam.getAd_app_id());
        if (unitConfig != null) {
            bodyParam.setAd_type(unitConfig.getType());
            bodyParam.setPos_name(unitConfig.getName());
            bodyParam.setApp_feature(unitConfig.getApp_feature());
        }
        bodyParam.setAdName(adName);
        bodyParam.setAd_feature(adFeature);
        bodyParam.setSource(reportParam.source);
        bodyParam.setAdUnitid(reportParam.unitId);
        if (!TextUtils.isEmpty(reportParam.appAdPos)) {
            bodyParam.setApp_ad_position(reportParam.appAdPos);
        }
        if (!TextUtils.isEmpty(reportParam.game_id)) {
            bodyParam.setGame_id(reportParam.game_id);
            // For game ads the ad id is also sent as the game ad position.
            bodyParam.setGame_ad_position(adId);
            bodyParam.setGame_cp_ad_position(reportParam.game_cp_ad_position);
        }
        bodyParam.setShow_length(reportParam.showLen);
        UUID uuid = reportParam.uuid;
        // Events built without a request id, such as adReqNoCache and adClose, carry no uuid.
        if (uuid != null) {
            bodyParam.setUuid(uuid.toString());
        }
        AdPaid adPaid = reportParam.adPaid;
        if (adPaid != null) {
            bodyParam.setPaid_value(adPaid.getPaid_value());
            bodyParam.setCurrency(adPaid.getCurrency());
            bodyParam.setPrecision(adPaid.getPrecision());
            bodyParam.setAd_network(adPaid.getAd_network());
        }
        // The timestamp is taken when the pool thread builds the body, not when the callback
        // fired, so queue time is included in it.
        bodyParam.setTimestamp(System.currentTimeMillis());
        bodyParam.setCode(reportParam.errorCode);
        bodyParam.setIs_finish(reportParam.isFinish);
        if (reportParam.item != null) {
            bodyParam.setOnline_time(reportParam.item.getOnline_time());
            bodyParam.setCategory(reportParam.item.getCategory());
        }
        TagAdEvent adEvent = new TagAdEvent();
        adEvent.setBodyParam(bodyParam);
        adEvent.setEventChannel(reportParam.eventChannel);
        ADIGGAgent.getInstance().onEvent(adEvent);
    }

    public static void submitReport(Context context, ReportParam reportParam) {
        if (context == null || reportParam == null) {
            return;
        }

        // The param is read later on a pool thread, so the caller must not change it after
        // submitting.
        Runnable adTask = () -> doReport(context, reportParam);
        try {
            reportExecutor.submit(adTask);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                System.gc();
            } catch (Throwable e1) {
                e.printStackTrace();
            }
        }
    }

    public static void reportAdReqNoMatch(Context context, int unitId, String sid, SelfAdInfo selfAdInfo, UUID requestId) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adReqNoMatchEvent;
        reportParam.uuid = requestId;
        reportParam.item = selfAdInfo;
        // Failure-type reports (no match, error, error code, init failed) pass false to update,
        // while request, fill, show, click, paid, excitation and close pass true.
        reportParam.update(false);
        submitReport(context, reportParam);
    }

    public static void reportAdReq(Context context, int unitId, String sid, SelfAdInfo selfAdInfo, UUID requestId) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adReqEvent;
        reportParam.uuid = requestId;
        reportParam.item = selfAdInfo;
        reportParam.update(true);
        submitReport(context, reportParam);
    }

    public static void reportAdFill(Context context, int unitId, String source, SelfAdInfo selfAdInfo, UUID requestId) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = source;
        reportParam.event = adFillEvent;
        reportParam.uuid = requestId;
        reportParam.item = selfAdInfo;
        reportParam.update(true);
        submitReport(context, reportParam);
    }

    public static void reportAdReqError(Context context, SelfAdInfo selfAdInfo, int unitId, String errCode, String sid, UUID requestId) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adReqErrorEvent;
        reportParam.uuid = requestId;
        reportParam.errorCode = errCode;
        reportParam.item = selfAdInfo;
        reportParam.update(false);
        submitReport(context, reportParam);
    }

    public static void reportAdInterruptReq(Context context, int unitId, UUID requestId) {
        String sid;
        // Interrupt, no-cache and page-request reports have no item or source of their own; the
        // source only says whether the unit is enabled, and update is not called.
        if (Contrl.isUnitEnabled(context, unitId)) {
            sid = flagTrue;
        } else {
            sid = flagFalse;
        }
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adInterruptReqEvent;
        reportParam.uuid = requestId;
        reportParam.item = null;
        submitReport(context, reportParam);
    }

    public static void reportAdShow(Context context, int unitId, String sid, long showLen, SelfAdInfo selfAdInfo, UUID requestId) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adShowEvent;
        reportParam.uuid = requestId;
        reportParam.showLen = showLen;
        reportParam.item = selfAdInfo;
        reportParam.update(true);
        submitReport(context, reportParam);
    }

    public static void reportAdClick(Context context, int unitId, String sid, SelfAdInfo selfAdInfo, UUID requestId) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adClickEvent;
        reportParam.uuid = requestId;
        reportParam.item = selfAdInfo;
        reportParam.update(true);
        submitReport(context, reportParam);
    }

    public static void reportPaid(Context context, int unitId, String sid, SelfAdInfo selfAdInfo, UUID requestId
            , AdPaid adPaid) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = onPaidEvent;
        reportParam.uuid = requestId;
        reportParam.item = selfAdInfo;
        reportParam.adPaid = adPaid;
        reportParam.update(true);
        submitReport(context, reportParam);
    }

    public static void reportAdReqErrCode(Context context, int unitId, String sid, SelfAdInfo selfAdInfo, int code, UUID requestId) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adReqErrCodeEvent;
        reportParam.uuid = requestId;
        reportParam.item = selfAdInfo;
        // The numeric code is stored as text, matching the string codes of the other error
        // reports.
        reportParam.errorCode = String.valueOf(code);
        reportParam.update(false);
        submitReport(context, reportParam);
    }

    public static void reportAdReqNoCache(Context context, int unitId) {
        // No-cache is reported only when AdUtils says an ad is ready for the unit; otherwise
        // nothing is sent.
        if (!AdUtils.getInstance().isAdReady(unitId)) {
            return;
        }
        String sid;
        if (Contrl.isUnitEnabled(context, unitId)) {
            sid = flagTrue;
        } else {
            sid = flagFalse;
        }

        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adReqNoCacheEvent;
        reportParam.uuid = null;
        reportParam.item = null;
        submitReport(context, reportParam);
    }

    public static void reportInitFailed(Context context, SelfAdInfo selfAdInfo, int unitId, String errorCode, String sid, UUID requestId) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adInitializeFailedEvent;
        reportParam.uuid = requestId;
        reportParam.errorCode = errorCode;
        reportParam.item = selfAdInfo;
        reportParam.update(false);
        submitReport(context, reportParam);
    }

    public static void reportExcitation(Context context, SelfAdInfo selfAdInfo, UUID uuid, int unitId,
                                        String sid, String uiId, int isEnd) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = excitationEvent;
        reportParam.uuid = uuid;
        reportParam.item = selfAdInfo;
        // uiId is stored as gUnitId, which becomes the ad id when no item is given.
        reportParam.gUnitId = uiId;
        // isEnd is passed through unchanged and sent as is_finish.
        reportParam.isFinish = isEnd;

        reportParam.update(true);
        submitReport(context, reportParam);
    }

    public static void reportAdPageReq(Context context, int unitId, UUID requestId) {
        String sid;
        if (Contrl.isUnitEnabled(context, unitId)) {
            sid = flagTrue;
        } else {
            sid = flagFalse;
        }

        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adPageReqEvent;
        reportParam.uuid = requestId;
        reportParam.item = null;
        submitReport(context, reportParam);
    }

    public static void reportNothing(Context context, int unitId, String sid, SelfAdInfo selfAdInfo) {
    }


    public static String adCloseEvent = "adClose";

    public static void reportAdClose(Context context, int unitId, String sid, SelfAdInfo selfAdInfo) {
        ReportParam reportParam = new ReportParam();
        reportParam.unitId = unitId;
        reportParam.source = sid;
        reportParam.event = adCloseEvent;
        reportParam.item = selfAdInfo;
        reportParam.update(true);
        submitReport(context, reportParam);
    }
}
