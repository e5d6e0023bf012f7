/*
 * Declares the two hooks a presenter gets from view lifecycle.
 */
package com.calnovo.videoconference.mvp;

public interface IBasePresenter {
    /**
     * 在View的OnResume中调用，需要在子类中实现
     */
    void subscribe();

    /**
     * 在View的OnPause中调用，需要在子类中实现
     */
    void unSubscribe();
}
