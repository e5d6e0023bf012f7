/*
 * Runs once per process before any activity. It opens a writable database through GreenDaoHelper
 * and keeps one DaoSession for the whole process. It then initialises SIPModel and SIPCallManager
 * with the application context.
 */
package com.calnovo.videoconference;

import android.app.Application;

import com.calnovo.videoconference.bean.DaoMaster;
import com.calnovo.videoconference.bean.DaoSession;
import com.calnovo.videoconference.greendao.GreenDaoHelper;
import com.calnovo.videoconference.sip.SIPCallManager;
import com.calnovo.videoconference.sip.SIPModel;

/**
 * Opens the database and starts the SIP stack and the call manager once per process.
 */
public class MyApplication extends Application {
    private static final String DB_NAME = "videoconference.db";

    /**
     * Handed out by getDaoSession and assigned only in onCreate, so it is null before onCreate has
     * run.
     */
    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        GreenDaoHelper helper = new GreenDaoHelper(this, DB_NAME, null);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
        SIPModel.getSIP(this).init(this);
        SIPCallManager.init(this);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
