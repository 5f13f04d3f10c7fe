/*
 * Maps LocalApp objects to rows of the LOCAL_APP SQLite table through greenDAO's AbstractDao,
 * keyed by a Long _id. createTable and dropTable manage the schema. The Properties constants give
 * each field's ordinal and column name for query building. bindValues writes an entity into a
 * prepared statement, and the readEntity methods build or refresh an entity from a cursor row. All
 * of these share one column order: ordinal n in Properties is column n in the CREATE statement,
 * cursor position offset + n, and statement parameter n + 1. Adding, removing or reordering a
 * field therefore means changing every one of these places together.
 */
package com.cylerix.android.keepsafe.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_APP".
*/
public class LocalAppDao extends AbstractDao<LocalApp, Long> {

    /**
     * Same table name the SQL statements below use in quotes; changing one without the others
     * would point the code at two different tables.
     */
    public static final String TABLENAME = "LOCAL_APP";

    /**
     * Properties of entity LocalApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the field's ordinal, Java type, field name, whether it is the
         * primary key, and its column name. The ordinal is also the cursor offset read in
         * readEntity, so Id at 0 is read from offset + 0 and bound as parameter 1. Only Id is
         * marked as the key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        /**
         * Stored as a BLOB; a null array leaves the column NULL rather than writing an empty blob.
         */
        public final static Property AppIcon = new Property(3, byte[].class, "appIcon", false, "APP_ICON");
        /**
         * Boolean properties from here on are stored as INTEGER 0 or 1 in NOT NULL columns, and
         * are read back as true for any non-zero value.
         */
        public final static Property IsLocked = new Property(4, boolean.class, "isLocked", false, "IS_LOCKED");
        public final static Property IsLocked1 = new Property(5, boolean.class, "isLocked1", false, "IS_LOCKED1");
        public final static Property IsLocked2 = new Property(6, boolean.class, "isLocked2", false, "IS_LOCKED2");
        public final static Property IsLocked3 = new Property(7, boolean.class, "isLocked3", false, "IS_LOCKED3");
        public final static Property IsLocked4 = new Property(8, boolean.class, "isLocked4", false, "IS_LOCKED4");
        public final static Property IsLocked5 = new Property(9, boolean.class, "isLocked5", false, "IS_LOCKED5");
        public final static Property IsLocked6 = new Property(10, boolean.class, "isLocked6", false, "IS_LOCKED6");
        public final static Property IsLocked7 = new Property(11, boolean.class, "isLocked7", false, "IS_LOCKED7");
        public final static Property IsLocked8 = new Property(12, boolean.class, "isLocked8", false, "IS_LOCKED8");
        public final static Property IsLocked9 = new Property(13, boolean.class, "isLocked9", false, "IS_LOCKED9");
        public final static Property IsLocked10 = new Property(14, boolean.class, "isLocked10", false, "IS_LOCKED10");
        public final static Property IsSysApp = new Property(15, boolean.class, "isSysApp", false, "IS_SYS_APP");
        public final static Property IsSocialApp = new Property(16, boolean.class, "isSocialApp", false, "IS_SOCIAL_APP");
        public final static Property IsRecommended = new Property(17, boolean.class, "isRecommended", false, "IS_RECOMMENDED");
        public final static Property IsSetUnLock = new Property(18, boolean.class, "isSetUnLock", false, "IS_SET_UN_LOCK");
        /**
         * Primitive long and int fields map to INTEGER NOT NULL columns; only the Long id, the
         * Strings and the byte array may be NULL.
         */
        public final static Property CreateTime = new Property(19, long.class, "createTime", false, "CREATE_TIME");
        public final static Property LeftTime = new Property(20, long.class, "leftTime", false, "LEFT_TIME");
        public final static Property Lockrate = new Property(21, String.class, "lockrate", false, "LOCKRATE");
        /**
         * ORDER is an SQL keyword, so this column works only because the schema quotes its name;
         * any raw SQL naming this column, or DESC below, must quote it too.
         */
        public final static Property Order = new Property(22, int.class, "order", false, "ORDER");
        public final static Property Notified = new Property(23, boolean.class, "notified", false, "NOTIFIED");
        public final static Property Selected = new Property(24, boolean.class, "selected", false, "SELECTED");
        public final static Property IsRemindLockNotified = new Property(25, boolean.class, "isRemindLockNotified", false, "IS_REMIND_LOCK_NOTIFIED");
        public final static Property IsDelete = new Property(26, boolean.class, "isDelete", false, "IS_DELETE");
        public final static Property IsShowSys = new Property(27, boolean.class, "isShowSys", false, "IS_SHOW_SYS");
        public final static Property Desc = new Property(28, String.class, "desc", false, "DESC");
        public final static Property LockedOrder = new Property(29, long.class, "lockedOrder", false, "LOCKED_ORDER");
    }


    /**
     * Builds the DAO from its config alone; the overload below also passes a DaoSession to
     * AbstractDao.
     */
    public LocalAppDao(DaoConfig config) {
        super(config);
    }
    
    public LocalAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the unique index. With ifNotExists true, a
        // repeated call leaves existing objects untouched; with false, it fails if either already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_APP\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACKAGE_NAME\" TEXT," + // 1: packageName
                "\"APP_NAME\" TEXT," + // 2: appName
                "\"APP_ICON\" BLOB," + // 3: appIcon
                "\"IS_LOCKED\" INTEGER NOT NULL ," + // 4: isLocked
                "\"IS_LOCKED1\" INTEGER NOT NULL ," + // 5: isLocked1
                "\"IS_LOCKED2\" INTEGER NOT NULL ," + // 6: isLocked2
                "\"IS_LOCKED3\" INTEGER NOT NULL ," + // 7: isLocked3
                "\"IS_LOCKED4\" INTEGER NOT NULL ," + // 8: isLocked4
                "\"IS_LOCKED5\" INTEGER NOT NULL ," + // 9: isLocked5
                "\"IS_LOCKED6\" INTEGER NOT NULL ," + // 10: isLocked6
                "\"IS_LOCKED7\" INTEGER NOT NULL ," + // 11: isLocked7
                "\"IS_LOCKED8\" INTEGER NOT NULL ," + // 12: isLocked8
                "\"IS_LOCKED9\" INTEGER NOT NULL ," + // 13: isLocked9
                "\"IS_LOCKED10\" INTEGER NOT NULL ," + // 14: isLocked10
                "\"IS_SYS_APP\" INTEGER NOT NULL ," + // 15: isSysApp
                "\"IS_SOCIAL_APP\" INTEGER NOT NULL ," + // 16: isSocialApp
                "\"IS_RECOMMENDED\" INTEGER NOT NULL ," + // 17: isRecommended
                "\"IS_SET_UN_LOCK\" INTEGER NOT NULL ," + // 18: isSetUnLock
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 19: createTime
                "\"LEFT_TIME\" INTEGER NOT NULL ," + // 20: leftTime
                "\"LOCKRATE\" TEXT," + // 21: lockrate
                "\"ORDER\" INTEGER NOT NULL ," + // 22: order
                "\"NOTIFIED\" INTEGER NOT NULL ," + // 23: notified
                "\"SELECTED\" INTEGER NOT NULL ," + // 24: selected
                "\"IS_REMIND_LOCK_NOTIFIED\" INTEGER NOT NULL ," + // 25: isRemindLockNotified
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 26: isDelete
                "\"IS_SHOW_SYS\" INTEGER NOT NULL ," + // 27: isShowSys
                "\"DESC\" TEXT," + // 28: desc
                "\"LOCKED_ORDER\" INTEGER NOT NULL );"); // 29: lockedOrder
        // Makes PACKAGE_NAME unique: a plain insert of a second row with the same package name
        // fails with a constraint error. SQLite does not count rows whose package name is NULL as
        // duplicates.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LOCAL_APP_PACKAGE_NAME ON \"LOCAL_APP\"" +
                " (\"PACKAGE_NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an error; SQLite
        // removes the table's index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_APP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalApp entity) {
        // Nullable fields below are bound only when non-null. Clearing first makes a skipped field
        // bind as NULL instead of keeping the value from the previous entity bound to a reused
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so _id receives NULL and SQLite's AUTOINCREMENT assigns a new
        // row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        byte[] appIcon = entity.getAppIcon();
        if (appIcon != null) {
            stmt.bindBlob(4, appIcon);
        }
        // Parameter indexes are the property ordinal plus one, so IsLocked at ordinal 4 binds to
        // parameter 5; true becomes 1 and false becomes 0.
        stmt.bindLong(5, entity.getIsLocked() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsLocked1() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsLocked2() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsLocked3() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsLocked4() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsLocked5() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsLocked6() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsLocked7() ? 1L: 0L);
        stmt.bindLong(13, entity.getIsLocked8() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsLocked9() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsLocked10() ? 1L: 0L);
        stmt.bindLong(16, entity.getIsSysApp() ? 1L: 0L);
        stmt.bindLong(17, entity.getIsSocialApp() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsRecommended() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsSetUnLock() ? 1L: 0L);
        // Time values are bound as raw longs with no conversion, and read back the same way in
        // readEntity.
        stmt.bindLong(20, entity.getCreateTime());
        stmt.bindLong(21, entity.getLeftTime());
 
        // Lockrate and Desc are the only nullable text columns after the flags; when null they
        // stay NULL because of clearBindings above.
        String lockrate = entity.getLockrate();
        if (lockrate != null) {
            stmt.bindString(22, lockrate);
        }
        stmt.bindLong(23, entity.getOrder());
        stmt.bindLong(24, entity.getNotified() ? 1L: 0L);
        stmt.bindLong(25, entity.getSelected() ? 1L: 0L);
        stmt.bindLong(26, entity.getIsRemindLockNotified() ? 1L: 0L);
        stmt.bindLong(27, entity.getIsDelete() ? 1L: 0L);
        stmt.bindLong(28, entity.getIsShowSys() ? 1L: 0L);
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(29, desc);
        }
        // The last parameter, 30, matches LockedOrder's ordinal 29 and the thirtieth column of the
        // CREATE statement.
        stmt.bindLong(30, entity.getLockedOrder());
    }

    /**
     * Does the same binding for the platform SQLiteStatement instead of greenDAO's
     * DatabaseStatement wrapper. Both overloads must bind the same parameters in the same order,
     * or writes through one path would store values in different columns than the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalApp entity) {
        // Cleared for the same reason as in the other overload, since null fields are skipped
        // rather than bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        byte[] appIcon = entity.getAppIcon();
        if (appIcon != null) {
            stmt.bindBlob(4, appIcon);
        }
        stmt.bindLong(5, entity.getIsLocked() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsLocked1() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsLocked2() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsLocked3() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsLocked4() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsLocked5() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsLocked6() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsLocked7() ? 1L: 0L);
        stmt.bindLong(13, entity.getIsLocked8() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsLocked9() ? 1L: 0L);
        stmt.bindLong(15, entity.getIsLocked10() ? 1L: 0L);
        stmt.bindLong(16, entity.getIsSysApp() ? 1L: 0L);
        stmt.bindLong(17, entity.getIsSocialApp() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsRecommended() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsSetUnLock() ? 1L: 0L);
        stmt.bindLong(20, entity.getCreateTime());
        stmt.bindLong(21, entity.getLeftTime());
 
        String lockrate = entity.getLockrate();
        if (lockrate != null) {
            stmt.bindString(22, lockrate);
        }
        stmt.bindLong(23, entity.getOrder());
        stmt.bindLong(24, entity.getNotified() ? 1L: 0L);
        stmt.bindLong(25, entity.getSelected() ? 1L: 0L);
        stmt.bindLong(26, entity.getIsRemindLockNotified() ? 1L: 0L);
        stmt.bindLong(27, entity.getIsDelete() ? 1L: 0L);
        stmt.bindLong(28, entity.getIsShowSys() ? 1L: 0L);
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(29, desc);
        }
        stmt.bindLong(30, entity.getLockedOrder());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null when the row's _id is NULL rather
        // than a numeric value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LocalApp readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row that starts at offset; the constructor's arguments are
        // positional and must follow the column order. Nullable columns are checked with isNull
        // first, so a NULL becomes null rather than a number or empty value. Booleans use getShort
        // != 0, so any non-zero stored value reads as true.
        LocalApp entity = new LocalApp(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // appIcon
            cursor.getShort(offset + 4) != 0, // isLocked
            cursor.getShort(offset + 5) != 0, // isLocked1
            cursor.getShort(offset + 6) != 0, // isLocked2
            cursor.getShort(offset + 7) != 0, // isLocked3
            cursor.getShort(offset + 8) != 0, // isLocked4
            cursor.getShort(offset + 9) != 0, // isLocked5
            cursor.getShort(offset + 10) != 0, // isLocked6
            cursor.getShort(offset + 11) != 0, // isLocked7
            cursor.getShort(offset + 12) != 0, // isLocked8
            cursor.getShort(offset + 13) != 0, // isLocked9
            cursor.getShort(offset + 14) != 0, // isLocked10
            cursor.getShort(offset + 15) != 0, // isSysApp
            cursor.getShort(offset + 16) != 0, // isSocialApp
            cursor.getShort(offset + 17) != 0, // isRecommended
            cursor.getShort(offset + 18) != 0, // isSetUnLock
            cursor.getLong(offset + 19), // createTime
            cursor.getLong(offset + 20), // leftTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // lockrate
            cursor.getInt(offset + 22), // order
            cursor.getShort(offset + 23) != 0, // notified
            cursor.getShort(offset + 24) != 0, // selected
            cursor.getShort(offset + 25) != 0, // isRemindLockNotified
            cursor.getShort(offset + 26) != 0, // isDelete
            cursor.getShort(offset + 27) != 0, // isShowSys
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // desc
            cursor.getLong(offset + 29) // lockedOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalApp entity, int offset) {
        // Overwrites every field of an existing entity in place from the row at offset, with the
        // same null and boolean handling as the constructor path; greenDAO uses this form when
        // refreshing an entity it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppIcon(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setIsLocked(cursor.getShort(offset + 4) != 0);
        entity.setIsLocked1(cursor.getShort(offset + 5) != 0);
        entity.setIsLocked2(cursor.getShort(offset + 6) != 0);
        entity.setIsLocked3(cursor.getShort(offset + 7) != 0);
        entity.setIsLocked4(cursor.getShort(offset + 8) != 0);
        entity.setIsLocked5(cursor.getShort(offset + 9) != 0);
        entity.setIsLocked6(cursor.getShort(offset + 10) != 0);
        entity.setIsLocked7(cursor.getShort(offset + 11) != 0);
        entity.setIsLocked8(cursor.getShort(offset + 12) != 0);
        entity.setIsLocked9(cursor.getShort(offset + 13) != 0);
        entity.setIsLocked10(cursor.getShort(offset + 14) != 0);
        entity.setIsSysApp(cursor.getShort(offset + 15) != 0);
        entity.setIsSocialApp(cursor.getShort(offset + 16) != 0);
        entity.setIsRecommended(cursor.getShort(offset + 17) != 0);
        entity.setIsSetUnLock(cursor.getShort(offset + 18) != 0);
        entity.setCreateTime(cursor.getLong(offset + 19));
        entity.setLeftTime(cursor.getLong(offset + 20));
        entity.setLockrate(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setOrder(cursor.getInt(offset + 22));
        entity.setNotified(cursor.getShort(offset + 23) != 0);
        entity.setSelected(cursor.getShort(offset + 24) != 0);
        entity.setIsRemindLockNotified(cursor.getShort(offset + 25) != 0);
        entity.setIsDelete(cursor.getShort(offset + 26) != 0);
        entity.setIsShowSys(cursor.getShort(offset + 27) != 0);
        entity.setDesc(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setLockedOrder(cursor.getLong(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LocalApp entity, long rowId) {
        // After an insert, stores SQLite's new row id in the entity, so later updates and deletes
        // address the same row, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LocalApp entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LocalApp entity) {
        // Unlike getKey, this dereferences entity directly, so the caller must pass a non-null
        // entity. A null id is reported as having no key, which is the state before
        // updateKeyAfterInsert sets one.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows of this entity, not only
        // insert them.
        return true;
    }
    
}
