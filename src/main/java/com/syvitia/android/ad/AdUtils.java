/*
 * Keeps one ad view per ad id and drives a load-or-reuse cycle for banner, interstitial, native,
 * reward and open ads. Each show method locks the instance and either reuses the cached view,
 * reporting success at once if it is already loaded, or builds a new view through a private loader
 * that stores it in adViews and stamps lastLoadTimes. A load counts as fresh for 20 seconds while
 * its view reports loading, which stops repeated requests. The take and show-by-name methods
 * remove the entry so the next call loads again, and native ads handed out are kept until
 * destroyNativeAds. Listener callbacks carry a type code: 1 banner, 2 interstitial, 3 native, 4
 * reward, 5 open.
 */
package com.syvitia.android.ad;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.config.ADSharedPrefConfig;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.multi.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.android.ad.statistics.TagException;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.BaseView;
import com.syvitia.android.ad.view.show.ShowAdView;
import com.syvitia.android.ad.view.show.ShowAdViewBanner;
import com.syvitia.android.ad.view.show.ShowAdViewInterstitial;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.ad.view.show.ShowAdViewOpen;
import com.syvitia.android.ad.view.show.ShowAdViewReward;
import com.syvitia.common.AppUtil;

import java.util.ArrayList;

public class AdUtils {

    /**
     * Initializes the ads component with the account values and config, then the statistics agent
     * with the application context. gameID and channel go only to the agent, while token, aid,
     * accountType and android_id go only to IGGAds.
     */
    public static void init(Context context, String token, String aid, String accountType, String language, String gameID, String channel, String android_id, ADSharedPrefConfig.BuildConfigAd config, IGGAds.ICompleteCallback completeCallback) {
        IGGAds.getInstance().init(context, token, aid, accountType, language, android_id, config, completeCallback);
        ADIGGAgent.getInstance().init(AppUtil.getAppContext(context), gameID, language, channel, config);
    }

    /**
     * Stored and returned by the accessors only; nothing in this class reads it to gate loading or
     * showing.
     */
    private boolean enabled = false;

    /**
     * Epoch milliseconds at which the last load started, per ad id. isFreshAd measures its
     * 20-second window from this value, and every place that removes a view from adViews removes
     * this time too.
     */
    private SparseArray<Long> lastLoadTimes = new SparseArray<>();

    private static AdUtils instance;

    /**
     * Lazily creates the shared instance and takes the class lock only while it is still null, so
     * later calls skip locking.
     */
    public static AdUtils getInstance() {
        if (instance == null) {
            synchronized (AdUtils.class) {
                if (instance == null) {
                    instance = new AdUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The current view per ad id; there is at most one per id, and a newer load overwrites the
     * older entry.
     */
    private SparseArray<ShowAdView> adViews = new SparseArray<>();
    /**
     * Native ads handed out by takeNativeAd, grouped by the value passed to it and kept until
     * destroyNativeAds destroys and clears them.
     */
    private SparseArray<ArrayList<UnifiedNativeAd>> nativeAds = new SparseArray<>();

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showBanner(final Context context, final AdSize adSize, final int adId, final IGoogleAdmob admob) {
        showBannerWithChannel(context, adSize, adId, null, admob);
    }

    public void showBannerWithChannel(final Context context, final AdSize adSize, final int adId, final AdChannel adChannel, final IGoogleAdmob admobListener) {
        synchronized (this) {
            ShowAdView view = adViews.get(adId);
            // A view of another type under the same id is ignored and replaced by a new banner
            // load.
            if (view instanceof ShowAdViewBanner) {
                // The caller's listener is attached first. If a reload follows, it is detached
                // from the old view again, and the new view receives it through its constructor.
                // Example: a view that has been loading for 25 seconds without finishing fails the
                // 20-second freshness test, so it is reloaded.
                view.setListener(admobListener);
                if (shouldReload(view, adId)) {
                    view.setListener(null);
                    loadBannerAd(context, adSize, adId, adChannel, admobListener);
                } else {
                    // With no reload, the view is either loaded or still inside its fresh loading
                    // window. Only the loaded case reports success now; otherwise the listener
                    // stays on the view that is still loading.
                    if (isAdLoaded(adId)) {
                        if (admobListener != null) {
                            admobListener.loadAdSuccess(1, adId);
                        }
                    }
                }
            } else {
                loadBannerAd(context, adSize, adId, adChannel, admobListener);
            }
        }
    }

    /**
     * Banner failures only reach the listener, because unlike the other loaders this one does not
     * call reportAdError. On failure any older entry for the id is left in place.
     */
    private void loadBannerAd(final Context context, final AdSize adSize, final int adId, final AdChannel adChannel, final IGoogleAdmob admobListener) {
        try {
            ShowAdViewBanner view = new ShowAdViewBanner(context, adId, adChannel, admobListener);
            view.setAdSize(adSize);
            adViews.put(adId, view);
            lastLoadTimes.put(adId, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (admobListener != null) {
                admobListener.initAdFail(1, adId, e.errorCode);
            }
        }
    }

    public void showInterstitial(final Context context, final int adId, final IGoogleAdmob admob) {
        showInterstitialWithChannel(context, adId, null, admob);
    }

    public void showInterstitialWithChannel(final Context context, final int adId, final AdChannel adChannel, final IGoogleAdmob admobListener) {
        synchronized (this) {
            ShowAdView view = adViews.get(adId);
            if (view instanceof ShowAdViewInterstitial) {
                view.setListener(admobListener);
                if (shouldReload(view, adId)) {
                    view.setListener(null);
                    loadInterstitialAd(context, adId, adChannel, admobListener);
                } else {
                    if (isAdLoaded(adId)) {
                        if (admobListener != null) {
                            admobListener.loadAdSuccess(2, adId);
                        }
                    }
                }
            } else {
                loadInterstitialAd(context, adId, adChannel, admobListener);
            }
        }
    }

    public boolean showInterstitialByName(int adId, String callName) {
        return showInterstitialByNameWithChannel(adId, callName, null);
    }

    /**
     * Returns true whenever an interstitial view is cached, even if showAd reports that it was not
     * shown. The entry is removed and the ad counted as used only when showAd returns true, so a
     * later show call can reuse or reload it.
     */
    public boolean showInterstitialByNameWithChannel(int adId, String callName, AdChannel adChannel) {
        ShowAdView view = adViews.get(adId);
        if (view instanceof ShowAdViewInterstitial) {
            view.appAdPosition = callName;
            view.setChannel(adChannel);
            final boolean ready = ((ShowAdViewInterstitial) view).showAd();
            if (ready) {
                adViews.remove(adId);
                lastLoadTimes.remove(adId);
                IGGAds.onAdUsed(view.getContext());
            }
            return true;
        }
        return false;
    }

    /**
     * The view is stored only after loadAd returns without an AdInitException. On failure the
     * listener gets initAdFail with type 2 and the error is reported.
     */
    private void loadInterstitialAd(final Context context, final int adId, final AdChannel adChannel, final IGoogleAdmob admobListener) {
        try {
            ShowAdViewInterstitial view = new ShowAdViewInterstitial(context, adId, adChannel, admobListener);
            view.loadAd();
            adViews.put(adId, view);
            lastLoadTimes.put(adId, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (admobListener != null) {
                admobListener.initAdFail(2, adId, e.errorCode);
            }
            reportAdError(e, 2, adId, adChannel);
        }
    }

    public void showNativeAd(final Context context, final int adId, final IGoogleAdmob admob) {
        showNativeAdWithOptions(context, adId, 1, null, admob);
    }

    public void showNativeAdWithOptions(final Context context, final int adId, final int layoutId, final NativeAdOptions adOptions, final IGoogleAdmob admobListener) {
        showNativeAdAt(context, adId, layoutId, -1, adOptions, admobListener);
    }

    /**
     * A size of -1 is what showNativeAdWithOptions passes, and showNativeAd adds layout 1 and null
     * options.
     */
    public void showNativeAdAt(final Context context, final int adId, final int layoutId, final int size, final NativeAdOptions adOptions, final IGoogleAdmob admobListener) {
        synchronized (this) {
            ShowAdView view = adViews.get(adId);
            if (view instanceof ShowAdViewNative) {
                view.setListener(admobListener);
                if (shouldReload(view, adId)) {
                    view.setListener(null);
                    loadNativeAd(context, layoutId, adId, size, adOptions, admobListener);
                } else {
                    if (isAdLoaded(adId)) {
                        if (admobListener != null) {
                            admobListener.loadAdSuccess(3, adId);
                        }
                    }
                }
            } else {
                loadNativeAd(context, layoutId, adId, size, adOptions, admobListener);
            }
        }
    }

    /**
     * In this signature layoutId comes before adId, while the stored view is keyed by adId.
     */
    private void loadNativeAd(final Context context, final int layoutId, final int adId, final int size, final NativeAdOptions adOptions, final IGoogleAdmob admobListener) {
        try {
            ShowAdViewNative view = new ShowAdViewNative(context, adId, admobListener);
            view.configure(layoutId, size, adOptions);
            adViews.put(adId, view);
            lastLoadTimes.put(adId, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (admobListener != null) {
                admobListener.initAdFail(3, adId, e.errorCode);
            }
            reportAdError(e, 3, adId, null);
        }
    }

    /**
     * Looks up adViews with the given value, the same map the loaders key by ad id, and drops the
     * entry and its load time whatever the view's type. Only a native view is returned. Its
     * UnifiedNativeAd, if present, is cached under the same value for destroyNativeAds, and the ad
     * is counted as used.
     */
    @Nullable
    public ShowAdViewNative takeNativeAd(final int layoutId) {
        ShowAdView view = adViews.get(layoutId);
        adViews.remove(layoutId);
        lastLoadTimes.remove(layoutId);
        if (view instanceof ShowAdViewNative) {
            ShowAdViewNative viewNative = (ShowAdViewNative) view;
            cacheNativeAd(layoutId, viewNative);
            IGGAds.onAdUsed(view.getContext());
            return viewNative;
        }
        return null;
    }

    private void cacheNativeAd(final int layoutId, final ShowAdViewNative viewNative) {
        UnifiedNativeAd nativeAd = viewNative.nativeAd;
        if (nativeAd != null) {
            ArrayList<UnifiedNativeAd> nativeAds = this.nativeAds.get(layoutId);
            if (nativeAds == null) {
                nativeAds = new ArrayList<>();
                this.nativeAds.put(layoutId, nativeAds);
            }
            nativeAds.add(nativeAd);
        }
    }

    /**
     * While the cached view is still loading within 20 seconds, nothing changes and false is
     * returned. Otherwise the entry is removed before the type check, so a missing or non-reward
     * view also yields false but leaves no entry behind.
     */
    public boolean showRewardInActivity(Activity activity, ViewGroup viewGroup, int adId, String location, AdChannel adChannel) {
        ShowAdView view = adViews.get(adId);
        if (isFreshAd(view, adId)) {
            return false;
        }
        adViews.remove(adId);
        lastLoadTimes.remove(adId);
        if (view instanceof ShowAdViewReward) {
            view.appAdPosition = location;
            view.setChannel(adChannel);
            ((ShowAdViewReward) view).showAd(activity, viewGroup);
            IGGAds.onAdUsed(view.getContext());
            return true;
        }
        return false;
    }

    public void showRewardAd(final Context context, final int adId, final IGoogleAdmob admob) {
        showRewardWithChannel(context, adId, null, admob);
    }

    /**
     * Open ads take no channel and report type 5; otherwise the flow matches the other show
     * methods.
     */
    public void showOpenAd(final Context context, final int adId, final IGoogleAdmob admob) {
        synchronized (this) {
            ShowAdView view = adViews.get(adId);
            if (view instanceof ShowAdViewOpen) {
                view.setListener(admob);
                if (shouldReload(view, adId)) {
                    view.setListener(null);
                    loadOpenAd(context, adId, admob);
                } else {
                    if (isAdLoaded(adId)) {
                        if (admob != null) {
                            admob.loadAdSuccess(5, adId);
                        }
                    }
                }
            } else {
                loadOpenAd(context, adId, admob);
            }
        }
    }

    private void loadOpenAd(final Context context, final int adId, final IGoogleAdmob admobListener) {
        try {
            ShowAdViewOpen view = new ShowAdViewOpen(context, adId, admobListener);
            view.loadAd();
            adViews.put(adId, view);
            lastLoadTimes.put(adId, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (admobListener != null) {
                admobListener.initAdFail(5, adId, e.errorCode);
            }
            reportAdError(e, 5, adId, null);
        }
    }

    /**
     * Each cached ad is destroyed and the list emptied. The empty list stays in the map and is
     * reused by later caching.
     */
    public void destroyNativeAds(int layoutId) {
        final ArrayList<UnifiedNativeAd> unifiedNativeAds = nativeAds.get(layoutId);
        if (unifiedNativeAds != null) {
            for (UnifiedNativeAd nativeAd : unifiedNativeAds) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
            }
            unifiedNativeAds.clear();
        }
    }

    public void showRewardWithChannel(final Context context, final int adId, final AdChannel adChannel, final IGoogleAdmob admobListener) {
        synchronized (this) {
            ShowAdView view = adViews.get(adId);
            if (view instanceof ShowAdViewReward) {
                view.setListener(admobListener);
                if (shouldReload(view, adId)) {
                    view.setListener(null);
                    loadRewardAd(context, adId, adChannel, admobListener);
                } else {
                    if (isAdLoaded(adId)) {
                        if (admobListener != null) {
                            admobListener.loadAdSuccess(4, adId);
                        }
                    }
                }
            } else {
                loadRewardAd(context, adId, adChannel, admobListener);
            }
        }
    }

    private void loadRewardAd(final Context context, final int adId, final AdChannel adChannel, final IGoogleAdmob admobListener) {
        try {
            ShowAdViewReward view = new ShowAdViewReward(context, adId, adChannel, admobListener);
            view.loadAd();
            adViews.put(adId, view);
            lastLoadTimes.put(adId, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (admobListener != null) {
                admobListener.initAdFail(4, adId, e.errorCode);
            }
            reportAdError(e, 4, adId, adChannel);
        }
    }

    /**
     * True when there is no view, or when the view is neither loaded nor fresh. Example: a loaded
     * view of any age is kept, a view loading for 10 seconds is kept, and one loading for 21
     * seconds without finishing forces a reload.
     */
    private boolean shouldReload(ShowAdView view, int adId) {
        return view == null || !isFreshAd(view, adId) && !view.isLoaded();
    }

    public boolean needsReload(int adId) {
        ShowAdView view = adViews.get(adId);
        if (view == null) {
            return true;
        }
        return shouldReload(view, adId);
    }

    /**
     * 广告仍在加载中，且发起加载未超过 20 秒
     */
    private boolean isFreshAd(final ShowAdView view, final int adId) {
        // A missing load time makes the ad not fresh. Example: a load started at 1,000,000 ms and
        // checked at 1,020,000 ms gives 20,000, which is still fresh; at 1,020,001 ms it is not.
        return view != null && view.isLoading() && lastLoadTimes.get(adId) != null && (System.currentTimeMillis() - lastLoadTimes.get(adId) <= 20 * 1000);
    }

    public boolean isAdLoaded(int adId) {
        ShowAdView view = adViews.get(adId);
        return view != null && view.isLoaded();
    }

    /**
     * Reports the loading state, not the loaded state; isAdLoaded covers the latter.
     */
    public boolean isAdReady(int adId) {
        ShowAdView view = adViews.get(adId);
        return view != null && view.isLoading();
    }

    /**
     * Removes the entry first, so the view is handed out at most once, and returns null when there
     * was no entry. No loaded check is made before createView, and the ad is counted as used.
     */
    public BaseView takeView(final Activity activity, final int adId, final String callName, final AdChannel adChannel) {
        ShowAdView view = adViews.get(adId);
        adViews.remove(adId);
        lastLoadTimes.remove(adId);
        if (view == null) {
            return null;
        }
        view.appAdPosition = callName;
        view.setChannel(adChannel);
        final BaseView baseView = view.createView(activity);
        IGGAds.onAdUsed(view.getContext());
        return baseView;
    }

    /**
     * 上报广告请求异常
     *
     * @param throwable 异常
     * @param adType    广告类型
     * @param adId      广告id
     * @param adChannel 渠道
     */
    private void reportAdError(final Exception throwable, final int adType, final int adId, final AdChannel adChannel) {
        // The event carries the app ad id only when a head param exists. It is sent on the channel
        // mapped from adChannel, which is null for native and open ads, and then passed to the
        // statistics agent.
        final TagException eventTagLoadError = new TagException();
        AdHeadParam head = IGGAds.getInstance().getHeadParam();
        if (head != null) {
            eventTagLoadError.adAppId = head.getAd_app_id();
        }
        eventTagLoadError.adType = adType;
        eventTagLoadError.adPosition = String.valueOf(adId);
        eventTagLoadError.message = throwable.getMessage();
        eventTagLoadError.sendEvent(AdChannel.getEventChannel(adChannel));
        ADIGGAgent.getInstance().onEvent(eventTagLoadError);
    }
}
