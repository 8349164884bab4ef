/*
 * An Animation that, on each frame, passes the interpolated time, normally running from 0 to 1, to
 * AnimatedView.updateSecondProgress for its target.
 */
package com.aliyun.alink.sdk.rn.external;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class SecondProgressAnimation extends Animation {
    final AnimatedView target;

    SecondProgressAnimation(AnimatedView target){
        this.target = target;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        AnimatedView.updateSecondProgress(target,interpolatedTime);
    }
}
