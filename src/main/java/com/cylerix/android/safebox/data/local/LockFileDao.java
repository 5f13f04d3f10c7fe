/*
 * Maps LockFile objects to rows of the LOCK_FILE SQLite table for greenDAO's AbstractDao, with the
 * Long id as key. Properties fixes each column's ordinal and name, and createTable and dropTable
 * manage the schema. The two bindValues methods write an entity into a statement, while readKey
 * and the two readEntity methods rebuild it from a cursor. All of them rely on one column order,
 * so adding or moving a column means changing Properties, createTable, both bindValues and both
 * readEntity methods together.
 */
package com.cylerix.android.safebox.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.safebox.data.model.LockFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCK_FILE".
 */
public class LockFileDao extends AbstractDao<LockFile, Long> {

    /**
     * createTable and dropTable spell this name out in their SQL instead of using the constant, so
     * a rename must touch all three.
     */
    public static final String TABLENAME = "LOCK_FILE";

    /**
     * Properties of entity LockFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the zero-based cursor column that readEntity reads, and the bind position
         * in bindValues is ordinal plus one: Id binds at 1 and Location at 9. Id is the only
         * primary-key property and maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OldPath = new Property(1, String.class, "oldPath", false, "OLD_PATH");
        public final static Property NewPath = new Property(2, String.class, "newPath", false, "NEW_PATH");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property DeleteTime = new Property(6, Long.class, "deleteTime", false, "DELETE_TIME");
        /**
         * LastDay is the only property with a primitive type, to match its NOT NULL column; the
         * other eight may be null.
         */
        public final static Property LastDay = new Property(7, int.class, "lastDay", false, "LAST_DAY");
        public final static Property Location = new Property(8, String.class, "location", false, "LOCATION");
    }

    /**
     * Both arguments go straight to AbstractDao; this class keeps no state of its own.
     */
    public LockFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is AUTOINCREMENT, an insert with the id left unbound gets a fresh row id,
        // which updateKeyAfterInsert then copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_FILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OLD_PATH\" TEXT," + // 1: oldPath
                "\"NEW_PATH\" TEXT," + // 2: newPath
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"TIME\" INTEGER," + // 4: time
                "\"TYPE\" INTEGER," + // 5: type
                "\"DELETE_TIME\" INTEGER," + // 6: deleteTime
                "\"LAST_DAY\" INTEGER NOT NULL ," + // 7: lastDay
                "\"LOCATION\" TEXT);"); // 8: location

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_FILE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockFile entity) {
        // Statements are reused, so bindings are cleared first; a parameter skipped below for a
        // null field then binds as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String oldPath = entity.getOldPath();
        if (oldPath != null) {
            stmt.bindString(2, oldPath);
        }

        String newPath = entity.getNewPath();
        if (newPath != null) {
            stmt.bindString(3, newPath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }
        // The Integer type is widened to long for binding, so a type of 2 is stored as the integer
        // 2.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }

        Long deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(7, deleteTime);
        }

        // Bound with no null check, because lastDay is a primitive and the column is NOT NULL; an
        // unset field is stored as 0.
        stmt.bindLong(8, entity.getLastDay());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }

    }

    @Override
    public boolean hasKey(LockFile entity) {
        // A new LockFile has a null id until it is inserted, so it reports no key until then.
        return entity.getId() != null;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the entity's first column, which lets a query place the
        // entity after other columns; the key sits at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LockFile readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, because getLong and getInt return
        // primitives and cannot yield null. The arguments follow the column ordinals, which is the
        // order the nine-argument LockFile constructor expects.
        LockFile entity = new LockFile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // oldPath
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // newPath
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // time
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // deleteTime
                cursor.getInt(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // location
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LockFile entity, int offset) {
        // Overwrites every persisted field of an existing instance in place; checked has no
        // column, so its in-memory value is left as it was.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOldPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNewPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDeleteTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        // No isNull test is needed because the column is NOT NULL, which matches the primitive
        // field.
        entity.setLastDay(cursor.getInt(offset + 7));
        entity.setLocation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(LockFile entity, long rowId) {
        // Stores the row id SQLite assigned, so hasKey becomes true and later updates target the
        // same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LockFile entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao change the entity itself, for example by setting its id
        // after an insert.
        return true;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockFile entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String oldPath = entity.getOldPath();
        if (oldPath != null) {
            stmt.bindString(2, oldPath);
        }

        String newPath = entity.getNewPath();
        if (newPath != null) {
            stmt.bindString(3, newPath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }

        Long deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(7, deleteTime);
        }

        stmt.bindLong(8, entity.getLastDay());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }
    }

}
