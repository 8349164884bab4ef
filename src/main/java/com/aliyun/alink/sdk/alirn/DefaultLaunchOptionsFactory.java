/*
 * Supplies launch options as a new, empty Bundle sized for five entries on each create call.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Bundle;

import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;

public class DefaultLaunchOptionsFactory implements LaunchOptionsFactory {
    @Override
    public Bundle create() {
        Bundle bundle = new Bundle(5);
        return bundle;
    }
}
