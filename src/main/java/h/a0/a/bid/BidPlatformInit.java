/*
 * Listens for the initialisation of one platform on behalf of one entry of a session. When init
 * succeeds it reports the success and asks the platform config to load a bid for the session's
 * placement. The load uses a handler timed from that moment, and the session's timeout for the
 * entry is then armed.
 */
package h.a0.a.bid;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import app.config.AppContext;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import adsdk.mediation.core.base.event.EventReporter;
import sdk.ads.core.base.config.AdBaseConfig;

public class BidPlatformInit implements InitListener {
    public final BidSession session;
    public final OptAdInfoInner adInfo;
    public final AdBaseConfig config;

    public BidPlatformInit(
        BidSession session,
        OptAdInfoInner adInfo,
        AdBaseConfig config
    ) {
        this.session = session;
        this.adInfo = adInfo;
        this.config = config;
    }

    @Override
    public void onInitSuccess(int platformId) {
        EventReporter.reportInitSuccess(adInfo);
        long requestBidStartTime = System.currentTimeMillis();
        config.loadBid(
            AppContext.getInstance().getContext(),
            session.getPlacementKey(),
            adInfo,
            new BidLoadHandler(this, requestBidStartTime)
        );
        // Armed only after loadBid returns; if no outcome reaches the session for this entry
        // before it fires, the entry is marked failed.
        session.scheduleTimeout(adInfo);
    }

    @Override
    public void onInitFailure(int platformId, @NonNull InitError error) {
        // An init failure counts this entry as failed, as a failed bid does.
        session.notifyBidFailed(adInfo, error.getMessage());
    }

}
