/*
 * Turns the device locale into the app's own language codes. getLocaleCode first sorts out Chinese
 * by script, then hands the language and the device country to mapLanguage, whose ordered checks
 * rename some codes and otherwise return the language unchanged.
 */
package app.device;

import java.util.Locale;

public class LocaleCodes {
    public static String getLocaleCode() {
        Locale locale = DeviceInfo.getLocale();
        return getLocaleCode(locale);
    }

    public static String mapLanguage(String language, String area) {
        // Russia
        if (isRussianRegion(language, area)) {
            // The region check comes first, so the region beats the language: "en" with area "UA"
            // yields "ru".
            return "ru";
        } else if ("zh".equals(language) && "CN".equals(area)) {
            // 简体Chinese (Simplified)
            return "zh_CN";
        } else if ("zh".equals(language) && "TW".equals(area)) {
            // 繁体Chinese (Traditional)
            return "zh_TW";
        } else if ("ko".equals(language)) {
            // 한국Korean
            return "kr";
        } else if ("in".equals(language)) {
            // Locale.getLanguage reports Indonesian with the legacy code "in".
            return "id";
        } else if ("ja".equals(language)) {
            return "jp";
        } else if ("ar".equals(language)) {
            return "arb";
        } else if ("vi".equals(language)) {
            return "vn";
        } else if ("ua".equals(language)) {
            return "uk";
        } else if ("pt".equals(language)) {
            return "pt_br";
        } else if ("es".equals(language)) {
            return "es_la";
        }
        // Unmatched languages pass through, so "zh" with an area other than CN or TW stays "zh".
        return language;
    }

    public static String getLocaleCode(Locale locale) {
        if ( locale != null ) {
            String language = locale.getLanguage();
            String localeCode;
            if ( "zh".equals( language )) {
                // The area comes from the device locale, not from the locale argument.
                String area = DeviceInfo.getCountry2();
                // Script tags decide before the area does: a locale printing as "zh_HK_#Hant" maps
                // to zh_TW whatever its country.
                if ( locale.toString().endsWith("_#Hant") ) {
                    localeCode = language +"_TW";
                } else if ( locale.toString().endsWith("_#Hans") ) {
                    localeCode = language +"_CN";
                }
                else{
                    localeCode = mapLanguage(language, area);
                }
            }
            else{
                localeCode = mapLanguage(language, DeviceInfo.getCountry2());
            }
            if ( localeCode != null ) {
                return localeCode;
            }
        }

        // Reached only for a null locale, which yields the empty string.
        return "";
    }

    public static boolean isRussianRegion(String language, String area) {
        return "AM".equals(area) ||
                "GE".equals(area) ||
                "UA".equals(area) ||
                "TJ".equals(area) ||
                "KZ".equals(area) ||
                "BY".equals(area) ||
                "AZ".equals(area) ||
                "TM".equals(area) ||
                "KG".equals(area) ||
                "ru".equalsIgnoreCase(language);
    }
}
