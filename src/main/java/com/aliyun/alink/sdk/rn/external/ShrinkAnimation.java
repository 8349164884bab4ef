/*
 * An Animation that brings the target's animation progress down linearly from its startingScale to
 * zero, while feeding the same time to AnimatedView.updateProgress.
 */
package com.aliyun.alink.sdk.rn.external;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ShrinkAnimation extends Animation {
    final AnimatedView target;

    ShrinkAnimation(AnimatedView target){
        this.target = target;
    }
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // With startingScale 0.8 and interpolated time 0.25, progress is 0.8 - 0.2 = 0.6; at time
        // 1 it reaches 0.
        float newProgress = target.startingScale + -target.startingScale * interpolatedTime;
        target.setAnimationProgress(newProgress);
        AnimatedView.updateProgress(target,interpolatedTime);
    }
}
