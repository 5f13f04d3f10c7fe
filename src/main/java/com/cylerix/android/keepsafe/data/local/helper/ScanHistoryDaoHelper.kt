/*
 * Stores QR scan results in scan_history.db, one autoincrement row per scan with its content, a
 * time string and an integer type. The class is its own SQLiteOpenHelper and uses the context from
 * AppContextHolder unless one is passed in, so each instance opens its own helper on the same
 * file.
 */
package com.cylerix.android.keepsafe.data.local.helper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.data.model.ScanHistoryModel

/** The QR scan history, newest first. */
class ScanHistoryDaoHelper(context: Context = AppContextHolder.getInstance().context) :
    SQLiteOpenHelper(context, "scan_history.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE SCAN_HISTORY (_id INTEGER PRIMARY KEY AUTOINCREMENT, CONTENT TEXT, TIME TEXT, TYPE INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insertScanHistoryModel(model: ScanHistoryModel) {
        val values = ContentValues().apply {
            put("CONTENT", model.content)
            put("TIME", model.time)
            put("TYPE", model.type)
        }
        // The new row id, or -1 if the insert failed, is written back to the model.
        model.id = writableDatabase.insert("SCAN_HISTORY", null, values)
    }

    fun getAll(): List<ScanHistoryModel> =
        readableDatabase.rawQuery("SELECT _id, CONTENT, TIME, TYPE FROM SCAN_HISTORY ORDER BY _id DESC", null).use {
            val list = ArrayList<ScanHistoryModel>()
            while (it.moveToNext()) {
                // The constructor takes content, time, type and id, in that order.
                list.add(ScanHistoryModel(it.getString(1), it.getString(2), it.getInt(3), it.getLong(0)))
            }
            list
        }

    fun deleteScanHistoryModel(id: Long) {
        writableDatabase.delete("SCAN_HISTORY", "_id = ?", arrayOf(id.toString()))
    }

    fun deleteAll() {
        // A null where clause clears the whole table.
        writableDatabase.delete("SCAN_HISTORY", null, null)
    }
}
