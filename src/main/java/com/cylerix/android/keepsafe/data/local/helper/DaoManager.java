package com.cylerix.android.keepsafe.data.local.helper;

import android.content.Context;

import com.cylerix.android.keepsafe.data.local.DaoMaster;
import com.cylerix.android.keepsafe.data.local.DaoSession;

/**
 * Holder of the app's own greenDAO database (apps, scenes for the app lock). SafeApplication
 * gives it the application context at start-up, before any helper opens the database.
 */
public class DaoManager {

    private static volatile DaoManager instance = null;

    private Context context;

    private DaoSession daoSession;

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    private DaoManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        daoSession = null;
    }

    /** Opens the "keep_safe.db" database on first use; every caller shares the one session. */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null && context != null) {
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context, "keep_safe.db").getWritableDb()).newSession();
        }
        return daoSession;
    }
}
