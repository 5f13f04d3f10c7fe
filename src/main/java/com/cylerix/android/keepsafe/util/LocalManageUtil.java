/*
 * Resolves the stored language index to a Locale, picks a default from the system locale on first
 * run, and applies the locale to Context resources. initLocale shows the required order:
 * initSystemLocale must capture the system locale into LanguageUtil first, because
 * syncDefaultLanguage matches against it. Each lookup in Language.LANGUAGE.languageMap also sets
 * Constants.gameId from the model, or to a fixed value when there is no model.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.pelrivik.language.Language;
import com.android.pelrivik.language.LanguageModel;
import com.cylerix.android.keepsafe.constants.Constants;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.Locale;

public class LocalManageUtil {

    /**
     * Returns the model's upload code, or "en" when the index has no model; the context argument
     * is not used.
     */
    public static String getLanguageCode(Context context) {
        LanguageModel model = Language.LANGUAGE.languageMap.get(LanguageUtil.getInstance().getLanguage());
        if (model != null) {
            Constants.gameId = model.getGameId();
            return model.getUploadLocal();
        }
        Constants.gameId = "YOUR_GAME_ID";
        return Locale.ENGLISH.getLanguage();
    }

    public static Locale getSelectedLocale() {
        // On first run the flag defaults to true; it is cleared and the system locale picks the
        // index. On later runs, a stored index of 7 to 13 triggers one resync if the reset flag
        // was never set; syncDefaultLanguage sets that flag, so the resync does not repeat.
        if (SPHelper.getInstance().checkFlag("is_language_init", true)) {
            SPHelper.getInstance().putBooleanMmkv("is_language_init", false);
            syncDefaultLanguage();
        } else if (!SPHelper.getInstance().checkFlag("reset_language_v177", false)) {
            final int language = LanguageUtil.getInstance().getLanguage();
            if (language >= 7 && language <= 13) {
                syncDefaultLanguage();
            }
        }

        L.debug("LanguageUtil.getInstance().getSelectLanguage() = " + LanguageUtil.getInstance().getLanguage());
        int index = LanguageUtil.getInstance().getLanguage();

        LanguageModel model = Language.LANGUAGE.languageMap.get(index);
        if (model != null) {
            Constants.gameId = model.getGameId();
            // Prefers language plus country, then language alone, then the upload code; for
            // example, androidLocal "pt" with country "BR" gives pt_BR.
            if (!TextUtils.isEmpty(model.getAndroidLocal()) && !TextUtils.isEmpty(model.getCountry())) {
                return new Locale(model.getAndroidLocal(), model.getCountry());
            } else if (!TextUtils.isEmpty(model.getAndroidLocal())) {
                return new Locale(model.getAndroidLocal());
            } else {
                return new Locale(model.getUploadLocal());
            }
        }
        Constants.gameId = "YOUR_GAME_ID";
        return new Locale("en");
    }

    public static Locale getCurrentLocale() {
        return LanguageUtil.getInstance().getLocale();
    }

    /**
     * Walks indices 0..size-1 and keeps the first model whose android or upload code equals the
     * system language; country then holds that language only as a found marker. A later matching
     * model whose country equals the system country wins and stops the loop. So system pt-BR with
     * 3 pt/PT and 4 pt/BR picks 4, pt-AO stays at 3, and no match stores 0.
     */
    private static void syncDefaultLanguage() {
        Locale locale = getCurrentLocale();
        L.debug("  locale.getLanguage()  >>>  " + locale.getLanguage() + " country 》" + locale.getCountry());
        String country = "";
        int tempIndex = 0;
        for (int i = 0; i < Language.LANGUAGE.languageMap.values().size(); i++) {
            LanguageModel model = Language.LANGUAGE.languageMap.get(i);
            if (model != null) {
                if (locale.getLanguage().equals(model.getAndroidLocal()) || locale.getLanguage().equals(model.getUploadLocal())) {
                    if (!TextUtils.isEmpty(country)) {
                        if (locale.getCountry().equals(model.getCountry())) {
                            tempIndex = i;
                            break;
                        }
                    } else {
                        country = locale.getLanguage();
                        tempIndex = i;
                    }
                }
            }
        }
        L.debug("defaultLanguage  >>>  " + tempIndex);
        // Setting the reset flag here stops getSelectedLocale from resyncing on later calls.
        SPHelper.getInstance().putBooleanMmkv("reset_language_v177", true);
        LanguageUtil.getInstance().setLanguage(tempIndex);
    }

    public static Context attachLocale(Context context) {
        Locale selectedLocale = getSelectedLocale();
        return applyLocale(context, selectedLocale);
    }

    /**
     * 获取系统默认Locale
     */
    public static void initSystemLocale(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        L.debug("setSystemCurrentLocal = " + locale.getLanguage());
        LanguageUtil.getInstance().setLocale(locale);
    }

    /**
     * Null when the stored index has no entry in the map.
     */
    public static LanguageModel getLanguageModel() {
        int index = LanguageUtil.getInstance().getLanguage();
        return Language.LANGUAGE.languageMap.get(index);
    }

    /**
     * Stores the index without a range check; getLanguage later turns an out-of-range value into
     * 0.
     */
    public static void setLanguage(Context context, int selectLanguage) {
        LanguageUtil.getInstance().setLanguage(selectLanguage);
        updateResources(context);
    }

    /**
     * Also changes the process-wide default Locale. On API 17+ the result is a new context over a
     * copied configuration, leaving the original resources untouched; below that, the resources
     * are changed in place and the same context comes back.
     */
    private static Context applyLocale(Context context, Locale locale) {

        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }

    /**
     * Changes the application resources' configuration object in place, so every context sharing
     * those resources sees the new locale; the context returned by createConfigurationContext is
     * discarded.
     */
    public static void updateResources(Context context) {
        //update resource
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getSelectedLocale();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            context.getApplicationContext().createConfigurationContext(configuration);
            Locale.setDefault(locale);
        }
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * The context returned by attachLocale is discarded, so here that call only syncs the stored
     * index and sets the default Locale; updateResources then applies the locale to the
     * application resources.
     */
    public static void initLocale(Context context) {
        initSystemLocale(context);
        attachLocale(context);
        updateResources(context);
    }
}
