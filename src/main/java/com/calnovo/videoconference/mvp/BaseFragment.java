/*
 * Fragment counterpart of the activity base. onAttach stores the context, onCreate builds the
 * presenter from the type argument by reflection and gives it that context, and onViewCreated
 * binds views and runs initView. Resume and pause then drive subscribe and unSubscribe.
 */
package com.calnovo.videoconference.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements IBaseView<T> {
    protected T mPresenter;
    protected Context mContext;

    @Override
    public void setPresenter(T presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so this context is ready when the presenter receives it.
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //通过反射获取泛型类型参数
            ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
            //通过索引拿到指定的类型
            Class clazz = (Class) type.getActualTypeArguments()[0];
            // The lookup needs a presenter constructor taking exactly this fragment class; a
            // failure is logged and leaves mPresenter unset.
            Constructor constructor = clazz.getDeclaredConstructor(getClass());
            constructor.setAccessible(true);
            constructor.newInstance(this);
            mPresenter.setContext(mContext);
        } catch (Exception e) {
            Log.e("qzw", getClass().getName() + " init presenter error1");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds to the inflated view rather than to the fragment, since a fragment's widgets live
        // under the view it created.
        ButterKnife.bind(this, view);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unSubscribe();
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    protected abstract void initView();
}
