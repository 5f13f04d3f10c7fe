package app.report;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * System locale lookups for the device info reported with ad requests.
 */
public class LocaleUtils {

    public static Configuration getConfiguration() {
        return Resources.getSystem().getConfiguration();
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration config) {
        return config.locale != null ? config.locale : Locale.getDefault();
    }
}
