// Stand-in for the HiSavana ad SDK (outside ad service): a creative's offline H5 resources.
package com.cloud.hisavana.sdk.data.bean.response;

import java.io.Serializable;

/** Stand-in for the HiSavana ad SDK's creative layout data: only the offline H5 resources. */
public class ViewJson implements Serializable {
    private Offline offline;

    public Offline getOffline() { return offline; }

    public static class Offline implements Serializable {
        private String res;
        private String zipRes;

        public String getRes() { return res; }
        public String getZipRes() { return zipRes; }
    }
}
