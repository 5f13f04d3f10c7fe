/*
 * Static helpers shared by the AdMob wrappers. createRequestBuilder gives every load its
 * AdRequest.Builder and, in debug mode, registers this device as a test device using an uppercase
 * MD5 of the Android ID. createPaidInfo turns an AdValue and optional ResponseInfo into an AdPaid,
 * or null.
 */
package com.syvitia.android.ad.view.impl;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.model.AdPaid;

import java.security.MessageDigest;

public class AdMobPlatform {
    /**
     * Static cache shared by all callers in the process; empty until a hash succeeds.
     */
    private static String hashedDeviceId;

    public static AdPaid createPaidInfo(AdValue adValue, ResponseInfo responseInfo) {
        int type = adValue.getPrecisionType();
        // A precision type of 0 yields null, so notifyPaid skips the event.
        if (type != 0) {
            AdPaid adPaid = new AdPaid();
            // The value stays in micros as a decimal string, e.g. 1500 micros is stored as "1500".
            adPaid.setPaid_value(String.valueOf(adValue.getValueMicros()));
            adPaid.setCurrency(adValue.getCurrencyCode());
            adPaid.setPrecision(String.valueOf(type));
            if (responseInfo != null) {
                // Left unset when responseInfo is null.
                adPaid.setAd_network(responseInfo.getMediationAdapterClassName());
            }
            return adPaid;
        }
        return null;
    }

    public static String getHashedDeviceId(Context context){
        try {
            // The hash is recomputed on each call while the cache is still empty.
            if (TextUtils.isEmpty(hashedDeviceId)){
                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                hashedDeviceId = md5(androidId).toUpperCase();
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return hashedDeviceId;
    }

    public static AdRequest.Builder createRequestBuilder(Context context){
        AdRequest.Builder builder = new AdRequest.Builder();
        if (IGGAds.isDebug){
            builder.addTestDevice(getHashedDeviceId(context));
        }
        return builder;
    }

    private static String md5(String sSecret) {
        MessageDigest md5Digest;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return "";
        }
        byte[] bs = md5Digest.digest(sSecret.getBytes());
        StringBuilder sb = new StringBuilder(40);
        for (byte b : bs) {
            // Pads bytes below 16, e.g. 0x0A would give "a" alone, so "0" is prepended to make
            // "0a"; a 16-byte digest becomes 32 lowercase hex characters.
            if ((b & 255) >> 4 == 0) {
                sb.append("0").append(Integer.toHexString(b & 255));
            } else {
                sb.append(Integer.toHexString(b & 255));
            }
        }
        return sb.toString();
    }


}
