/*
 * Sends the number of items recovered from the trash to UpEventUtil as a string-valued property.
 */
package com.cylerix.android.keepsafe.util;

import com.android.pelrivik.statistics.UpEventUtil;

/**
 * 上报属性数据
 */

public class PropertyUtil {

    public static void reportTrashRecoverNum(int num) {
        UpEventUtil.reportProperty("data_trash_recover_num", String.valueOf(num));
    }
}
