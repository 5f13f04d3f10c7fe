/*
 * Lazily builds one shared greenDAO session over the database named safe_box and hands it out
 * through a process-wide singleton. setContext must be called before the first getDaoSession,
 * because opening the database reads that context. The master and session are then cached in
 * static fields and reused by every caller.
 */
package com.cylerix.android.safebox.data.local.helper;

import android.content.Context;

import com.cylerix.android.safebox.data.local.DaoMaster;
import com.cylerix.android.safebox.data.local.DaoSession;

import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class DaoManager {

    private static volatile DaoManager instance = null;

    private static  DaoMaster daoMaster;
    private static  DaoSession daoSession;

    private Context context;


    private DaoMaster openDaoMaster() {
        if (daoMaster == null) {
            DatabaseOpenHelper helper = new MyGreenDaoDbHelper(context,"safe_box");
            daoMaster = new DaoMaster(helper.getWritableDb());
        }
        return daoMaster;
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null){
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    private DaoManager() {

    }

    /**
     * Only the first non-null context is kept and later calls are ignored, so the database always
     * opens with the context given first.
     */
    public void setContext(final Context context){
        if (this.context == null){
            this.context = context;
        }
    }


    public DaoSession getDaoSession() {
        synchronized (this) {
            if (daoSession == null) {
                if (daoMaster == null) {
                    daoMaster = openDaoMaster();
                }

                daoSession = daoMaster.newSession();
            }
            return daoSession;
        }
    }

}
