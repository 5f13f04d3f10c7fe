/*
 * Reports whether a repair succeeded with data or failed with a code.
 */
package com.syvitia.paysdk.util;

import com.syvitia.paysdk.core.model.RepairData;

public interface OnRepairCallBack {

    void onRepairSuccess(RepairData response);

    void onRepairError(int errorCode);

}
