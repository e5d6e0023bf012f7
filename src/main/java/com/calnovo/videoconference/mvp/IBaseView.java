package com.calnovo.videoconference.mvp;

/**
 * BasePresenter's constructor calls setPresenter, handing the view its presenter.
 */
public interface IBaseView<T> {
    /**
     * Presenter 绑定Presenter对象，在BasePresenter中调用,
     *
     * @param presenter 对应的Presenter对象
     */
    void setPresenter(T presenter);
}
