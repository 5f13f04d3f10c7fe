/*
 * Callback contract through which ad-loading code reports each stage of an ad's life: request,
 * ranking and load, then show, click, refresh, expiry and close, plus load and show failures with
 * their codes. Most callbacks receive the platform id together with the OptAdInfoInner describing
 * the slot and the ActualAd instance.
 */
package app.ads.listener;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAd;

import sdk.ads.core.base.bid.AdBidListener;

public interface AdStateListener {
	public void onAdRequested(int platformId, String messageid, OptAdInfoInner optadinfo,
			ActualAd actualAd);

	public void onAdLoaded(int platformId, OptAdInfoInner optadinfo, ActualAd actualAd);
	
	public void onAdFailed(int platformId, OptAdInfoInner optadinfo,
			ActualAd actualAd, int errorcode,int inner_error_code,String error_message);

	public void onAdRanked(int platformId, OptAdInfoInner optadinfo,
			ActualAd actualAd, int ranking);
	
	public void onAdEvent(AdBidListener bidListener, OptAdInfoInner optadinfo, ActualAd actualAd);
	
	public void onAdClicked(int platformId, OptAdInfoInner optadinfo, ActualAd actualAd);

	public void onAdShowFailed(int platformId, OptAdInfoInner optadinfo, ActualAd actualAd,
			int errorCode, int platformErrorCode, String msg);

	public void onAdRefresh(OptAdInfoInner optadinfo, ActualAd actualAd);
	
	/**
	 * This callback takes no arguments, so an implementation cannot tell from the call which ad
	 * closed.
	 */
	public void onAdClosed();
	
	public void onAdExpired(int platformId, OptAdInfoInner optadinfo, ActualAd actualAd);
	
	public void onAdShown(int platformId, OptAdInfoInner optadinfo, ActualAd actualAd);
	
	public void onAdReady(OptAdInfoInner optadinfo, ActualAd actualAd);
	
	public void reportError(int adPlacementId, int type,
	 int optAdType, String adapterVersion, String errorMessage);
}
