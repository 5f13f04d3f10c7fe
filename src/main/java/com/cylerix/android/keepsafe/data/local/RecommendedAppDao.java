/*
 * Maps RecommendedApp objects to the RECOMMENDED_APP table with greenDAO's AbstractDao, keyed by a
 * Long _id. Properties gives ordinals and column names, createTable and dropTable manage the
 * schema, bindValues fills a statement, and readEntity reads a cursor row. Ordinal n is cursor
 * offset n and statement parameter n + 1, so the three columns must stay in the same order in
 * every method.
 */
package com.cylerix.android.keepsafe.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.keepsafe.lock.data.model.RecommendedApp;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "RECOMMENDED_APP".
*/
public class RecommendedAppDao extends AbstractDao<RecommendedApp, Long> {

    public static final String TABLENAME = "RECOMMENDED_APP";

    /**
     * Properties of entity RecommendedApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The three columns are id, PACKAGE_NAME and TEST, all nullable; Test is carried through
         * unchanged by every method below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Test = new Property(2, String.class, "test", false, "TEST");
    }


    public RecommendedAppDao(DaoConfig config) {
        super(config);
    }
    
    public RecommendedAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix applies to the table only, because uniqueness is declared inline on
        // PACKAGE_NAME rather than as a separate index. That UNIQUE rejects a plain insert of a
        // second row with the same package name, while SQLite still allows several rows whose
        // package name is NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECOMMENDED_APP\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACKAGE_NAME\" TEXT UNIQUE ," + // 1: packageName
                "\"TEST\" TEXT);"); // 2: test
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECOMMENDED_APP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecommendedApp entity) {
        // Every field here is nullable and skipped when null, so clearing first stops a reused
        // statement from keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
 
        String test = entity.getTest();
        if (test != null) {
            stmt.bindString(3, test);
        }
    }

    /**
     * Mirrors the overload above for the platform SQLiteStatement; parameter indexes 1 to 3 must
     * match in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecommendedApp entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
 
        String test = entity.getTest();
        if (test != null) {
            stmt.bindString(3, test);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than a numeric value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecommendedApp readEntity(Cursor cursor, int offset) {
        // Constructor arguments are positional in column order: id, packageName, test. Each is
        // null-checked because all three columns may be NULL.
        RecommendedApp entity = new RecommendedApp(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // test
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecommendedApp entity, int offset) {
        // Refreshes an existing entity in place from the row at offset, with the same null checks.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTest(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RecommendedApp entity, long rowId) {
        // Copies the insert's row id into the entity so later updates and deletes address that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecommendedApp entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RecommendedApp entity) {
        // Needs a non-null entity, unlike getKey; a null id counts as no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
