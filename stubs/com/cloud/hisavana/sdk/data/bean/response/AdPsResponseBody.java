// Stand-in for the HiSavana ad SDK (outside ad service): the app list answer.
package com.cloud.hisavana.sdk.data.bean.response;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the HiSavana ad SDK's app list answer: the store links and the recommended apps. */
public class AdPsResponseBody implements Serializable {

    public static class DataDTO implements Serializable {
        private List<PsLinkListDTO> psLinkList;
        private List<String> gpLinkList;

        public DataDTO(List<PsLinkListDTO> psLinkList, List<String> gpLinkList) {
            this.psLinkList = psLinkList;
            this.gpLinkList = gpLinkList;
        }

        public List<PsLinkListDTO> getPsLinkList() { return psLinkList; }
        public List<String> getGpLinkList() { return gpLinkList; }
    }

    /** One recommended app: its name, icon and deep link. */
    public static class PsLinkListDTO implements Serializable {
        private String appName;
        private String iconUrl;
        private String psLink;

        public PsLinkListDTO(String appName, String iconUrl, String psLink) {
            this.appName = appName;
            this.iconUrl = iconUrl;
            this.psLink = psLink;
        }

        public String getAppName() { return appName; }
        public String getIconUrl() { return iconUrl; }
        public String getPsLink() { return psLink; }
    }
}
