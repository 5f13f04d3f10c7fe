// Stand-in for the HiSavana ad SDK (outside ad service): an ad click's touch points.
package com.cloud.hisavana.sdk.common.tracking;

import java.io.Serializable;

/** Stand-in for the HiSavana ad SDK's click point (touch down/up coordinates of an ad click). */
public class DownUpPointBean implements Serializable {
    public float downX, downY, upX, upY;

    @Override
    public String toString() {
        return "DownUpPointBean{" + downX + "," + downY + "," + upX + "," + upY + "}";
    }
}
