package com.calnovo.videoconference.mvp;

import android.content.Context;

import com.calnovo.videoconference.MyApplication;
import com.calnovo.videoconference.bean.DaoSession;

/**
 * Holds the paired view and a context; constructing one registers it with the view through
 * setPresenter.
 */
public abstract class BasePresenter<T extends IBaseView> implements IBasePresenter {

    protected T mView;
    protected Context mContext;

    public BasePresenter(T view) {
        this.mView = view;
        mView.setPresenter(this);
    }

    void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Works only after setContext has run and only when the application object is a MyApplication.
     */
    protected DaoSession getDaoSession() {
        return ((MyApplication) mContext.getApplicationContext()).getDaoSession();
    }

    @Override
    public abstract void subscribe();

    @Override
    public abstract void unSubscribe();
}
