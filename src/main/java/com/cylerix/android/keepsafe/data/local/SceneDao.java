/*
 * Maps Scene entities to rows of the SCENE SQLite table for greenDAO's AbstractDao. createTable
 * and dropTable manage the schema and its unique UID index. The two bindValues overloads write an
 * entity's fourteen fields into statement slots 1–14, and the readEntity and readKey methods read
 * them back from a cursor starting at a given offset. Property ordinals, the column order in
 * CREATE TABLE, bind slots (ordinal + 1) and cursor offsets must stay aligned, so a column change
 * has to touch all four. Booleans are stored as 0/1 integers, and updateKeyAfterInsert copies the
 * generated row id back into the entity.
 */
package com.cylerix.android.keepsafe.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cylerix.android.keepsafe.lock.data.model.Scene;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
* DAO for table "SCENE".
*/
public class SceneDao extends AbstractDao<Scene, Long> {

	public static final String TABLENAME = "SCENE";

	/**
	 * Properties of entity Scene.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 matches cursor offset 0 and bind slot 1; Id is the primary key stored in the
		 * "_id" column, and a null Id lets SQLite assign one on insert.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * UID is NOT NULL and carries a unique index, so inserting a second scene with an existing
		 * uid fails with a constraint error.
		 */
		public final static Property Uid = new Property(1, int.class, "uid", false, "UID");
		public final static Property Name = new Property(2, String.class, "name", false, "NAME");
		public final static Property Time = new Property(3, String.class, "time", false, "TIME");
		public final static Property TimeSwitch = new Property(4, boolean.class, "timeSwitch", false, "TIME_SWITCH");
		public final static Property TimeTip = new Property(5, String.class, "timeTip", false, "TIME_TIP");
		public final static Property TimeRepeat = new Property(6, String.class, "timeRepeat", false, "TIME_REPEAT");
		public final static Property TimeRepeatDay = new Property(7, String.class, "timeRepeatDay", false, "TIME_REPEAT_DAY");
		public final static Property Position = new Property(8, String.class, "position", false, "POSITION");
		public final static Property PositionSwitch = new Property(9, boolean.class, "positionSwitch", false, "POSITION_SWITCH");
		public final static Property PositionTip = new Property(10, String.class, "positionTip", false, "POSITION_TIP");
		/**
		 * CreatTime is a nullable Long, unlike the int and boolean columns, which are declared NOT
		 * NULL.
		 */
		public final static Property CreatTime = new Property(11, Long.class, "creatTime", false, "CREAT_TIME");
		public final static Property TabPos = new Property(12, int.class, "tabPos", false, "TAB_POS");
		/**
		 * The column name is quoted in the DDL because DELETE is an SQL keyword.
		 */
		public final static Property Delete = new Property(13, boolean.class, "delete", false, "DELETE");
	}

	public SceneDao(DaoConfig config) {
		super(config);
	}
	
	public SceneDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// The same prefix is applied to both the table and the index, so calling this twice with
		// ifNotExists true does not fail.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// The column order here fixes the cursor positions 0–13 that readEntity reads.
		db.execSQL("CREATE TABLE " + constraint + "\"SCENE\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"UID\" INTEGER NOT NULL ," + // 1: uid
				"\"NAME\" TEXT," + // 2: name
				"\"TIME\" TEXT," + // 3: time
				"\"TIME_SWITCH\" INTEGER NOT NULL ," + // 4: timeSwitch
				"\"TIME_TIP\" TEXT," + // 5: timeTip
				"\"TIME_REPEAT\" TEXT," + // 6: timeRepeat
				"\"TIME_REPEAT_DAY\" TEXT," + // 7: timeRepeatDay
				"\"POSITION\" TEXT," + // 8: position
				"\"POSITION_SWITCH\" INTEGER NOT NULL ," + // 9: positionSwitch
				"\"POSITION_TIP\" TEXT," + // 10: positionTip
				"\"CREAT_TIME\" INTEGER," + // 11: creatTime
				"\"TAB_POS\" INTEGER NOT NULL ," + // 12: tabPos
				"\"DELETE\" INTEGER NOT NULL );"); // 13: delete
		// Add Indexes
		db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SCENE_UID" +
				" ON \"SCENE\"" +
				" (\"UID\" ASC);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		// Without IF EXISTS, SQLite reports an error when the table is missing; dropping the table
		// also drops its UID index.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Scene entity) {
		// Clearing first matters because the statement is reused: fields skipped below for being
		// null must bind as SQL NULL, not as the previous entity's value.
		stmt.clearBindings();
 
		Long id = entity.getId();
		// With a null id, slot 1 stays NULL, so an insert lets AUTOINCREMENT choose the id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Bind slots are 1-based, one more than the Property ordinal, e.g. uid (ordinal 1) goes to
		// slot 2.
		stmt.bindLong(2, entity.getUid());
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(3, name);
		}
 
		String time = entity.getTime();
		if (time != null) {
			stmt.bindString(4, time);
		}
		// A true timeSwitch is stored as 1 and false as 0.
		stmt.bindLong(5, entity.getTimeSwitch() ? 1L: 0L);
 
		String timeTip = entity.getTimeTip();
		if (timeTip != null) {
			stmt.bindString(6, timeTip);
		}
 
		String timeRepeat = entity.getTimeRepeat();
		if (timeRepeat != null) {
			stmt.bindString(7, timeRepeat);
		}
 
		String timeRepeatDay = entity.getTimeRepeatDay();
		if (timeRepeatDay != null) {
			stmt.bindString(8, timeRepeatDay);
		}
 
		String position = entity.getPosition();
		if (position != null) {
			stmt.bindString(9, position);
		}
		stmt.bindLong(10, entity.getPositionSwitch() ? 1L: 0L);
 
		String positionTip = entity.getPositionTip();
		if (positionTip != null) {
			stmt.bindString(11, positionTip);
		}
 
		Long creatTime = entity.getCreatTime();
		if (creatTime != null) {
			stmt.bindLong(12, creatTime);
		}
		stmt.bindLong(13, entity.getTabPos());
		stmt.bindLong(14, entity.getDelete() ? 1L: 0L);
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Scene entity) {
		// Same mapping as the DatabaseStatement overload, for the framework SQLiteStatement; the
		// two must be changed together.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getUid());
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(3, name);
		}
 
		String time = entity.getTime();
		if (time != null) {
			stmt.bindString(4, time);
		}
		stmt.bindLong(5, entity.getTimeSwitch() ? 1L: 0L);
 
		String timeTip = entity.getTimeTip();
		if (timeTip != null) {
			stmt.bindString(6, timeTip);
		}
 
		String timeRepeat = entity.getTimeRepeat();
		if (timeRepeat != null) {
			stmt.bindString(7, timeRepeat);
		}
 
		String timeRepeatDay = entity.getTimeRepeatDay();
		if (timeRepeatDay != null) {
			stmt.bindString(8, timeRepeatDay);
		}
 
		String position = entity.getPosition();
		if (position != null) {
			stmt.bindString(9, position);
		}
		stmt.bindLong(10, entity.getPositionSwitch() ? 1L: 0L);
 
		String positionTip = entity.getPositionTip();
		if (positionTip != null) {
			stmt.bindString(11, positionTip);
		}
 
		Long creatTime = entity.getCreatTime();
		if (creatTime != null) {
			stmt.bindLong(12, creatTime);
		}
		stmt.bindLong(13, entity.getTabPos());
		stmt.bindLong(14, entity.getDelete() ? 1L: 0L);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the "_id" value at the row's offset, or null if that column is NULL.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public Scene readEntity(Cursor cursor, int offset) {
		// The offset lets Scene columns start anywhere in the row, e.g. at 5 in a joined query,
		// which reads columns 5 through 18; boolean columns read true for any nonzero value.
		Scene entity = new Scene( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.getInt(offset + 1), // uid
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
			cursor.getShort(offset + 4) != 0, // timeSwitch
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // timeTip
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // timeRepeat
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // timeRepeatDay
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // position
			cursor.getShort(offset + 9) != 0, // positionSwitch
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // positionTip
			cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // creatTime
			cursor.getInt(offset + 12), // tabPos
			cursor.getShort(offset + 13) != 0 // delete
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Scene entity, int offset) {
		// Refreshes an existing instance in place with the same offsets and conversions as the
		// constructing overload.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUid(cursor.getInt(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setTimeSwitch(cursor.getShort(offset + 4) != 0);
		entity.setTimeTip(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setTimeRepeat(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setTimeRepeatDay(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setPosition(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setPositionSwitch(cursor.getShort(offset + 9) != 0);
		entity.setPositionTip(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setCreatTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
		entity.setTabPos(cursor.getInt(offset + 12));
		entity.setDelete(cursor.getShort(offset + 13) != 0);
	 }
	
	/** @inheritdoc */
	@Override
	protected final Long updateKeyAfterInsert(Scene entity, long rowId) {
		// The insert's row id becomes the entity's id, so later updates and deletes by key reach
		// this row.
		entity.setId(rowId);
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long getKey(Scene entity) {
		// A null entity yields a null key instead of throwing.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	public boolean hasKey(Scene entity) {
		// An entity whose id is still null counts as not yet stored.
		return entity.getId() != null;
	}

	/** @inheritdoc */
	@Override
	protected final boolean isEntityUpdateable() {
		// Returning true allows AbstractDao to write changes to existing rows for this entity.
		return true;
	}
	
}
