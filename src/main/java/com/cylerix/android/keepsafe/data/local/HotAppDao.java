/*
 * greenDAO mapping between HotApp entities and the three-column HOT_APP table: an autoincrement
 * _id, a nullable package name and a required notified flag. createTable and dropTable issue the
 * DDL. The two bindValues variants fill insert and update statements from an entity, and the
 * readEntity methods build or refill an entity from a cursor row at a given column offset. After
 * an insert, updateKeyAfterInsert writes the new row id back into the entity, which is how getKey
 * and hasKey later see it as stored.
 */
package com.cylerix.android.keepsafe.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.keepsafe.lock.data.model.HotApp;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HOT_APP".
*/
public class HotAppDao extends AbstractDao<HotApp, Long> {

    public static final String TABLENAME = "HOT_APP";

    /**
     * Properties of entity HotApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property positions 0 to 2 must match the one-based bind positions 1 to 3 in bindValues
         * and the cursor offsets in the readers.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PkgName = new Property(1, String.class, "pkgName", false, "PKG_NAME");
        public final static Property Notified = new Property(2, boolean.class, "notified", false, "NOTIFIED");
    }


    public HotAppDao(DaoConfig config) {
        super(config);
    }
    
    public HotAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "HOT_APP" (...), so
        // calling it again on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOT_APP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PKG_NAME\" TEXT," + // 1: pkgName
                "\"NOTIFIED\" INTEGER NOT NULL );"); // 2: notified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOT_APP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HotApp entity) {
        // Clears first because the statement may be reused. A null id or name below is left
        // unbound and reads as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so the AUTOINCREMENT key assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0, which also satisfies
        // the NOT NULL column.
        stmt.bindLong(3, entity.getNotified() ? 1L: 0L);
    }

    /**
     * Same bindings for the platform SQLiteStatement path; when columns change, both methods must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HotApp entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }
        stmt.bindLong(3, entity.getNotified() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the readers work on a cursor row that holds other columns before this
        // entity's; with offset 0, _id is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HotApp readEntity(Cursor cursor, int offset) {
        // Builds a new entity, reading notified as true for any nonzero stored value, e.g. 1 gives
        // true and 0 gives false.
        HotApp entity = new HotApp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkgName
            cursor.getShort(offset + 2) != 0 // notified
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HotApp entity, int offset) {
        // Refills an existing entity in place instead of creating one, using the same column
        // mapping as the other reader.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPkgName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNotified(cursor.getShort(offset + 2) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HotApp entity, long rowId) {
        // Copies the row id SQLite assigned, e.g. 7, into the entity, so later updates and deletes
        // target row 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HotApp entity) {
        // A null entity gives a null key instead of an exception; hasKey below has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HotApp entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
