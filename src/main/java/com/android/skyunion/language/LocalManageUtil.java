/*
 * Decides which app language to use and applies it to Android resources. syncSystemLocale copies
 * the system locale into LanguageUtil. getAppLocale may then re-derive the saved language index
 * from that locale, matching it against Language.LANGUAGE.languageMap. It then builds a Locale
 * from the entry at the saved index. applyLocale and createLocalizedContext push that Locale into
 * a resources Configuration. initLocale runs these in order, so the system locale is known before
 * any index is chosen.
 */
package com.android.skyunion.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.pelrivik.language.Language;
import com.android.pelrivik.language.LanguageModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.Locale;

public class LocalManageUtil {
    /**
     * 获取当前选择的语言
     *
     * @return
     */
    public static LanguageModel getSelectedLanguageModel() {
        int index = LanguageUtil.getInstance().getSavedLanguageIndex();
        return Language.LANGUAGE.languageMap.get(index);
    }

    /**
     * 获取完整的Locale
     *
     * @return
     */
    public static Locale getAppLocale() {
        if (SPHelper.getInstance().checkFlag("is_first_install", true)) {
            resetDefaultLanguage();
        } else if (!SPHelper.getInstance().checkFlag("reset_language_v177", false)) {
            int index = LanguageUtil.getInstance().getSavedLanguageIndex();
            if (index >= 7 && index <= 13) {
                resetDefaultLanguage();
            }
        }

        L.log("LanguageUtil.getInstance().getSelectLanguage() = " + LanguageUtil.getInstance().getSavedLanguageIndex());
        // The index is read after any reset, so a freshly saved value is used.
        int index = LanguageUtil.getInstance().getSavedLanguageIndex();
        LanguageModel model = Language.LANGUAGE.languageMap.get(index);

        model.getGameId();
        // Fallback order: language plus country when both are set, then language alone, then the
        // upload code. Example: android code "pt" with country "BR" gives Locale("pt","BR").
        if (!TextUtils.isEmpty(model.getAndroidLocal()) && !TextUtils.isEmpty(model.getCountry())) {
            return new Locale(model.getAndroidLocal(), model.getCountry());
        } else if (!TextUtils.isEmpty(model.getAndroidLocal())) {
            return new Locale(model.getAndroidLocal());
        } else {
            return new Locale(model.getUploadLocal());
        }
    }

    /**
     * 获取当前的Locale
     *
     * @return
     */
    public static Locale getCurrentLocale() {
        return LanguageUtil.getInstance().getLocale();
    }

    /**
     * 根据当前系统语言重新确定默认语言
     */
    private static void resetDefaultLanguage() {
        // Uses the locale stored by syncSystemLocale; without that call it is the English default.
        Locale locale = LocalManageUtil.getCurrentLocale();
        L.log("  locale.getLanguage()  >>>  " + locale.getLanguage() + " country 》" + locale.getCountry());
        int defaultLanguage = 0;
        String localLanguage = "";
        // Looks up entries by index 0 to size-1. The first entry whose android or upload code
        // equals the system language is taken. After that, a later entry replaces it and ends the
        // loop only if its country also matches. Example: system es-MX, index 3 is es/ES and index
        // 9 is es/MX; index 3 is picked first, then 9 wins. No match leaves index 0.
        for (int i = 0; i < Language.LANGUAGE.languageMap.values().size(); i++) {
            LanguageModel model = Language.LANGUAGE.languageMap.get(i);
            if (locale.getLanguage().equals(model.getAndroidLocal()) || locale.getLanguage().equals(model.getUploadLocal())) {
                if (!TextUtils.isEmpty(localLanguage)) {
                    if (locale.getCountry().equals(model.getCountry())) {
                        defaultLanguage = i;
                        break;
                    }
                } else {
                    localLanguage = locale.getLanguage();
                    defaultLanguage = i;
                }
            }
        }
        L.log("defaultLanguage  >>>  " + defaultLanguage);
        // Sets the flag that stops getAppLocale's 7-to-13 reset branch from running again.
        SPHelper.getInstance().putBooleanMmkv("reset_language_v177", true);
        LanguageUtil.getInstance().saveLanguageIndex(defaultLanguage);
    }

    /**
     * 修改系统的语言环境
     *
     * @param context
     */
    public static void applyLocale(Context context) {

        // Changes the application context's Resources, not the passed context's own, so the change
        // reaches everything sharing those resources.
        final Resources resources = context.getApplicationContext().getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration config = resources.getConfiguration();
        Locale locale = LocalManageUtil.getAppLocale();
        config.locale = locale;
        // The deprecated locale field is set on every version; from API 24, the default
        // LocaleList, the config's locale list and the JVM default are set too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(config);
            Locale.setDefault(locale);

        }
        // Applies the configuration in place on every API level.
        resources.updateConfiguration(config, dm);
    }


    /**
     * 修改系统的语言环境
     *
     * @param context
     * @param locale
     * @return
     */
    private static Context createLocalizedContext(final Context context, final Locale locale) {
        /**
         * 设置默认Local
         */
        Locale.setDefault(locale);

        // By this point the JVM default is already set. The configuration is copied, so on API 17+
        // the caller's Resources stay untouched and a new Context is returned. Below 17, the
        // existing resources are updated in place and the same context is returned.
        final Resources resources = context.getResources();
        final Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }

    /**
     * 同步系统语言到本地
     *
     * @param context
     */
    public static void initLocale(Context context) {
        // The system locale must be stored first, because getAppLocale may re-derive the index
        // from it; the two calls after it each run getAppLocale again.
        LocalManageUtil.syncSystemLocale(context);
        LocalManageUtil.wrapWithLocale(context);
        LocalManageUtil.applyLocale(context);
    }

    /**
     * 这些方法用于强制本地化语言
     *
     * @param origionalContext
     * @return
     */
    public static Context wrapWithLocale(final Context origionalContext) {
        // Each call re-runs getAppLocale, including any possible index reset and save.
        return LocalManageUtil.createLocalizedContext(origionalContext, LocalManageUtil.getAppLocale());
    }

    /**
     * 获取系统的locale并保存
     *
     * @param ctx
     */
    public static void syncSystemLocale(final Context ctx) {
        final Locale locale;
        // On API 24+, uses the first entry of the user's preferred locale list; older versions use
        // the JVM default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            //noinspection deprecation
            locale = Locale.getDefault();
        }

        L.log("setSystemCurrentLocal = " + locale.getLanguage());
        // Kept only in memory, not persisted.
        LanguageUtil.getInstance().setLocale(locale);

    }


}
