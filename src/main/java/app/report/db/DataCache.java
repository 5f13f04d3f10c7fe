package app.report.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the report SDK, kept in their own preferences file once init has run.
 */
public class DataCache {

    private static final DataCache instance = new DataCache();
    private SharedPreferences prefs;

    public static DataCache getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("report_data_cache", Context.MODE_PRIVATE);
        }
    }
}
