/*
 * Keeps a running revenue total as a decimal string in preferences, keyed per app id.
 */
package app.revenue;

import android.content.Context;

import adsdk.mediation.core.base.storage.Prefs;

import java.math.BigDecimal;

public class RevenueStore {
  public static String getRevenueKey(){
    String appId= RevenueKeys.getAppId();
    // A null app id still yields a key, "null_user_revenue", through string concatenation.
    return appId+"_user_revenue";
  }

  public static BigDecimal getRevenue(Context context){
    BigDecimal revenue = null;
    String revenueStr= Prefs.getString(context, getRevenueKey(),"0");
    try {
      revenue=new BigDecimal(revenueStr);
    }catch ( Exception  e) {

    }
    // Missing or unparseable stored values read as zero.
    if(revenue==null) revenue = new BigDecimal(0);

    return revenue;
  }


  public static void addRevenue(Context context,BigDecimal revenuePlus){
    try {
      // Reads, adds and writes the stored total; on failure the stored value stays as it was.
      BigDecimal revenue =getRevenue(context);
      BigDecimal totalRevenue=revenue.add(revenuePlus);
      Prefs.putString(context, getRevenueKey(),totalRevenue.toString());
    }catch (Exception e){

    }
  }

  public static void clearRevenue(Context context){
    Prefs.putString(context, getRevenueKey(),"0");
  }
}
