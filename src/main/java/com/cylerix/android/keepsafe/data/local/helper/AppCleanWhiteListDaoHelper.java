/*
 * Keeps the server's list of packages the junk scan must skip in the shared clean-config database,
 * and tracks that list's version under the name app_white_list in config_version.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import com.cylerix.android.keepsafe.data.model.AppWhiteListModel;
import com.cylerix.android.keepsafe.data.model.AppWhiteListVersion;

import java.util.List;

/**
 * Packages the server says the junk scan must skip.
 */
public class AppCleanWhiteListDaoHelper {
    private final CleanConfigDb db = CleanConfigDb.get();

    public void insertWhiteList(AppWhiteListModel model) {
        // Plain insert with no unique key, so adding a package twice leaves two rows and
        // queryAllWhiteList then returns it twice.
        db.insert("app_white_list", "pkg_name", model.getPkg_name());
    }

    public List<String> queryAllWhiteList() {
        return db.strings("SELECT pkg_name FROM app_white_list");
    }

    public AppWhiteListVersion getWhiteListVersion() {
        // Wraps -1 when the list has never been versioned, so a first sync sees no stored version.
        return new AppWhiteListVersion(db.getVersion("app_white_list"));
    }

    public void insertWhiteListVersion(AppWhiteListVersion version) {
        db.putVersion("app_white_list", version.getVersion());
    }

    /**
     * Same replace-by-name write as insertWhiteListVersion, so either one works whether or not a
     * version row exists yet.
     */
    public void updateWhiteListVersion(AppWhiteListVersion version) {
        db.putVersion("app_white_list", version.getVersion());
    }
}
