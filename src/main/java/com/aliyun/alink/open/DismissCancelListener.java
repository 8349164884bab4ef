/*
 * Calls ARouterUtil.cancelRequest each time a dialog this listener is registered on is dismissed.
 */
package com.aliyun.alink.open;

import android.content.DialogInterface;

import com.aliyun.alink.page.pageroutor.ARouterUtil;

public final class DismissCancelListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        ARouterUtil.cancelRequest();
    }
}
