/*
 * Creates one LoadView on demand inside a weakly referenced parent and forwards show, error and
 * hide calls to it. The view is made on the first show or showError while the parent still exists,
 * with a white background, and is sized to match the parent.
 */
package com.aliyun.alink.sdk.bonekit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class LoadViewHolder {
    WeakReference<ViewGroup> viewRef;
    LoadView loadView;

    public LoadViewHolder(WeakReference<ViewGroup> viewRef) {
        this.viewRef = viewRef;
    }

    /**
     * Creates the view at most once; if the parent has already been collected, nothing is made and
     * the next call tries again.
     */
    void ensureLoadView(Context context) {
        if (loadView == null) {
            ViewGroup parentView = viewRef.get();
            if (parentView != null) {
                loadView = new LoadView(context);
                loadView.setBackgroundColor(Color.WHITE);
                parentView.addView(loadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }


    public void show(Context context) {
        ensureLoadView(context);
        // Does nothing when the parent was gone at the first ensureLoadView call.
        if (loadView != null) {
            loadView.showLoading();
        }
    }

    public void showError(Context context, String s, View.OnClickListener onClickListener) {
        ensureLoadView(context);
        if (loadView != null) {
            loadView.showError(onClickListener);
        }
    }

    /**
     * Does nothing if no view was ever created.
     */
    public void hide() {
        if (loadView != null) {
            loadView.hide();
        }
    }
}
