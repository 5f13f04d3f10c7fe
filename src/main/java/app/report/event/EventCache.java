package app.report.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.report.ReportLog;
import app.report.db.EventDbHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The local event database: each saved event is one row (id, content) in the events table until
 * its upload succeeds. Every method opens and closes the database itself, one call at a time.
 */
public class EventCache {

    public static final String TABLE = "events";

    private static EventCache instance;
    private final EventDbHelper helper;

    public EventCache(EventDbHelper helper) {
        this.helper = helper;
    }

    public static synchronized EventCache getInstance(Context context, String dbName, int version) {
        if (instance == null) {
            instance = new EventCache(EventDbHelper.getInstance(context, dbName, version));
        }
        return instance;
    }

    public synchronized void init() {
        helper.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)");
    }

    /**
     * Returns the row id, or -1 when the row could not be written.
     */
    public synchronized long insert(String content) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("content", content);
            return db.insert(TABLE, null, values);
        } catch (Exception e) {
            ReportLog.logDebug("EventCache insert", e);
            return -1;
        } finally {
            helper.close();
        }
    }

    /**
     * All saved events, oldest first.
     */
    public synchronized Collection<EventRecord> queryAll() {
        ArrayList<EventRecord> records = new ArrayList<>();
        ArrayList<String[]> rows = helper.queryRows("SELECT id, content FROM " + TABLE + " ORDER BY id");
        // The first row holds the column names.
        for (int i = 1; i < rows.size(); i++) {
            records.add(new EventRecord(Long.parseLong(rows.get(i)[0]), rows.get(i)[1]));
        }
        return records;
    }

    public synchronized void delete(Collection<EventRecord> events) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (EventRecord record : events) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(record.id)});
            }
        } catch (Exception e) {
            ReportLog.logDebug("EventCache delete", e);
        } finally {
            helper.close();
        }
    }
}
