/*
 * Base for fragments built from one layout resource. The subclass passes the layout id, and
 * onCreateView inflates that layout, keeps it in rootView and binds ButterKnife fields to it.
 */
package com.dalnotra.DalnotraSmart.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * 填充布局并绑定 ButterKnife，子类在 onActivityCreated 里使用绑定好的控件
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    private int layoutId;

    public BaseFragment(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }
}
