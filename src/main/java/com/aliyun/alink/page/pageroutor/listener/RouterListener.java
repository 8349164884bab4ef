package com.aliyun.alink.page.pageroutor.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.aliyun.alink.awidget.loadview.ALoadView;
import com.aliyun.alink.open.DismissCancelListener;
import com.aliyun.alink.open.R;

/**
 * 路由跳转过程中的通知事件
 */

public class RouterListener implements IRouterListener {

    /**
     * One shared dialog for all listeners; a second showNetDialog dismisses the older dialog
     * before replacing the reference.
     */
    private static Dialog netDialog;

    //准备加载配置
    @Override
    public void loadingConfig(Context context) {
        showNetDialog(context);
    }

    @Override
    public void loadConfigSuccess(Context context) {
        dimissNetDialog();
    }

    @Override
    public void loadConfigFail(String url,Context context, String errorCode, String errorMsg) {
        // The loading dialog is closed before the update dialog so the two do not stack.
        dimissNetDialog();
        showUpdateDialog(context);
    }

    @Override
    public void beginSkip() {
    }

    @Override
    public void endSkip() {
    }


    /**
     * Only an Activity context can host a dialog window, so other contexts show nothing.
     */
    public static void showNetDialog(Context context) {
        if(context instanceof Activity){
            if (netDialog != null) {
                // the replaced dialog's dismissal must not cancel the request the new one waits for
                netDialog.setOnDismissListener(null);
            }
            dimissNetDialog();
            netDialog = new Dialog(context, R.style.alink_arouter_loading_dialog);
            ALoadView loadingView = new ALoadView(context);
            // Shows the loading animation inside a dialog sized to fill the window.
            loadingView.showLoading(0, 0);
            ViewGroup.LayoutParams viewGroup = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            netDialog.setContentView(loadingView, viewGroup);
            // Outside taps must not close it while the config loads.
            netDialog.setCanceledOnTouchOutside(false);
            netDialog.setOnDismissListener(new DismissCancelListener());
            netDialog.show();
        }
    }

    /**
     * Safe to call when no dialog was ever shown; the reference is cleared after dismissal.
     */
    public static void dimissNetDialog() {
        if (netDialog != null) {
            netDialog.dismiss();
            netDialog = null;
        }
    }

    //展示升级弹框
    public void showUpdateDialog(Context context){
        if(context instanceof Activity){
        }
    }

}
