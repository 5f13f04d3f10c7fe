/*
 * A lazily created singleton that holds the system locale captured at start-up. It also reads and
 * writes the chosen language as an index into Language.LANGUAGE.languageMap, stored under
 * "user_language".
 */
package com.cylerix.android.keepsafe.util;

import com.android.pelrivik.language.Language;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.Locale;

public class LanguageUtil {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private volatile static LanguageUtil instance;

    /**
     * Stays English until setLocale is called.
     */
    private Locale locale = Locale.ENGLISH;

    public static LanguageUtil getInstance() {
        if (instance == null) {
            synchronized (LanguageUtil.class) {
                if (instance == null) {
                    instance = new LanguageUtil();
                }
            }
        }
        return instance;
    }

    private LanguageUtil() {
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLanguage(int index) {
        SPHelper.getInstance().storeInt("user_language", index);
    }

    /**
     * Returns an index valid for languageMap, or 0 when the map is null or no stored value is in
     * range. With mmkv enabled, an out-of-range value is retried from getIntSp: with 10 languages,
     * a stored 12 falls back to the getIntSp value if it is 0..9, else 0.
     */
    public int getLanguage() {
        int position = SPHelper.getInstance().getInt("user_language", 0);
        if (!SPHelper.mmkvDisabled) {
            if (Language.LANGUAGE.languageMap != null && position >= 0 && position < Language.LANGUAGE.languageMap.size()) {
                return position;
            }
            position = SPHelper.getInstance().getIntSp("user_language", 0);
            if (Language.LANGUAGE.languageMap != null && position >= 0 && position < Language.LANGUAGE.languageMap.size()) {
                return position;
            }
            return 0;
        }
        if (Language.LANGUAGE.languageMap == null || position < 0 || position >= Language.LANGUAGE.languageMap.size()) {
            return 0;
        }
        return position;
    }
}
