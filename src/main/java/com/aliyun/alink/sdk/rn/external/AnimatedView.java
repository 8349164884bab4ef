/*
 * A view driven by animations: its scale is set on both axes, and its progress values are stored
 * for redraw.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.view.View;

/**
 * 进度动画的目标视图：ProgressAnimation / SecondProgressAnimation / ShrinkAnimation 驱动它
 */
public class AnimatedView extends View {
    public float startingScale = 1f;
    float progress;
    float secondProgress;

    public AnimatedView(Context context) {
        super(context);
    }

    /**
     * The same factor applies to X and Y, so 0.5 halves the view around its pivot.
     */
    public void setAnimationProgress(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * The static setters store the value and call invalidate to request a redraw.
     */
    public static void updateProgress(AnimatedView view, float progress) {
        view.progress = progress;
        view.invalidate();
    }

    public static void updateSecondProgress(AnimatedView view, float progress) {
        view.secondProgress = progress;
        view.invalidate();
    }
}
