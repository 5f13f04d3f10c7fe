/*
 * Builds a server-to-server bid request from a placement rule and its bid type 1 entries, sends
 * it, and turns the response into BidResult objects keyed by instance id. Each result carries an
 * event handler. When the auction outcome is known, the handler fires the bid's win, billing or
 * loss tracking URLs. If a platform factory is registered, it first lets the factory rewrite those
 * URLs using the real eCPM. Device and app metadata is read through synchronized getters, several
 * of which cache their value in the singleton's fields after the first non-empty read.
 */
package h.a0.a.bid;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.common.NetWorkTypeUtils;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.bid.bean.BidResponse;
import com.jalvator.ads.bid.bean.BidS2SBidResponse;
import com.jalvator.ads.bid.bean.BidS2SResultDataResponse;
import com.jalvator.ads.bid.bean.BidS2SResultResponse;
import com.jalvator.ads.optBean.net.AdBidReq;
import com.jalvator.ads.optBean.net.AdPlacementData;
import com.jalvator.ads.optLib.net.ApiException;
import com.jalvator.ads.optUtils.AdIdUtil;

import app.ads.remote.AdApiHolder;
import app.device.CommonUtils;
import app.net.RequestCallback;
import app.net.RequestHelper;
import lib.ads.core.stat.extra.AdExtraInfo;
import adsdk.mediation.core.base.event.EventReporter;
import adsdk.mediation.core.base.track.UrlTracker;
import sdk.ads.core.base.config.AdBaseConfig;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.factory.PlatformRegistry;

import java.util.ArrayList;
import java.util.List;

public class S2SBidClient {

    /**
     * Eagerly created singleton, so the cached device fields are shared by every request.
     */
    public static final S2SBidClient INSTANCE = new S2SBidClient();

    public static S2SBidClient getInstance() {
        return INSTANCE;
    }

    public interface S2SBidListener {
        void onBids(LongSparseArray<BidResult> results);
    }

    /**
     * Screen sizes are cached after the first lookup; zero or a negative value means not yet read,
     * and the getter tries again.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * These cached strings are read again for as long as they are null or empty.
     */
    public String packageName;
    public String carrier;
    public String mccmnc;

    public void requestS2sBids(
        Context context,
        AdPlacementData.AdPlacementRule rule,
        List<OptAdInfoInner> adInfos,
        S2SBidListener listener
    ) {
        // A missing rule, a rule without a placement id, or no entries ends with null results and
        // no network call.
        if (rule == null || TextUtils.isEmpty(rule.getAdExtraInfo().getPlacementId()) || adInfos == null || adInfos.isEmpty()) {
            if (listener != null) {
                listener.onBids(null);
            }
            return;
        }

        // 扩展信息从第一个adInfo获取
        AdExtraInfo adExtraInfo = null;
        OptAdInfoInner adInfo = null;
        if (adInfos != null && adInfos.size() > 0) {
            adInfo = adInfos.get(0);
            if (adInfo != null) {
                adExtraInfo = adInfo.getAdExtraInfo();
            }
        }
        AdBidReq reqBean = buildBidRequest(context, rule, adInfos);
        // The bids list is empty when no entry is bid type 1 with a buyer id; in that case the
        // listener gets null and no request is sent.
        if (reqBean == null || reqBean.getBids().isEmpty()) {
            AdLog.d("bid", "[s2s] bid请求包体为空");
            if (listener != null) {
                listener.onBids(null);
            }
            return;
        }

        // Start time for the request latency that is passed to the report on success.
        final long reqStartTime = System.currentTimeMillis();
        AdLog.d("bid", "[s2s] bid开始请求");
        // Copied into an effectively final local so the anonymous callback can read it.
        AdExtraInfo finalExtra = adExtraInfo;
        RequestHelper.subscribe(AdApiHolder.getInstance()
            .getApi()
            .requestBid(reqBean), null, new RequestCallback<BidResponse>() {
            @Override
            public void onSuccess(BidResponse response) {
                AdLog.d("bid", "[s2s] bid请求成功");
                if (listener != null) {
                    // Results are built and reported only when a listener exists; without one the
                    // response is ignored.
                    LongSparseArray<BidResult> results = new LongSparseArray<>();
                    if (response != null && response.getData() != null
                        && response.getData().getResults() != null) {
                        // Results lacking data or a bid are skipped, so an entry without a bid in
                        // the response has no key in the returned array.
                        for (BidS2SResultResponse result : response.getData().getResults()) {
                            if (result.getData() != null) {
                                BidS2SResultDataResponse data = result.getData();
                                if (data != null) {
                                    String cur = data.getCur();
                                    if (data.getBid() != null) {
                                        BidS2SBidResponse bid = data.getBid();
                                        // The anonymous handler captures this bid, so its tracking
                                        // URLs remain available until the auction outcome is
                                        // reported.
                                        results.put(
                                            result.getInstanceId(),
                                            new BidResult(
                                                bid.getPrice(),
                                                cur,
                                                bid.getPayload(),
                                                new BidEventHandler() {
                                                    @Override
                                                    public void onBidWon(
                                                        OptAdInfoInner adInfo,
                                                        OptAdInfoInner realAdInfo
                                                    ) {
                                                        // nUrl is used as the win notice and bUrl as the
                                                        // billing notice.
                                                        String wurl = bid.getnUrl();
                                                        String burl = bid.getbUrl();

                                                        // With no entry or no factory, each non-empty URL is
                                                        // tracked unchanged. With a factory, each URL is
                                                        // rewritten using the entry's real eCPM and tracked
                                                        // only if the rewritten URL is non-empty.
                                                        if (adInfo == null) {
                                                            if (!TextUtils.isEmpty(wurl)) {
                                                                UrlTracker.track(wurl);
                                                            }
                                                            if (!TextUtils.isEmpty(burl)) {
                                                                UrlTracker.track(burl);
                                                            }
                                                            return;
                                                        }

                                                        AdFactoryBase factory = PlatformRegistry.getFactory(
                                                            adInfo.getPlatformId());
                                                        if (factory == null) {
                                                            if (!TextUtils.isEmpty(wurl)) {
                                                                UrlTracker.track(wurl);
                                                            }
                                                            if (!TextUtils.isEmpty(burl)) {
                                                                UrlTracker.track(burl);
                                                            }
                                                        } else {
                                                            if (!TextUtils.isEmpty(wurl)) {
                                                                String winUrl = factory.getWinNotice(
                                                                    wurl,
                                                                    adInfo,
                                                                    adInfo.getRealEcpm()
                                                                );
                                                                if (!TextUtils.isEmpty(winUrl)) {
                                                                    UrlTracker.track(winUrl);
                                                                }
                                                            }
                                                            if (!TextUtils.isEmpty(burl)) {
                                                                String billingUrl = factory.getBidNotice(
                                                                    burl,
                                                                    adInfo,
                                                                    adInfo.getRealEcpm()
                                                                );
                                                                if (!TextUtils.isEmpty(billingUrl)) {
                                                                    UrlTracker.track(billingUrl);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onBidLost(
                                                        OptAdInfoInner adInfo,
                                                        OptAdInfoInner realAdInfo,
                                                        BidLoseReason reason
                                                    ) {
                                                        // Without a loss URL there is nothing to report,
                                                        // whatever the reason.
                                                        if (TextUtils.isEmpty(bid.getlUrl())) {
                                                            return;
                                                        }
                                                        if (adInfo == null) {
                                                            UrlTracker.track(bid.getlUrl());
                                                            return;
                                                        }
                                                        AdFactoryBase factory = PlatformRegistry.getFactory(
                                                            adInfo.getPlatformId());
                                                        if (factory == null) {
                                                            UrlTracker.track(bid.getlUrl());
                                                        } else {
                                                            // Price sent in the loss notice: the winner's real
                                                            // eCPM when a winner is given. Otherwise it is this
                                                            // entry's real eCPM plus 0.2, so 1.5 becomes 1.7.
                                                            double secondPrice;
                                                            if (realAdInfo != null) {
                                                                secondPrice = realAdInfo.getRealEcpm();
                                                            } else {
                                                                secondPrice = adInfo.getRealEcpm() + 0.2;
                                                            }
                                                            String lossUrl = factory.getLossNotice(
                                                                bid.getlUrl(),
                                                                adInfo,
                                                                secondPrice,
                                                                reason
                                                            );
                                                            if (
                                                                !TextUtils.isEmpty(lossUrl)
                                                            ) {
                                                                UrlTracker.track(lossUrl);
                                                            }
                                                        }
                                                    }
                                                }
                                            )
                                        );
                                    }
                                }
                            }
                        }
                    }
                    // Reported on every successful response, even one with no results, together
                    // with the request body string and the elapsed milliseconds.
                    EventReporter.reportBidRequest(rule.getAdExtraInfo().getPlacementId(), finalExtra, reqBean.toString(), results, System.currentTimeMillis() - reqStartTime);
                    listener.onBids(results);
                }
            }

            @Override
            public void onError(ApiException e) {
                // A network error delivers an empty, non-null array, unlike the early exits above,
                // which deliver null.
                AdLog.d("bid", "[s2s] bid请求异常：" + e.getMessage());
                if (listener != null) {
                    LongSparseArray<BidResult> results = new LongSparseArray<>();
                    listener.onBids(results);
                }
            }
        });
    }

    /**
     * Lazily reads and caches the screen width; synchronized so that concurrent request builds
     * share one read.
     */
    public final synchronized int getScreenWidth() {
        if (screenWidth <= 0) {
            screenWidth = CommonUtils.getScreenWidth();
        }
        return screenWidth;
    }

    public final synchronized int getScreenHeight() {
        if (screenHeight <= 0) {
            screenHeight = CommonUtils.getScreenHeight();
        }
        return screenHeight;
    }

    /**
     * Maps the network state to the string code sent as the connection type; any state not listed
     * gives "0".
     */
    public static String getNetworkType(Context context) {
        switch (NetWorkTypeUtils.getNetworkState(context)) {
            case NETWORK_WIFI:
                return "2";
            case NETWORK_2G:
                return "4";
            case NETWORK_3G:
                return "5";
            case NETWORK_4G:
                return "6";
            case NETWORK_5G:
                return "7";
            case NETWORK_ETHERNET:
                return "1";
            default:
                return "0";
        }
    }

    /**
     * The package name is read from the context once and reused afterwards.
     */
    public final synchronized String getPackageName(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * Not cached: the advertising id is fetched on every call.
     */
    public final synchronized String getAdId(Context context) {
        return AdIdUtil.getAdId();
    }

    /**
     * The telephony service is asked again each time the cached value is empty, so a device with
     * no operator name repeats the lookup on every request.
     */
    public final synchronized String getCarrier(Context context) {
        if (TextUtils.isEmpty(carrier)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telephonyManager.getNetworkOperatorName();
        }
        return carrier;
    }

    /**
     * Network operator code, cached the same way as the carrier name.
     */
    public final synchronized String getMccmnc(Context context) {
        if (TextUtils.isEmpty(mccmnc)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mccmnc = telephonyManager.getNetworkOperator();
        }
        return mccmnc;
    }

    /**
     * Returns null only for a null or empty list. Otherwise it returns a request whose bids list
     * may be empty, which the caller treats the same as null.
     */
    public final AdBidReq buildBidRequest(
        Context context,
        AdPlacementData.AdPlacementRule rule,
        List<OptAdInfoInner> adInfos
    ) {
        if (adInfos == null || adInfos.isEmpty()) {
            return null;
        }
        AdBidReq req = new AdBidReq();
        List<AdBidReq.BidData> bids = new ArrayList<>();
        AdBidReq.Metadata meta = new AdBidReq.Metadata();
        req.setBids(bids);
        req.setMetadata(meta);
        // hasTestSide records whether any entry comes from a test platform; forceProduction
        // records whether any entry comes from platform 12.
        boolean hasTestSide = false;
        boolean forceProduction = false;
        // 拼包体
        for (OptAdInfoInner adInfo : adInfos) {
            // Entries that are null or not bid type 1 are skipped.
            if (adInfo == null || adInfo.getBidType() != 1) {
                continue;
            }
            if (adInfo.getPlatformId() == 12) {
                forceProduction = true;
            }
            if (CommonUtils.isTestAdnId(adInfo.getPlatformId())) {
                hasTestSide = true;
            }
            // Entries whose platform yields no buyer id are left out of the request, whether there
            // is no factory, no config or an empty value.
            AdFactoryBase factory = PlatformRegistry.getFactory(adInfo.getPlatformId());
            String buyerId = null;
            if (factory != null) {
                AdBaseConfig config = factory.getConfig();
                if (config != null) {
                    buyerId = config.getBuyerUid(context);
                }
            }

            if (TextUtils.isEmpty(buyerId)) {
                continue;
            }

            // The ad type picks the requested size; for example, type 3 asks for 1200x627, and any
            // type not listed falls back to 768x1024.
            AdBidReq.BidData bidData = new AdBidReq.BidData();
            bidData.setBuyerUid(buyerId);
            bidData.setInstanceId(adInfo.getInstanceId());
            // Every bid uses the rule's placement id, not an id taken from the entry.
            bidData.setPlacementKey(rule.getAdExtraInfo().getPlacementId());
            // 按广告类型设置尺寸
            switch (adInfo.getAdType()) {
                case 1:
                    bidData.setWidth(320);
                    bidData.setHeight(50);
                    break;
                case 3:
                    bidData.setWidth(1200);
                    bidData.setHeight(627);
                    break;
                case 8:
                    bidData.setWidth(300);
                    bidData.setHeight(250);
                    break;
                default:
                    bidData.setWidth(768);
                    bidData.setHeight(1024);
                    break;
            }

            bids.add(bidData);
        }

        // With no bids the metadata stays unset, and the caller drops the request.
        if (bids.size() <= 0) {
            return req;
        }

        // isTest：开启测试或存在测试平台时走测试流量，平台12始终走正式
        if (CommonUtils.isSdkEnabled()
            || hasTestSide
        ) {
            // Example: with the SDK flag off but one test platform among the entries, test is 1,
            // unless an entry from platform 12 is also present, which makes it 0.
            if (forceProduction) {
                meta.setTest(0);
            } else {
                meta.setTest(1);
            }
        } else {
            meta.setTest(0);
        }
        // Device and app fields come from the getters above; the width and height here are the
        // screen size, not the ad size set on each bid.
        meta.setIfa(getAdId(context));
        meta.setMake(Build.BRAND);
        meta.setModel(Build.MODEL);
        meta.setW(getScreenWidth());
        meta.setH(getScreenHeight());
        meta.setAppv(CommonUtils.getVersionName(context));
        meta.setOsv(Build.VERSION.RELEASE);
        meta.setApiLevel(Build.VERSION.SDK_INT);
        meta.setBundle(getPackageName(context));
        meta.setCarrier(getCarrier(context));
        meta.setMccmnc(getMccmnc(context));
        meta.setConnectiontype(getNetworkType(context));
        meta.setCoppa(0);
        meta.setPlacementId(rule.getAdExtraInfo().getPlacementId());
        meta.setRuleId(rule.getRuleId());
        meta.setAbtId(rule.getAbtId());
        return req;
    }
}
