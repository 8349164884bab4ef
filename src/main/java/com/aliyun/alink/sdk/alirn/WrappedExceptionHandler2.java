/*
 * Native-module exception handler that keeps the latest error, forwards it to an optional delegate
 * and reports its message and stack through ErrorReporter. The builder creates one instance per
 * runtime and reads getLastException when a freshly initialized context turns out to be inactive.
 */
package com.aliyun.alink.sdk.alirn;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class WrappedExceptionHandler2 implements NativeModuleCallExceptionHandler {
    NativeModuleCallExceptionHandler delegate;
    Exception lastException;

    public void setDelegate(NativeModuleCallExceptionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handleException(Exception e) {
        RNLog.error("WrappedNativeModuleCallExceptionHandler", "JS error happen:");
        e.printStackTrace();
        // Wrapped in a RuntimeException, so getLastException returns a wrapper whose cause is the
        // original exception.
        lastException = new RuntimeException(e);
        //静默处理delegate异常
        try {
            if (delegate != null) {
                delegate.handleException(e);
            }
        } catch (Exception e2) {
        }
        PerfTracker perfTracker = PerfTracker.getInstance();
        // With no delegate attached, as during a build, the report goes through the shared tracker
        // that build resets and fills. Otherwise PerfTracker.getInstance() is used.
        if (delegate == null) {
            perfTracker = PerfTracker.getSharedInstance();
        }
        Map<String, String> errorMap = new HashMap<>(3);
        errorMap.put("type", "runtime_exeption");
        errorMap.put("message", e.getMessage());
        errorMap.put("stack", StackTraces.toStackString(e));
        perfTracker.putExtras(errorMap);
        ErrorReporter.sendRuntimeError(perfTracker);
    }

    public Exception getLastException() {
        return lastException;
    }
}
