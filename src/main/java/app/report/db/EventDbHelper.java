/*
 * Wraps one SQLiteOpenHelper that runs raw SQL statements and queries, opening the database at the
 * start of each call and closing it in finally. The overridden getters store the handle they
 * return in database, and execSQL, queryRows, close and isDatabaseOpen all work on that field. If
 * no open handle results, execSQL returns false and queryRows returns an empty list.
 */
package app.report.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.report.ReportLog;

import java.util.ArrayList;

public class EventDbHelper extends SQLiteOpenHelper {
    /**
     * This is created by the first getInstance call; later calls return it even if they pass a
     * different context, name or version.
     */
    public static EventDbHelper instance = null;
    /**
     * Holds the last handle returned by the overridden getters or passed to onCreate; close()
     * closes only this handle.
     */
    public SQLiteDatabase database = null;

    public EventDbHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    public static synchronized EventDbHelper getInstance(Context context, String name, int version) {
        if (instance == null) {
            instance = new EventDbHelper(context, name, version);
        }
        return instance;
    }

    @Override
    public synchronized void close() {
        if (isDatabaseOpen()) {
            database.close();
        }
    }

    public boolean execSQL(String sql) {
        // This call sits outside the try block, so a failure to open the database reaches the
        // caller instead of returning false.
        getWritableDatabase();

        if (!isDatabaseOpen()) {
            return false;
        }
        boolean isTrue = false;
        try {
            database.execSQL(sql);
            isTrue = true;

        } catch (Exception e) {
            ReportLog.logDebug("DataBaseHelper", e);
        } finally {
            // Closing after every statement means the next call reopens the database through
            // getWritableDatabase.
            close();
        }
        return isTrue;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        database = super.getReadableDatabase();
        return database;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        database = super.getWritableDatabase();
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Only stores the handle; no tables are created here.
        this.database = database;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Runs the query and returns the column names as the first row, followed by the value rows.
     */
    public ArrayList<String[]> queryRows(String sql) {
        ArrayList<String[]> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            // The read path also opens a writable handle; here an open failure is caught below and
            // gives an empty list.
            getWritableDatabase();
            if (!isDatabaseOpen()) {
                return result;
            }
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int columnCount = cursor.getColumnCount();
                    String[] row;
                    // The header row is added only before the first value row, so a query with no
                    // rows returns an empty list, and a query with 2 rows returns 3 arrays.
                    if (result.size() == 0) {
                        row = new String[columnCount];
                        for (int k = 0; k < columnCount; k++) {
                            row[k] = cursor.getColumnName(k);
                        }
                        result.add(row);
                    }

                    row = new String[columnCount];
                    for (int k = 0; k < columnCount; k++) {
                        // Every column is read with getString, whatever its SQL type.
                        row[k] = cursor.getString(k);
                    }
                    result.add(row);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ReportLog.logDebug("DataBaseHelper", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return result;
    }

    public boolean isDatabaseOpen() {
        if (database == null) {
            return false;
        }
        return database.isOpen();
    }
}
