/*
 * Native module that carries two JavaScript signals into Java. One is a one-shot future that a
 * native thread can block on until the SDK reports it has loaded. The other is a listener callback
 * for render completion. JavaScript must call onSDKLoadCompleted before a waiting thread's ten
 * seconds run out, or that wait throws TimeoutException.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.futures.SimpleSettableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * JS 通知 native：sdk 加载完成（onSDKLoadCompleted）、页面渲染完成（onRenderCompleted）
 */
public class BoneBootStrap extends ReactContextBaseJavaModule {

    public interface RenderCompletedListener {
        void onRenderCompleted();
    }

    /**
     * Once set, the future stays completed, so any later waitSDKLoadCompletedReady call returns at
     * once.
     */
    final SimpleSettableFuture<Boolean> sdkLoadCompleted = new SimpleSettableFuture<>();
    RenderCompletedListener renderCompletedListener;

    public BoneBootStrap(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BoneBootStrap";
    }

    public void setRenderCompletedListener(RenderCompletedListener listener) {
        this.renderCompletedListener = listener;
    }

    /**
     * 阻塞等待 JS 调用 onSDKLoadCompleted，最多 10 秒
     */
    public void waitSDKLoadCompletedReady() throws InterruptedException, ExecutionException, TimeoutException {
        sdkLoadCompleted.get(10, TimeUnit.SECONDS);
    }

    @ReactMethod
    public void onSDKLoadCompleted() {
        sdkLoadCompleted.set(true);
    }

    @ReactMethod
    public void onRenderCompleted() {
        // Copying the field to a local means the null check and the call use the same listener,
        // even if setRenderCompletedListener runs in between.
        RenderCompletedListener listener = renderCompletedListener;
        if (listener != null) {
            listener.onRenderCompleted();
        }
    }
}
