/*
 * greenDAO mapping between BatteryRecord objects and the BATTERY_RECORD table. createTable builds
 * the six columns. The bindValues overloads write an entity into a statement, and the readEntity
 * overloads build or refill one from a cursor row. The SQL column order, bind positions, cursor
 * offsets and Properties ordinals all follow one sequence: id, health, time, start percent, end
 * percent, capacity. A new column must go in at the same position in every one of them.
 */
package com.cylerix.android.battery.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.battery.core.module.monitor.data.BatteryRecord;
import app.battery.core.module.monitor.data.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BatteryRecordDao extends AbstractDao<BatteryRecord, Long> {

    public static final String TABLENAME = "BATTERY_RECORD";

    public BatteryRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement gains IF NOT EXISTS, so running it against an existing
     * table is a no-op instead of an error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BATTERY_RECORD\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HEALTH\" INTEGER NOT NULL ," + // 1: health
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"START_PERCENT\" INTEGER NOT NULL ," + // 3: startPercent
                "\"END_PERCENT\" INTEGER NOT NULL ," + // 4: endPercent
                "\"CAPACITY\" INTEGER NOT NULL );"); // 5: capacity
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, BatteryRecord entity) {
        // Bindings are cleared because the statement may be reused. A null id is then left
        // unbound, so _id receives NULL and AUTOINCREMENT assigns the next row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement positions start at 1, so each bind index is the property ordinal plus one; for
        // example, health, ordinal 1, binds at position 2.
        stmt.bindLong(2, entity.getHealth());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getStartPercent());
        stmt.bindLong(5, entity.getEndPercent());
        stmt.bindLong(6, entity.getCapacity());
    }

    @Override
    public boolean hasKey(BatteryRecord entity) {
        return entity.getId() != null;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; a NULL _id comes back as a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BatteryRecord readEntity(Cursor cursor, int offset) {
        BatteryRecord entity = new BatteryRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // health
                cursor.getLong(offset + 2), // time
                cursor.getInt(offset + 3), // startPercent
                cursor.getInt(offset + 4), // endPercent
                cursor.getInt(offset + 5) // capacity
        );
        return entity;
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, BatteryRecord entity) {
        // Same binding as the DatabaseStatement overload above, for the platform SQLiteStatement;
        // the two must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHealth());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getStartPercent());
        stmt.bindLong(5, entity.getEndPercent());
        stmt.bindLong(6, entity.getCapacity());
    }

    @Override
    public void readEntity(Cursor cursor, BatteryRecord entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor-based
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHealth(cursor.getInt(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setStartPercent(cursor.getInt(offset + 3));
        entity.setEndPercent(cursor.getInt(offset + 4));
        entity.setCapacity(cursor.getInt(offset + 5));
    }

    @Override
    public final Long updateKeyAfterInsert(BatteryRecord entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so later updates or deletes
        // of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BatteryRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Column descriptors for building queries. Each one pairs an ordinal, Java type, field name,
     * primary-key flag and column name, and only Id is flagged as the key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Health = new Property(1, int.class, "health", false, "HEALTH");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property StartPercent = new Property(3, int.class, "startPercent", false, "START_PERCENT");
        public final static Property EndPercent = new Property(4, int.class, "endPercent", false, "END_PERCENT");
        public final static Property Capacity = new Property(5, int.class, "capacity", false, "CAPACITY");
    }


}
