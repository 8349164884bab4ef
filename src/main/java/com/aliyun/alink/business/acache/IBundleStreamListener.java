/*
 * Receives either the stream of an async lookup or a failure notice.
 */
package com.aliyun.alink.business.acache;

import java.io.InputStream;

public interface IBundleStreamListener {

    public void onSuccess(InputStream result);

    public void onFailed();
}
