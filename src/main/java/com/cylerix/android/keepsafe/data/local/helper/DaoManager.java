package com.cylerix.android.keepsafe.data.local.helper;

import android.content.Context;

/**
 * Holder of the app's own greenDAO database (apps, scenes for the app lock). SafeApplication
 * gives it the application context at start-up, before any helper opens the database.
 */
public class DaoManager {

    private static volatile DaoManager instance = null;

    private Context context;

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
    }
}
