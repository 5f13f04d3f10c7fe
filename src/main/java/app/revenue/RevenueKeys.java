/*
 * Returns the app id from the SDK config, or null when no config is loaded.
 */
package app.revenue;

import app.ads.remote.SdkConfigManager;
import app.setting.AppConfig;

public class RevenueKeys {

  public static String getAppId(){
    AppConfig appConfig = SdkConfigManager.getInstance().getSdkConfig();
    if(appConfig==null) return null;
    return appConfig.getAppId();
  }


}
