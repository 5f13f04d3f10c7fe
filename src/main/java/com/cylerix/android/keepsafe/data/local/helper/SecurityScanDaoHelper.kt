/*
 * Caches clean scan results in security_scan.db, keyed by package name plus a last-modified
 * string, so a lookup finds a row only when both match. The class is its own SQLiteOpenHelper and
 * is built on AppContextHolder's context by default.
 */
package com.cylerix.android.keepsafe.data.local.helper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.data.model.SecurityScan

/**
 * Remembers packages scanned clean, so an unchanged APK is not scanned again. A new modification
 * time (an update) is a new key.
 */
class SecurityScanDaoHelper(context: Context = AppContextHolder.getInstance().context) :
    SQLiteOpenHelper(context, "security_scan.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Composite primary key: one package seen with modified times 100 and 200 gives two rows.
        db.execSQL("CREATE TABLE SECURITY_SCAN (PACKAGE_NAME TEXT NOT NULL, APP_NAME TEXT, LAST_MODIFIED TEXT NOT NULL, PRIMARY KEY (PACKAGE_NAME, LAST_MODIFIED))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun query(packageName: String, lastModified: String): SecurityScan? =
        readableDatabase.rawQuery(
            "SELECT APP_NAME FROM SECURITY_SCAN WHERE PACKAGE_NAME = ? AND LAST_MODIFIED = ?",
            arrayOf(packageName, lastModified)
        ).use { if (it.moveToFirst()) SecurityScan(packageName, it.getString(0) ?: "", lastModified) else null }

    fun insertScanApp(scan: SecurityScan) {
        val values = ContentValues().apply {
            put("PACKAGE_NAME", scan.packageName)
            put("APP_NAME", scan.appName)
            put("LAST_MODIFIED", scan.lastModified)
        }
        // Inserting the same package and time again replaces the row, updating its app name.
        writableDatabase.insertWithOnConflict("SECURITY_SCAN", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
