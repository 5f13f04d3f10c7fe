/*
 * Reads device identity from the platform: a display name built from build fields, the current
 * locale, and the mobile network code and operator. The last two are cached in public static
 * fields.
 */
package app.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.report.LocaleUtils;

import java.util.Locale;

public class DeviceInfo {
    public static String networkOperator = "";
    public static int mnc;

    public static String getDeviceName() {
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            String manufacturer = Build.BRAND;
            // The brand is prefixed only when the model does not already contain it, ignoring
            // case: brand X with model Y1 gives "X Y1", while model "x y1" is returned as is.
            if (!model.toLowerCase().contains(manufacturer.toLowerCase())) {
                return manufacturer + " " + model;
            }
            return model;
        }
        return "";
    }

    public static String getCountry2() {
        return getLocale().getCountry();
    }

    public static String getLanguage2() {
        return getLocale().getLanguage();
    }

    public static Locale getLocale() {
        Configuration config = LocaleUtils.getConfiguration();
        Locale commonLocale = LocaleUtils.getLocale(config);
        // From API 24 the first entry of the configuration's locale list, when there is one,
        // overrides the locale LocaleUtils returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = config.getLocales();
            if (locales.size() > 0) {
                commonLocale = locales.get(0);
            }
        }
        return commonLocale;
    }

    public static void loadMnc(Context context) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            //获取移动国家号码 (MCC+MNC)
            int mcc = configuration.mcc;
            mnc = configuration.mnc;
            // Android reports an MNC of 00 as 65535, because 0 means undefined, so it is stored as
            // 0; any exception leaves mnc unchanged.
            if (mnc == 65535) {
                mnc = 0;
            }
        } catch (Exception e) {
        }
    }

    public static String getNetworkOperator2(Context context) {
        // Cached only once non-empty; an empty operator string is queried again on each call.
        if (TextUtils.isEmpty(networkOperator)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = telephonyManager.getNetworkOperator();
        }
        return networkOperator;
    }
}
