/*
 * Base for screens that pair with a presenter. onCreate inflates the layout, builds the presenter
 * named by the class's type argument through reflection, binds views and then calls initView. The
 * presenter's constructor hands itself back through setPresenter, and resume and pause then drive
 * its subscribe and unSubscribe.
 */
package com.calnovo.videoconference.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.ButterKnife;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

/**
 * Base Activity
 *
 * @param <T> biding Presenter
 *            1. 根据Presenter泛型用反射实例化相应的Presenter同时持有View对象
 *            2. Activity 生命周期 处理Presenter的注册,反注册
 *            3. 子类需要完成layout加载,绑定view和初始化逻辑
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements IBaseView<T> {

    protected T mPresenter;

    @Override
    public void setPresenter(T presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        try {
            //通过反射获取泛型类型参数
            ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
            //通过索引拿到指定的类型
            Class clazz = (Class) type.getActualTypeArguments()[0];
            // The lookup needs a presenter constructor whose parameter type is exactly this
            // concrete class, and the class must extend BaseActivity directly with a concrete type
            // argument; otherwise the error is only logged.
            Constructor constructor = clazz.getDeclaredConstructor(getClass());
            constructor.setAccessible(true);
            // The returned object is not kept here; mPresenter is set when the presenter's
            // constructor calls setPresenter.
            constructor.newInstance(this);
            mPresenter.setContext(this);
        } catch (Exception e) {
            Log.e("qzw", getClass().getName() + " init presenter error");
        }
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unSubscribe();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
}
