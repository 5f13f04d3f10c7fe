/*
 * Notifies when a start begins and when its repair data is ready.
 */
package com.syvitia.paysdk.util;

import com.syvitia.paysdk.core.model.RepairData;

public interface OnStartCallBack {
    void onStart();

    void onRepairReady(RepairData repairData);
}
