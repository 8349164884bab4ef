package com.aliyun.alink.sdk.bonekit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;

/**
 * Opens an RN plugin page (…/page/react?url=&code=&configId=) in RNActivityV2, with the URL as
 * the intent's data and the bundle as its extras.
 */
public class BoneUrlHandler implements Router.IUrlHandler {

    @Override
    public void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int reqCode) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.aliyun.alink.page.rn.RNActivityV2");
        intent.setData(Uri.parse(url));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (startActForResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, reqCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
