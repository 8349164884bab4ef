/*
 * Loading indicator view. Each constructor inflates a fixed layout into this FrameLayout and keeps
 * references to its label and image. showLoading then fills both, makes the view visible and
 * starts the image's frame animation when the image is an AnimationDrawable. showLoading relies on
 * those references being set, which happens in every constructor through initViews before any
 * caller can reach it.
 */
package com.aliyun.alink.awidget.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.open.R;

public class ALoadView extends FrameLayout {

    private TextView labelView = null;
    private ImageView loadingImage = null;

    public ALoadView(Context context) {
        super(context);
        initViews(null);
    }

    public ALoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public ALoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // The layout is inflated with a null root, so its root's layout attributes are not applied
        // by the inflater; addView then attaches it with this FrameLayout's default layout params.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_aload, null, false);
        addView(contentView);

        // These lookups search the subtree just added, so the ids must exist in view_aload or the
        // fields stay null and showLoading fails.
        labelView = findViewById(R.id.textview_aload_label);
        loadingImage = findViewById(R.id.imageview_aload_loading);
    }

    /**
     * 显示加载动画效果
     *
     * @param drawableId 加载时的icon图标。若传0，则显示默认图标。
     * @param labelId    加载时显示的文案，若传0，则显示默认文案。
     */
    public void showLoading(int drawableId, int labelId) {
        // Zero picks a default for each argument on its own: showLoading(0, 0) shows
        // alink_loading_colorful with the aloadview_loading text, while showLoading(someIcon, 0)
        // keeps only the default text.
        int drawable = drawableId == 0 ? R.drawable.alink_loading_colorful : drawableId;
        int text = labelId == 0 ? R.string.aloadview_loading : labelId;

        labelView.setText(text);
        loadingImage.setImageDrawable(getResources().getDrawable(drawable));
        setVisibility(VISIBLE);

        // Only animation-list drawables are started; any other drawable is shown as a still image.
        if (loadingImage.getDrawable() != null && loadingImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        }
    }
}
