/*
 * Tests how LocalManageUtil picks the app language. freshInstall writes the stored values each
 * test starts from. firstRunWithSystem sets the system locale through LanguageUtil and reads the
 * selected locale back. Matching prefers the same language and country, then the first entry of
 * that language, then the first entry overall (English). A stored index outside the list reads
 * back as 0.
 */
package com.cylerix.android.keepsafe.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.pelrivik.android.base.utils.SPHelper;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app language: the system language on first run, then the user's stored choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalManageUtilTest {

    @Before
    public void freshInstall() {
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // Both flags and a stored index of 0 are written before each test, so earlier runs leave
        // nothing behind.
        SPHelper.getInstance().putBooleanMmkv("is_language_init", true);
        SPHelper.getInstance().putBooleanMmkv("reset_language_v177", false);
        SPHelper.getInstance().storeInt("user_language", 0);
    }

    private Locale firstRunWithSystem(Locale system) {
        // setLocale stands in for the system language here, and the selection is read after it.
        LanguageUtil.getInstance().setLocale(system);
        return LocalManageUtil.getSelectedLocale();
    }

    @Test
    public void firstRunTakesTheSystemLanguageAndPrefersTheMatchingCountry() {
        assertEquals(new Locale("zh", "TW"), firstRunWithSystem(new Locale("zh", "TW")));
    }

    @Test
    public void firstRunWithoutCountryMatchKeepsTheFirstEntryOfThatLanguage() {
        // The list has no zh-SG, so the first zh entry, zh-CN, is used.
        assertEquals(new Locale("zh", "CN"), firstRunWithSystem(new Locale("zh", "SG")));
    }

    @Test
    public void unknownSystemLanguageFallsBackToTheFirstEntry() {
        assertEquals(new Locale("en"), firstRunWithSystem(new Locale("xx")));
        assertEquals("en", LocalManageUtil.getLanguageCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void afterTheFirstRunTheChosenLanguageIsKept() {
        firstRunWithSystem(Locale.ENGLISH);
        // Index 5 in the language list is Spanish.
        LanguageUtil.getInstance().setLanguage(5);
        assertEquals(new Locale("es"), LocalManageUtil.getSelectedLocale());
    }

    @Test
    public void storedIndexOutsideTheListReadsAsTheFirstEntry() {
        // 99 is past the end of the list, so getLanguage returns 0.
        LanguageUtil.getInstance().setLanguage(99);
        assertEquals(0, LanguageUtil.getInstance().getLanguage());
    }
}
