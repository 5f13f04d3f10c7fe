/*
 * Looks up stored cache folders for an app package in a bundled SQLite table and turns them into
 * absolute paths under the Android/data root on shared storage. queryCachePaths opens the database
 * once and keeps it in a field for later calls. It returns a list with repeated and nested folders
 * dropped.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.constants.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppCachePathDbHelper extends SQLiteOpenHelper {

    private static final String APP_CACHE_ROOT = Constants.SDCARD_PATH + "/Android/data/";

    private SQLiteDatabase database;

    public AppCachePathDbHelper(Context context) {
        // Version 8 of apppathes.db. onCreate and onUpgrade do nothing, so the pathquery table
        // must already exist in that file.
        super(context, "apppathes.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> queryCachePaths(String appPackage) {
        List<String> paths = new ArrayList<>();
        if (null == database) {
            database = this.getReadableDatabase();
        }

        try {
            // LIKE with wildcards on both sides matches the package anywhere in the path, so rows
            // for a longer package name that contains it also come back.
            Cursor cursor = database.query("pathquery",
                    new String[]{"path"},
                    "path LIKE ? ", new String[]{"%" + appPackage + "%"},
                    null,
                    null,
                    null);

            String appCachePath = appPackage + "/";
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // Example: appPackage com.app and path /x/com.app/cache give cachePath
                // com.app/cache. A path that ends right at com.app/ has nothing after the slash
                // and is skipped.
                int index = path.indexOf(appCachePath);
                if (index == -1) {
                    continue;
                }
                final String cachePath = path.substring(index);
                if (cachePath.length() <= appCachePath.length()) {
                    continue;
                }

                final String apkCachePath = APP_CACHE_ROOT + cachePath;
                boolean isRepeat = false;
                // A path equal to one already in the list, or under one, is dropped. A parent met
                // after its child is still added, so row order affects the result.
                for (String appCachePathInList : paths) {
                    if (appCachePathInList.equals(apkCachePath)) {
                        isRepeat = true;
                        break;
                    }

                    if (apkCachePath.startsWith(appCachePathInList.endsWith("/")
                            ? appCachePathInList : appCachePathInList + "/")) {
                        isRepeat = true;
                        break;
                    }

                    if (appCachePathInList.contains(apkCachePath)) {
                        continue;
                    }
                }
                if (!isRepeat) {
                    paths.add(apkCachePath);
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return paths;
    }
}
