package app.report.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.report.ReportLog;
import app.report.db.EventDbHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Events waiting for upload, kept in the report database so they survive a restart.
 */
public class EventCache {
    private static final String TABLE = "events";
    private static EventCache instance;
    private final EventDbHelper db;

    private EventCache(EventDbHelper db) {
        this.db = db;
    }

    public static synchronized EventCache getInstance(Context context, String name, int version) {
        if (instance == null) {
            instance = new EventCache(EventDbHelper.getInstance(context, name, version));
        }
        return instance;
    }

    public synchronized void init() {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
    }

    /** Stores the event; returns its row id, or -1 when it could not be stored. */
    public synchronized long insert(String content) {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("content", content);
            return database.insert(TABLE, null, values);
        } catch (Exception e) {
            ReportLog.logDebug("EventCache insert", e);
            return -1;
        } finally {
            db.close();
        }
    }

    /** Every stored event, oldest first. */
    public synchronized Collection<EventRecord> queryAll() {
        List<EventRecord> records = new ArrayList<>();
        List<String[]> rows = db.queryRows("SELECT id, content FROM " + TABLE + " ORDER BY id");
        // The first row holds the column names.
        for (int i = 1; i < rows.size(); i++) {
            records.add(new EventRecord(Long.parseLong(rows.get(i)[0]), rows.get(i)[1]));
        }
        return records;
    }

    public synchronized void delete(Collection<EventRecord> events) {
        try {
            SQLiteDatabase database = db.getWritableDatabase();
            for (EventRecord record : events) {
                database.delete(TABLE, "id = ?", new String[]{String.valueOf(record.id)});
            }
        } catch (Exception e) {
            ReportLog.logDebug("EventCache delete", e);
        } finally {
            db.close();
        }
    }
}
