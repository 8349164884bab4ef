/*
 * Wraps a title bar already present in a screen's layout. It finds the left and right icons, the
 * texts and their LinearLayout containers by id under a root view, and its setters switch each
 * side between icon mode and text mode. By default, tapping the left container hides the soft
 * keyboard and finishes the activity. A setter replaces that click only when it is given a
 * non-null listener. The views must exist under the root before construction, because initEvents
 * uses llLeft at once.
 */
package com.dalnotra.DalnotraSmart.base;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dalnotra.DalnotraSmart.R;

public class CommTitleBar {
    ImageView imLeft;
    ImageView imRight;
    TextView tvTitle;
    TextView tvRight;
    TextView tvLeft;
    LinearLayout llLeft;
    LinearLayout llRight;

    private View rootView;

    private Activity activity;

    public CommTitleBar(View view, Activity activity) {
        this.activity = activity;
        // A null view makes the lookup cover the whole window through its decor view.
        if (view == null) {
            rootView = activity.getWindow().getDecorView();
        } else {
            this.rootView = view;
        }

        initViews();
        initEvents();
    }

    public CommTitleBar(Activity activity) {
        this.activity = activity;
        // rootView is always null at this point, so this constructor always searches the decor
        // view.
        if (rootView == null) {
            rootView = activity.getWindow().getDecorView();
        }
        
        initViews();
        initEvents();
    }

    private void initViews() {
        imLeft = rootView.findViewById(R.id.im_left);
        imRight = rootView.findViewById(R.id.im_right);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvRight = rootView.findViewById(R.id.tv_right);
        tvLeft = rootView.findViewById(R.id.tv_left);
        llLeft = rootView.findViewById(R.id.ll_left);
        llRight = rootView.findViewById(R.id.ll_right);
    }

    public void setLeftIcon(int resId, @Nullable View.OnClickListener clickListener) {
        // Unlike setRightIcon, this leaves tvLeft as it is, so a left text set earlier stays
        // visible next to the icon.
        imLeft.setVisibility(View.VISIBLE);
        imLeft.setImageResource(resId);
        if (clickListener != null) {
            llLeft.setOnClickListener(clickListener);
        }
    }

    public void setRightIcon(int resId, @Nullable View.OnClickListener clickListener) {
        // Hiding the text first means the right side shows only the icon.
        tvRight.setVisibility(View.GONE);
        imRight.setVisibility(View.VISIBLE);
        imRight.setImageResource(resId);
        if (clickListener != null) {
            llRight.setOnClickListener(clickListener);
        }
    }

    private void initEvents() {
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing, so it does not stay open over the previous
                // screen.
                KeyboardUtils.hideSoftInput(v);
                activity.finish();
            }
        });
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public TextView getCenterText(){
        return this.tvTitle;
    }
    public void showLeft(){
        llLeft.setVisibility(View.VISIBLE);
    }
    public void hideLeft(){
        // INVISIBLE keeps the container's space in the layout, unlike GONE.
        llLeft.setVisibility(View.INVISIBLE);
    }
    public void setLeftText(String str, @Nullable View.OnClickListener clickListener) {
        imLeft.setVisibility(View.GONE);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setText(str);
        if (clickListener != null) {
            llLeft.setOnClickListener(clickListener);
        }
    }

    public LinearLayout getLeft()
    {
        // Calling this getter also makes the container visible. getRight and getRightText do the
        // same.
        llLeft.setVisibility(View.VISIBLE);
        return llLeft;
    }
    public LinearLayout getRight()
    {
        llRight.setVisibility(View.VISIBLE);
        return llRight;
    }
    public void hideRight(){
        llRight.setVisibility(View.INVISIBLE);
    }
    /**
     * Same as the String overload, except the text comes from a string resource id.
     */
    public void setRightText(int resId, @Nullable View.OnClickListener clickListener) {
        imRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(resId);
        if (clickListener != null) {
            llRight.setOnClickListener(clickListener);
        }
    }

    public void setRightText(String str, @Nullable View.OnClickListener clickListener) {
        imRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(str);
        if (clickListener != null) {
            llRight.setOnClickListener(clickListener);
        }
    }
    public TextView getRightText(){
        tvRight.setVisibility(View.VISIBLE);
        return tvRight;
    }
}
