/*
 * Pairs an Intent with a ModelBean; both start null.
 */
package com.aliyun.alink.page.pageroutor.bean;

import android.content.Intent;

public class RouterResult {
    public Intent intent;
    public ModelBean modelBean;
}
