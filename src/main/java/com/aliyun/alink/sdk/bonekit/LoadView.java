/*
 * A full-size overlay that shows either a loading state (spinning or frame-animated icon, optional
 * tip) or an error state (error icon, tip text and optional retry button). Its appearance comes
 * from the ALoadView2 styleable attributes with fallbacks, read once in applyAttributes, which
 * also inflates the child layout and finds the four child views that every other method uses.
 * showLoading and showError reconfigure the same icon and text views each time, and they call hide
 * first when already visible so the previous rotation animator is stopped. hide cancels the
 * rotation and makes the view GONE.
 */
package com.aliyun.alink.sdk.bonekit;

import alink.android_alinkapp_sdk_bonekit.R;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadView extends FrameLayout {

    /**
     * 以下是共有属性
     */

    //当前加载控件的根布局
    private LinearLayout rootLayout;
    //ICON控件
    private ImageView iconView;
    //说明文字控件
    private TextView tipView;
    //重试按钮
    private TextView retryView;


    private Drawable loadBackground = null;
    /**
     * 以下是正在加载时的自定义属性
     */
    //加载图标,默认使用加载中的图片
    private Drawable loadingIcon = null;
    //加载图标的尺寸
    private int loadingIconSize = 0;
    //加载文字
    private String loadingTipText = null;
    //加载文字大小
    private int loadingTipTextSize = 0;
    //加载文字颜色
    private int loadingTipTextColor = 0xff9ac3bf;


    /**
     * 以下是加载出错时的自定义属性
     */
    //错误时的背景
    private Drawable errorBackground = null;
    //错误时的icon
    private Drawable errorIcon = null;
    //错误时icon大小
    private int errorIconSize = 0;
    //错误时的诧异文字
    private String errorTipText = null;
    //错误时诧异文字大小
    private int errorTipTextSize = 0;
    //错误时的诧异文字颜色
    private int errorTipTextColor = 0xff9ac3bf;


    /**
     * 以下是重试按钮的自定义属性
     */
    //重试按钮的背景
    private Drawable retryBackground = null;
    //重试按钮的文字
    private String retryText = null;
    //重试按钮的文字大小
    private int retryTextSize = 0;
    //重试按钮的文字颜色
    private int retryTextColor = 0xff00c7b2;


    /**
     * Rotation animator created by startRotation for icons that are not frame animations; null
     * when no rotation runs.
     */
    private ObjectAnimator animator;

    private View.OnClickListener clickListener;

    /**
     * Only a Context constructor exists, so attributes are always read with a null AttributeSet
     * and the values come from the fallbacks rather than from layout XML.
     */
    public LoadView(Context context) {
        super(context);
        applyAttributes(context, null);
    }


    /**
     * Each call inflates the layout into this view again, so the child-view fields rely on the
     * constructor's single call.
     */
    public void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ALoadView2);

        loadBackground = ta.getDrawable(R.styleable.ALoadView2_aloadview2_loadBackground);
        if (loadBackground == null) {
            loadBackground = new ColorDrawable(Color.TRANSPARENT);
        }

        loadingIcon = ta.getDrawable(R.styleable.ALoadView2_aloadview2_loadingIcon);
        if (loadingIcon == null) {
            loadingIcon = context.getResources().getDrawable(R.drawable.aloadview2_loading);
        }
        // Sizes default to dp values converted and truncated to whole pixels: loading icon 29 dp,
        // error icon 44 dp, tips 16 dp, retry text 14 dp. On a density-3.0 screen the loading icon
        // is 87 px.
        loadingIconSize = ta.getDimensionPixelSize(R.styleable.ALoadView2_aloadview2_loadingIconSize, (int) DimensionUtils.dpToPx(context, 29));
        // The loading tip has no fallback text, so without the attribute it stays null and
        // showLoading hides the tip view.
        loadingTipText = ta.getString(R.styleable.ALoadView2_aloadview2_loadingTipText);
        loadingTipTextSize = ta.getDimensionPixelSize(R.styleable.ALoadView2_aloadview2_loadingTipTextSize, (int) DimensionUtils.dpToPx(context, 16));
        loadingTipTextColor = ta.getColor(R.styleable.ALoadView2_aloadview2_loadingTipTextColor, 0xff9ac3bf);

        errorBackground = ta.getDrawable(R.styleable.ALoadView2_aloadview2_errorBackground);
        if (errorBackground == null) {
            errorBackground = new ColorDrawable(Color.TRANSPARENT);
        }
        errorIcon = ta.getDrawable(R.styleable.ALoadView2_aloadview2_errorIcon);
        if (errorIcon == null) {
            errorIcon = context.getResources().getDrawable(R.drawable.aloadview2_loadingerror_light);
        }
        errorIconSize = ta.getDimensionPixelSize(R.styleable.ALoadView2_aloadview2_errorIconSize, (int) DimensionUtils.dpToPx(context, 44));
        errorTipText = ta.getString(R.styleable.ALoadView2_aloadview2_errorTipText);
        // Unlike the loading tip, an empty error tip falls back to a string resource, so the error
        // state shows text by default.
        if (TextUtils.isEmpty(errorTipText)) {
            errorTipText = context.getString(R.string.aloadview2_loadingerror);
        }
        errorTipTextSize = ta.getDimensionPixelSize(R.styleable.ALoadView2_aloadview2_errorTipTextSize, (int) DimensionUtils.dpToPx(context, 16));
        errorTipTextColor = ta.getColor(R.styleable.ALoadView2_aloadview2_errorTipTextColor, 0xff9ac3bf);


        retryBackground = ta.getDrawable(R.styleable.ALoadView2_aloadview2_retryBackground);
        if (retryBackground == null) {
            retryBackground = context.getResources().getDrawable(R.drawable.aloadview2_retry_background_green);
        }
        // An empty retryText is not filled in here; showError substitutes a string resource when
        // it displays the button.
        retryText = ta.getString(R.styleable.ALoadView2_aloadview2_retryText);
        retryTextSize = ta.getDimensionPixelSize(R.styleable.ALoadView2_aloadview2_retryTextSize, (int) DimensionUtils.dpToPx(context, 14));
        retryTextColor = ta.getColor(R.styleable.ALoadView2_aloadview2_retryTextColor, 0xff00c7b2);


        // The TypedArray is recycled once every value has been copied into fields, before the
        // layout is inflated.
        ta.recycle();
        //防止点击穿透
        setClickable(true);

        // Inflated with attachToRoot true, so the layout becomes a child of this FrameLayout and
        // findViewById below can reach its children.
        LayoutInflater.from(getContext()).inflate(R.layout.aloadview2_view, this, true);

        rootLayout = this.findViewById(R.id.aloadview2_linearlayout_root);
        iconView = findViewById(R.id.aloadview2_imageview_icon);
        tipView = findViewById(R.id.aloadview2_textview_tip);
        retryView = findViewById(R.id.aloadview2_textview_retry);
    }


    //显示正在加载状态
    public void showLoading() {
        // Hiding first cancels any running rotation animator, so repeated calls never leave two
        // animators driving the icon.
        if (getVisibility() == View.VISIBLE) {
            hide();
        }

        setVisibility(View.VISIBLE);
        rootLayout.setBackground(loadBackground);
        iconView.setBackground(loadingIcon);
        // Requires the icon's layout params to be MarginLayoutParams, as supplied by the inflated
        // layout; the size is set in pixels.
        MarginLayoutParams lp = (MarginLayoutParams) iconView.getLayoutParams();
        lp.width = loadingIconSize;
        lp.height = loadingIconSize;
        iconView.setLayoutParams(lp);

        if (TextUtils.isEmpty(loadingTipText)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setTextColor(loadingTipTextColor);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTipTextSize);
            tipView.setText(loadingTipText);
        }
        retryView.setVisibility(View.GONE);
        startRotation();
    }

    //显示错误状态
    public void showError(OnClickListener onClickListener) {
        if (getVisibility() == View.VISIBLE) {
            hide();
        }

        setVisibility(View.VISIBLE);
        rootLayout.setBackground(errorBackground);
        // hide cancels the animator but leaves the icon at the angle it had reached, so the
        // rotation is reset before the error icon is shown.
        iconView.setRotation(0);
        iconView.setBackground(errorIcon);
        MarginLayoutParams lp = (MarginLayoutParams) iconView.getLayoutParams();
        lp.width = errorIconSize;
        lp.height = errorIconSize;
        iconView.setLayoutParams(lp);

        if (TextUtils.isEmpty(errorTipText)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);

            tipView.setText(errorTipText);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTipTextSize);
            tipView.setTextColor(errorTipTextColor);

        }
        // A null listener means no retry button; otherwise the button is styled and the listener
        // is attached on every call.
        if (onClickListener == null) {
            retryView.setVisibility(View.GONE);
        } else {
            retryView.setVisibility(View.VISIBLE);
            retryView.setBackground(retryBackground);
            retryView.setTextColor(retryTextColor);
            retryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, retryTextSize);

            retryView.setText(TextUtils.isEmpty(retryText) ? getResources().getString(R.string.aloadview2_clickreload) : retryText);

            retryView.setOnClickListener(onClickListener);
        }
    }

    /**
     * A frame-animation icon is started as it is; any other drawable spins in a linear 0-to-360
     * degree rotation lasting 1000 ms and repeating forever. Exceptions are printed and swallowed,
     * leaving the icon still.
     */
    public void startRotation() {
        try {
            if (iconView.getBackground() != null && iconView.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) iconView.getBackground()).start();
            } else {
                animator = ObjectAnimator.ofFloat(iconView, "rotation", new float[]{0.0F, 360.0F});
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(1000);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The animator is cancelled and dropped, so the next startRotation builds a fresh one.
     */
    public void hide() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        iconView.clearAnimation();
        clickListener = null;
        setVisibility(GONE);
    }
}
