/*
 * greenDAO master for a schema of four tables: hot apps, local apps, recommended apps and scenes.
 * The constructor registers each DAO class so its config lands in daoConfigMap, and newSession
 * builds a DaoSession from that map over the same database. The static helpers run each DAO's
 * create or drop DDL in turn. OpenHelper creates all tables on first open. DevOpenHelper handles a
 * version change by dropping and recreating every table, which loses the stored rows.
 */
package com.cylerix.android.keepsafe.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the base class. Raising it makes DevOpenHelper drop
     * and recreate every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE fails if the table already exists.
        HotAppDao.createTable(db, ifNotExists);
        LocalAppDao.createTable(db, ifNotExists);
        RecommendedAppDao.createTable(db, ifNotExists);
        SceneDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        HotAppDao.dropTable(db, ifExists);
        LocalAppDao.dropTable(db, ifExists);
        RecommendedAppDao.dropTable(db, ifExists);
        SceneDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds that DAO's config to daoConfigMap. DaoSession looks up all four,
        // so a missing registration leaves its lookup null.
        registerDaoClass(HotAppDao.class);
        registerDaoClass(LocalAppDao.class);
        registerDaoClass(RecommendedAppDao.class);
        registerDaoClass(SceneDao.class);
    }

    public DaoSession newSession() {
        // The default session uses a per-session identity scope, so within this session the same
        // row loads as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false because none of the tables exist yet on a freshly created database.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops with IF EXISTS, then rebuilds through onCreate; every row in the four tables
            // is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
