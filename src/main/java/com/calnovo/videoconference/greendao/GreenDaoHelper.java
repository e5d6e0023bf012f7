/*
 * Opens the app's greenDAO database through DaoMaster's helper. When the schema version changes,
 * it migrates with MigrationHelper, which drops and recreates all tables through DaoMaster.
 */
package com.calnovo.videoconference.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.calnovo.videoconference.bean.AccountDao;
import com.calnovo.videoconference.bean.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class GreenDaoHelper extends DaoMaster.OpenHelper {

    public GreenDaoHelper(Context context, String appDbName, SQLiteDatabase.CursorFactory factory) {
        super(context, appDbName, factory);
    }

    /**
     * 更新数据库
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only AccountDao is listed, so the Account table is the only one whose rows the helper
        // carries across. The listener gives the helper DaoMaster's create and drop routines for
        // rebuilding the full schema.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, AccountDao.class);
    }
}
