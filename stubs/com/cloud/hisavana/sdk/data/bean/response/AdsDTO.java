// Stand-in for the HiSavana ad SDK (outside ad service): the ad bean.
package com.cloud.hisavana.sdk.data.bean.response;

import java.io.Serializable;

/**
 * Stand-in for the HiSavana ad SDK's ad bean: the click and landing data its pages read, plus the
 * app-store fields of the app list dialog.
 */
public class AdsDTO implements Serializable {
    private String clickUrl;
    private String adChoiceClickUrl;
    private ViewJson viewJsonData;
    private Long adCreativeId;
    private boolean offlineAd;
    private String applicationTitle;
    private NativeObject nativeObject;
    private Integer installApk;
    private int calledUrlType;
    private String pslinkAppName;
    private String deepLinkUrlFirst;

    public String getClickUrl() { return clickUrl; }
    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }
    public String getAdChoiceClickUrl() { return adChoiceClickUrl; }
    public ViewJson getViewJsonData() { return viewJsonData; }
    public Long getAdCreativeId() { return adCreativeId; }
    public boolean isOfflineAd() { return offlineAd; }
    public String getApplicationTitle() { return applicationTitle; }
    public void setApplicationTitle(String applicationTitle) { this.applicationTitle = applicationTitle; }
    public NativeObject getNativeObject() { return nativeObject; }
    public Integer getInstallApk() { return installApk; }
    public int getCalledUrlType() { return calledUrlType; }
    public void setCalledUrlType(int calledUrlType) { this.calledUrlType = calledUrlType; }
    public String getPslinkAppName() { return pslinkAppName; }
    public void setPslinkAppName(String pslinkAppName) { this.pslinkAppName = pslinkAppName; }
    public String getDeepLinkUrlFirst() { return deepLinkUrlFirst; }
    public void setDeepLinkUrlFirst(String deepLinkUrlFirst) { this.deepLinkUrlFirst = deepLinkUrlFirst; }

    /** The native creative: logo and button text. */
    public static class NativeObject implements Serializable {
        private Image logo;
        private String buttonTxt;

        public Image getLogo() { return logo; }
        public String getButtonTxt(Integer installApk) { return buttonTxt; }
    }

    public static class Image implements Serializable {
        private String url;

        public String getUrl() { return url; }
    }
}
