/*
 * Forwards native-module exceptions to a swappable delegate, remembers the last one for
 * Builder.build, and reports each one to a tracker. The tracker is the page tracker when a
 * delegate is set and the preload tracker otherwise.
 */
package com.aliyun.alink.sdk.alirn;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class WrappedExceptionHandler implements NativeModuleCallExceptionHandler {
    NativeModuleCallExceptionHandler delegate;
    Exception lastException;

    public void setDelegate(NativeModuleCallExceptionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handleException(Exception e) {
        RNLog.error("WrappedNativeModuleCallExceptionHandler", "JS error happen:");
        e.printStackTrace();

        // Builder.build reads this after a context dies during load and reports it with code 4.
        lastException = new RuntimeException(e);

        // Exceptions from the delegate are swallowed so the report below still goes out.
        try {
            if (delegate != null) {
                delegate.handleException(e);
            }
        } catch (Exception ex) {
        }

        PerfTracker pt = PerfTracker.getPageTracker();
        if (delegate == null) {
            pt = PerfTracker.getPreloadTracker();
        }

        Map<String, String> extraInfo = new HashMap<>(3);
        extraInfo.put("type", "runtime_exeption");
        extraInfo.put("message", e.getMessage());
        extraInfo.put("stack", StackTraces.toStackString(e));
        pt.putExtras(extraInfo);
        ErrorReporter.sendRuntimeError(pt);
    }

    public Exception getLastException() {
        return lastException;
    }
}
