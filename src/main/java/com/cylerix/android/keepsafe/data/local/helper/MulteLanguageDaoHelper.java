/*
 * Reads and writes translated labels in the multe_language table of the shared clean-config
 * database, keyed by language and lang_key.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import android.database.Cursor;

import com.cylerix.android.keepsafe.data.model.MulteLanguageConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Translated labels (cache types and the like) per language; "unknow" stands for a missing one.
 */
public class MulteLanguageDaoHelper {
    private final CleanConfigDb db = CleanConfigDb.get();

    public String queryByMulteLanguageKey(String language, String key) {
        // LIMIT 1 takes the first row SQLite returns when a language/key pair was inserted more
        // than once, since insertMulteLanguage has no unique key to stop duplicates.
        List<String> values = db.strings("SELECT value FROM multe_language WHERE language = ? AND lang_key = ? LIMIT 1", language, key);
        // A missing row and a stored NULL both give "unknow".
        return values.isEmpty() || values.get(0) == null ? "unknow" : values.get(0);
    }

    public List<MulteLanguageConfig> queryByLanguage(String language) {
        List<MulteLanguageConfig> list = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT lang_key, value FROM multe_language WHERE language = ?", new String[]{language})) {
            while (c.moveToNext()) {
                MulteLanguageConfig config = new MulteLanguageConfig();
                // language is taken from the argument, not from the row, since the query already
                // filters on it.
                config.setLanguage(language);
                config.setKey(c.getString(0));
                config.setValue(c.getString(1));
                list.add(config);
            }
        }
        return list;
    }

    public long queryMulteLanguageCount() {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM multe_language", null)) {
            // COUNT(*) yields one row even for an empty table, so an empty table gives 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public void insertMulteLanguage(MulteLanguageConfig config) {
        // The pairs follow CleanConfigDb.insert's column, value order.
        db.insert("multe_language", "language", config.getLanguage(), "lang_key", config.getKey(), "value", config.getValue());
    }
}
