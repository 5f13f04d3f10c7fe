/*
 * Process-wide holder of the current in-memory Locale. It also stores and reads the user's chosen
 * language index under the "user_language" preference key through SPHelper.
 */
package com.android.skyunion.language;

import com.pelrivik.android.base.utils.SPHelper;

import java.util.Locale;

public class LanguageUtil {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static LanguageUtil instance;
    private Locale locale;

    private LanguageUtil() {
        // Starts as English until setLocale, called from syncSystemLocale, overwrites it.
        locale = Locale.ENGLISH;
    }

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

    /**
     * 设置当前语言
     *
     * @param locale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }


    /**
     * 获取当前语言
     *
     * @return
     */
    public Locale getLocale() {
        return locale;
    }


    /**
     * 保存语言选项
     *
     * @param index
     */
    public void saveLanguageIndex(int index) {
        SPHelper.getInstance().storeInt("user_language", index);
    }

    /**
     * 获取语言选项
     *
     * @return
     */
    public int getSavedLanguageIndex() {
        // Returns index 0 when no index was ever saved.
        return SPHelper.getInstance().getInt("user_language", 0);
    }


}
