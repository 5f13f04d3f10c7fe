/*
 * Loads and shows IronSource demand-only rewarded videos for one instance id. load needs the
 * current activity; it registers a listener that forwards callbacks to the load params, then
 * requests the video. The listener is set through a static IronSource call, so each load replaces
 * the previous listener. Every callback is checked against this load's id before it is passed on.
 */
package ads.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;

import java.util.Map;

import app.config.AppContext;
import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.adapter.AdRewarded;

/**
 * IronSource rewarded video adapter (demand-only instances). Callbacks of other instances are
 * ignored.
 */
public class IronSourceRewarded extends AdRewarded<String> {
    public String adId = "";

    public IronSourceRewarded(AdLoadParams loadParams) {
        super(loadParams);
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        this.adId = adId;
        // Demand-only loads take an activity. Without one, the load fails at once with the SDK's
        // must-be-activity error and no request is made.
        Activity activity = AppContext.getInstance().getActivity();
        if (activity == null) {
            loadParams.onLoadError(OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getCode(), -1, OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getMsg());
            return;
        }
        AdLog.d("third", "[Ironsource] [激励] 开始加载，adId：" + adId);
        // Inside the listener, adId is the method parameter fixed at this call, so a later load of
        // another id does not change what this listener accepts.
        IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String id) {
                if (adId.equals(id)) loadParams.onLoaded();
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String id, IronSourceError error) {
                // Load failures use code -1001 together with IronSource's error code and message.
                if (adId.equals(id)) loadParams.onLoadError(-1001, error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onRewardedVideoAdOpened(String id) {
                // Opening the video counts as the show.
                if (adId.equals(id)) loadParams.onShown();
            }

            @Override
            public void onRewardedVideoAdClosed(String id) {
                if (adId.equals(id)) loadParams.onClosed();
            }

            @Override
            public void onRewardedVideoAdShowFailed(String id, IronSourceError error) {
                if (adId.equals(id)) loadParams.onShowError(-4001, error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onRewardedVideoAdClicked(String id) {
                if (adId.equals(id)) loadParams.onClick();
            }

            @Override
            public void onRewardedVideoAdRewarded(String id) {
                // This callback carries no amount, so a reward of 1 is passed.
                if (adId.equals(id)) loadParams.onReward(1);
            }
        });
        IronSource.loadISDemandOnlyRewardedVideo(activity, adId);
    }

    @Override
    public void loadWithBid(String adId, BidResult bid) {
    }

    @Override
    public boolean show(Activity activity) {
        // Shows by the id of the last load. The outcome arrives through the listener's opened or
        // show-failed callback.
        IronSource.showISDemandOnlyRewardedVideo(adId);
        return true;
    }
}
