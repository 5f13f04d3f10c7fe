/*
 * Stores whitelist paths from the server and the whitelist's version in the shared CleanConfigDb,
 * all under the "white_list" key. Inserting and updating the version both call putVersion, so the
 * two methods do the same thing.
 */
package com.cylerix.android.keepsafe.data.local.helper;

import com.cylerix.android.keepsafe.data.model.WhiteListModel;
import com.cylerix.android.keepsafe.data.model.WhiteListVersion;

/**
 * Paths the server says the junk scan must keep.
 */
public class WhiteListDaoHelper {
    private final CleanConfigDb db = CleanConfigDb.get();

    public void insertWhiteList(WhiteListModel model) {
        db.insert("white_list", "path", model.getPath());
    }

    public WhiteListVersion getWhiteListVersion() {
        return new WhiteListVersion(db.getVersion("white_list"));
    }

    public void insertWhiteListVersion(WhiteListVersion version) {
        db.putVersion("white_list", version.getVersion());
    }

    public void updateWhiteListVersion(WhiteListVersion version) {
        db.putVersion("white_list", version.getVersion());
    }
}
