/*
 * Validates an order id against the logged-in user. It recognises the game-center and app
 * prefixes, splits the id on commas, checks the field count for each format, and compares the
 * third field with the user id held by PayEnvironment.
 */
package com.syvitia.paysdk.core.google.util;

import com.syvitia.paysdk.util.PayEnvironment;
import com.syvitia.paysdk.util.PayLogger;

public class AccountUtil {

    public static boolean isAppOrderFormat(String orderid) {
        return orderid.startsWith("app,v1,");
    }

    public static boolean isGameCenterOrderFormat(String orderid) {
        return orderid.startsWith("gc,v1,");
    }

    /**
     * Example: "app,v1,12345" splits into three fields and passes only when the current user id is
     * 12345. A user id of 0 counts as not logged in and always fails.
     */
    public static boolean checkOrder(String orderId) {
        long userId = PayEnvironment.INSTANCE.getUserId();
        boolean isGC = orderId.startsWith("gc,v1,");
        boolean isApp = orderId.startsWith("app,v1,");
        // String.split drops trailing empty fields, so "app,v1," yields two fields and is reported
        // as illegal.
        String[] oidTemp = orderId.split(",");
        boolean verify = true;
        if (isGC && oidTemp.length == 7) {
            // 来自游戏中心的格式
            PayLogger.log("来自游戏中心的格式");
            // 校验数字uid是否和登录的一致
            if (userId == 0 || userId != Long.parseLong(oidTemp[2])) {
                verify = false;
            }
            PayLogger.log("校验通过:" + verify);
        } else if (isApp && oidTemp.length == 3) {
            PayLogger.log("来自App的格式");
            // A third field that is not numeric makes parseLong throw NumberFormatException
            // instead of returning false.
            if (userId == 0 || userId != Long.parseLong(oidTemp[2])) {
                verify = false;
            }
            PayLogger.log("校验通过:" + verify);
        } else {
            PayLogger.log("订单非法");
            return false;
        }
        return verify;
    }
}
