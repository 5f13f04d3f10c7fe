/*
 * Opens the greenDAO database and, when the schema version rises, migrates the LockFile table
 * instead of discarding it. Android calls the SQLiteDatabase overload of onUpgrade, which runs the
 * inherited upgrade and then hands the table to GreenDaoCompatibleUpdateHelper. The helper's
 * callback only logs failure or success.
 */
package com.cylerix.android.safebox.data.local.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cylerix.android.safebox.data.local.DaoMaster;
import com.cylerix.android.safebox.data.local.LockFileDao;

import org.greenrobot.greendao.database.Database;

public class MyGreenDaoDbHelper extends DaoMaster.DevOpenHelper {

    public MyGreenDaoDbHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * Left empty so that the inherited upgrade path, which reaches this wrapper overload, does
     * nothing; the SQLiteDatabase overload below does the migration.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        Log.e("MyGreenDaoDbHelper", "----"+oldVersion+"---先前和更新之后的版本---"+newVersion+"----" );
        if (oldVersion < newVersion) {
            Log.e("MyGreenDaoDbHelper", "进行数据库升级 "+ Thread.currentThread().getName() );
            GreenDaoCompatibleUpdateHelper greenDaoCompatibleUpdateHelper = new GreenDaoCompatibleUpdateHelper();
            greenDaoCompatibleUpdateHelper.setCallBack(new GreenDaoCompatibleUpdateHelper.GreenDaoCompatibleUpdateCallBack() {
                @Override
                public void onFailedLog(String log) {
                    Log.e("MyGreenDaoDbHelper", "升级失败日志 ===> "+log );
                }

                @Override
                public void onFinalSuccess() {
                    Log.e("MyGreenDaoDbHelper", "进行数据库升级 ===> 成功" );
                }
            });


            //迁移LockFile表
            greenDaoCompatibleUpdateHelper.migrate(db, LockFileDao.class);
            Log.e("MyGreenDaoDbHelper update", "进行数据库升级--完成" );
        }
    }
}
