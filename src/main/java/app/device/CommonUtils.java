/*
 * Static entry point that gathers device, display, version, locale, hashing and IO helpers behind
 * one class. Most methods delegate unchanged to VersionInfo, DeviceInfo, DisplayInfo, LocaleCodes,
 * Hashing or IoUtils, so their behaviour lives there. isSdkEnabled and isTestAdnId consult SDK
 * managers instead.
 */
package app.device;

import android.content.Context;

import app.ads.config.AdSdkManager;
import app.ads.config.RemoteConfigManager;

import com.jalvator.ads.ad.data.GlobalConfig;

import java.io.Closeable;
import java.util.Random;

public class CommonUtils {
    public static String randomString(int length) {
        /**
         * 字符集
         */
        final String keys = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Each position is drawn independently from the 62-character set, so characters may
        // repeat; a length of zero or less returns an empty string.
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(keys.charAt(random.nextInt(keys.length())));
        }
        return builder.toString();

    }


    public static boolean isSdkEnabled() {
        return AdSdkManager.getInstance().isDebug2();
    }

    public static String getVersionName(Context context) {
        return VersionInfo.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return VersionInfo.getVersionCode(context);
    }

    public static String getDeviceModel() {
        return DeviceInfo.getDeviceName();
    }

    public static int getScreenWidth() {
        return DisplayInfo.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DisplayInfo.getScreenHeight();
    }

    public static String getLanguage() {
        return DeviceInfo.getLanguage2();
    }

    public static String getLocaleCode() {
        return LocaleCodes.getLocaleCode();
    }

    public static String md5Hex(String text) {
        return Hashing.md5Hex(text);
    }

    public static String md5Hex(byte[] bytes) {
        return Hashing.md5Hex(bytes);
    }

    public static int dpToPx(float dp) {
        return DisplayInfo.dpToPx(dp);
    }

    public static final void closeQuietly(Closeable closeable) {
      IoUtils.closeQuietly(closeable);
    }

    public static boolean isTestAdnId(int adnId) {
        // Returns false when the remote global config or its test-mode list is absent, so without
        // config no id counts as a test id; otherwise it is a plain membership check on adnId.
        GlobalConfig config= RemoteConfigManager.getInstance().getGlobalConfig();
        if(config==null||config.getTestModeAdnId()==null) {
            return false;
        }
        return config.getTestModeAdnId().contains(adnId);
    }
}
