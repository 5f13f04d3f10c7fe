/*
 * Accumulates ad revenue per day and raises a tier level as the daily total crosses remote
 * thresholds. trackRevenue runs on BidExecutor: it resets the total and level on a new date, adds
 * the revenue, finds the tier for the total, and calls notifyLevel for each tier above the stored
 * one before saving the new level. Errors inside are swallowed.
 */
package app.revenue;

import android.content.Context;

import ad.config.AdConfig;
import app.ads.config.RemoteConfigManager;
import app.config.AppContext;
import sdk.ads.core.base.bid.AdBidListener;
import adsdk.mediation.core.task.BidExecutor;
import adsdk.mediation.core.base.storage.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 监听侧广告变现
 */
public class RevenueTracker {

  public static void trackRevenue(AdBidListener adBidListener){
    Context context= AppContext.getInstance().getContext();
    if(adBidListener==null||context==null) return;
    BidExecutor.execute(() -> {
      try {
        // The reset runs before the add, so the first event of a new day counts toward that day.
        resetIfNewDay(context);
        RevenueStore.addRevenue(context, java.math.BigDecimal.valueOf(adBidListener.getRevenue()));
        AdConfig adConfig =RemoteConfigManager.getInstance().getConfig();
        if(adConfig==null) return;
        List<Double> uarx =adConfig.getUarx();
        if(uarx==null||uarx.isEmpty()) return;
        int levelTo= matchLevel(context,uarx);
        if(levelTo<0) return;
        int levelFrom =getTopxLevel(context);
        // Levels only rise within a day; a lower or equal match changes nothing.
        if(levelFrom>=levelTo) return;
        for(int i = levelFrom + 1; i <= levelTo; i++){
          notifyLevel(context,i);
        }
        saveTopxLevel(context,levelTo);
      }catch (Throwable e){

      }
    });
  }

  public static void notifyLevel(Context context,int index){
  }

  public static void resetIfNewDay(Context context){
    String dateKey=RevenueKeys.getAppId()+"_user_revenue_date";
    String value = Prefs.getString(context,dateKey);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    String time = simpleDateFormat.format(new Date());
    // Dates are local yyyyMMdd strings; any difference, including no stored date, starts a new
    // day.
    if(time.equals(value)) return;
    RevenueStore.clearRevenue(context);
    saveTopxLevel(context,0);
    Prefs.putString(context, dateKey,time);
  }

  public static void saveTopxLevel(Context context,int level){
    Prefs.putInt(context, RevenueKeys.getAppId()+"_topx_level",level);
  }

  public static int getTopxLevel(Context context){
    Integer level = Prefs.getInt(context, RevenueKeys.getAppId()+"_topx_level",0);
    if(level==null){
      level=0;
    }
    return level;
  }

  public static int matchLevel(Context context,List<Double> uarx){
    double revenue=RevenueStore.getRevenue(context).doubleValue();
    int size =uarx.size();
    for(int i = 0; i < size; i++){
      double topx = uarx.get(i);
      if(revenue>=topx){
        // The first threshold the total reaches wins and maps to size minus its index: with [10,
        // 5, 1] and revenue 6, index 1 matches and gives level 2; a total below every threshold
        // gives -1.
        return size-i;
      }
    }
    return -1;
  }
}
