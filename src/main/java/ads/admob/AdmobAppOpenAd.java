/*
 * Wraps one app-open ad: load picks an orientation and ad unit id, then posts the request to the
 * main thread with an AdmobLoadCallback, which stores the loaded ad back in appOpenAd and forwards
 * lifecycle events to loadParams. show can only succeed after that callback has set appOpenAd.
 */
package ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;

import sdk.ads.core.platform.adapter.AdLoadParams;
import h.a0.a.bid.BidResult;
import app.config.AppContext;
import app.device.CommonUtils;

import java.util.Map;

public class AdmobAppOpenAd extends AdsAppOpen<AppOpenAd> {

  public AppOpenAd appOpenAd;
  public final String tag = AdmobAppOpenAd.class.getSimpleName();


  public final Handler mainHandler =  new Handler(Looper.getMainLooper());
  public String adId = "";

  public AdmobAppOpenAd(AdLoadParams params) {
    super(params);

  }


  @Override
  public void destroy() {
    if(appOpenAd!=null){
      appOpenAd = null;
    }
  }

  @Override
  public void load(int orientaition, String adId, Map<String, Object> map) {
    int or= AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
    // Only 1 selects portrait; 0, 2 or any other value selects landscape.
    if(orientaition!=1){
      or= AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
    }

    // When CommonUtils.isTestAdnId accepts the inherited platformId, a fixed ad unit id replaces
    // the caller's adId, and that id is what the logs and callbacks report.
    if(CommonUtils.isTestAdnId(platformId)) {
      this.adId = "ca-app-pub-3940256099942544/3419835294";
    } else {
      this.adId = adId;
    }
    // Copied into an effectively final local so the lambda can capture it.
    int finalOr = or;
    mainHandler.post(()->{
      AdLog.d("third","[Admob] [开屏] 开始加载，adId：" + this.adId);
      Context context= AppContext.getInstance().getContext();
      AppOpenAd.load(context, this.adId, AdmobHelper.createRequestBuilder(context).build(), finalOr,new AdmobLoadCallback(this));
    });
  }

  @Override
  public void loadWithBid(int code, String msg, BidResult bidResult) {

  }

  @Override
  public boolean show(@Nullable Activity activity) {
    AdLog.d("third","[Admob] [开屏] 开始调用show，adId：" + adId);
    // Returning true means the show request was made; whether the ad actually displays is reported
    // later through the full-screen callbacks.
    if(appOpenAd != null && activity != null) {
      AdLog.d("third","[Admob] [开屏] 开始show，adId：" + adId);
      appOpenAd.show(activity);
      return true;
    }
    return false;
  }



}
