/*
 * Reads app cache directory paths from the table "pathquery" in "apppathes.db" and turns them into
 * paths under Android/data on shared storage. onCreate and onUpgrade do nothing, so the table must
 * already exist in that database file. The helper only opens the file for reading.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class LieBaoAppCachePathDbHelper extends SQLiteOpenHelper {

    /**
     * Built once from Constants.storageRoot when the class loads.
     */
    private static final String androidDataPrefix = Constants.storageRoot + "/Android/data/";

    /**
     * Opened on the first query and reused by later ones.
     */
    private SQLiteDatabase database;

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public LieBaoAppCachePathDbHelper(Context context) {
        // Version 8; because onUpgrade is empty, a version change leaves the schema as it is.
        super(context, "apppathes.db", null, 8);
    }

    /**
     * Returns paths under Android/data that contain key. For example, key "com.a" and row
     * "x/com.a/cache" give the prefix plus "com.a/cache". Rows with nothing after "key/" are
     * skipped. A path equal to or under an earlier result is dropped. On error, the rows read
     * so far are returned.
     */
    public List<String> queryAppPaths(String key) {
        List<String> result = new ArrayList<>();
        if (database == null) {
            database = getReadableDatabase();
        }
        try {
            // The key is wrapped in %, so it matches anywhere in the path, even as part of a
            // longer name; the indexOf check on "key/" below filters out rows without that
            // segment.
            Cursor rawQuery = database.query("pathquery", new String[]{"path"}, "path LIKE ? ", new String[]{"%" + key + "%"}, null, null, null);
            String divStr = key + "/";
            while (rawQuery.moveToNext()) {
                String pathName = rawQuery.getString(rawQuery.getColumnIndex("path"));
                if (TextUtils.isEmpty(pathName)) {
                    continue;
                }
                int index = pathName.indexOf(divStr);
                if (index == -1 || (pathName = pathName.substring(index)).length() <= divStr.length()) {
                    continue;
                }
                String path = androidDataPrefix + pathName;
                boolean find = false;
                for (String item : result) {
                    // Adding the slash before the prefix test keeps "com.a/cache2" from being
                    // treated as a path under "com.a/cache".
                    if (item.equals(path) || path.startsWith(item.endsWith("/") ? item : item + "/")) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    result.add(path);
                }
            }
            rawQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
