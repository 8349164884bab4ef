/*
 * Exposes a RecyclerView to JS as BoneRecyclerView with a linear layout whose direction comes from
 * the horizontal prop; the nested BoneRecyclerViewModule carries no methods.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * 列表 BoneRecyclerView：纵向或横向线性布局
 */
public class RecyclerViewManager extends SimpleViewManager<RecyclerView> {

    @Override
    public String getName() {
        return "BoneRecyclerView";
    }

    @Override
    protected RecyclerView createViewInstance(ThemedReactContext context) {
        RecyclerView recyclerView = new RecyclerView(context);
        // The list starts vertical, so it lays out even if the horizontal prop never arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return recyclerView;
    }

    @ReactProp(name = "horizontal", defaultBoolean = false)
    public void setHorizontal(RecyclerView view, boolean horizontal) {
        // Replaces the layout manager with a new, unreversed one in the chosen direction; false
        // gives vertical, matching the initial layout.
        view.setLayoutManager(new LinearLayoutManager(view.getContext(),
                horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
    }

    public static class RecyclerViewManagerModule extends ReactContextBaseJavaModule {
        public RecyclerViewManagerModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "BoneRecyclerViewModule";
        }
    }
}
