/*
 * Receives the result of an app-open load for one AdmobAppOpenAd and bridges AdMob events into
 * that adapter's loadParams. On success it stores the ad on the adapter, attaches paid-event and
 * full-screen listeners, and only then reports onLoaded. On failure it reports onLoadError with
 * the fixed code -1001 followed by the AdMob error code.
 */
package ads.admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalvator.ads.admanager.log.AdLog;

import sdk.ads.core.base.bid.AdBidListener;

import org.jetbrains.annotations.NotNull;

public class AdmobLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

  public final AdmobAppOpenAd adapter;

  public AdmobLoadCallback(AdmobAppOpenAd adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
    super.onAdLoaded(appOpenAd);
    AdLog.d("third","[Admob] [开屏] 加载成功，adId：" + adapter.adId);
    adapter.appOpenAd = appOpenAd;
    // Each paid event is parsed once, and the same result goes to both onPaid and onRevenue.
    adapter.appOpenAd.setOnPaidEventListener(value -> {
      AdBidListener adBidListener= AdmobHelper.parseAdValue(5,value);
      adapter.loadParams.onPaid(adBidListener);
      adapter.loadParams.onRevenue(adBidListener);
    });
    adapter.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
      @Override
      public void onAdClicked() {
        super.onAdClicked();
        AdLog.d("third","[Admob] [开屏] 点击，adId：" + adapter.adId);
        adapter.loadParams.onClick();
      }

      @Override
      public void onAdDismissedFullScreenContent() {
        AdLog.d("third","[Admob] [开屏] 关闭，adId：" + adapter.adId);
        adapter.loadParams.onClosed();
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
        AdLog.d("third","[Admob] [开屏] show失败，adId："+ adapter.adId + " code：" + adError.getCode() + " message："
            + adError.toString());
        // Show failures pass the fixed code -4001 first and the AdMob code second, with the
        // adapter tag and ad id in the message.
        adapter.loadParams.onShowError(-4001,adError.getCode(),adapter.tag+" | adId = "+adapter.adId+
            " | "+adError.toString());
      }


      @Override
      public void onAdShowedFullScreenContent() {
        AdLog.d("third","[Admob] [开屏] show成功，adId：" + adapter.adId);
        adapter.loadParams.onShown();
      }
    });
    // Kept last so the ad and its listeners are in place before anyone is told the load finished;
    // a listener may call show straight away.
    adapter.loadParams.onLoaded();
  }

  @Override
  public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
    super.onAdFailedToLoad(loadAdError);
    AdLog.d("third","[Admob] [开屏] 加载失败，adId：" + adapter.adId + " code：" + loadAdError.getCode() + " message："
        +loadAdError.toString());
    adapter.loadParams.onLoadError(-1001,loadAdError.getCode(),"AdMob no msg, "
        + " onAdFailedToLoad errorMsg = " + loadAdError.toString());
  }

}
