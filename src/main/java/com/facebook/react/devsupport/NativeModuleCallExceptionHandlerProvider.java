/*
 * Keeps one process-wide exception handler for native module calls in a static field. Callers
 * store it with the setter and read it back through the getter wherever a handler is needed.
 */
package com.facebook.react.devsupport;

import com.facebook.react.bridge.DefaultNativeModuleCallExceptionHandler;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

public class NativeModuleCallExceptionHandlerProvider {
    private static NativeModuleCallExceptionHandler handler;

    public static void setDefaultNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler defaultNativeModuleCallExceptionHandler) {
        handler = defaultNativeModuleCallExceptionHandler;
    }

    public static NativeModuleCallExceptionHandler getDefaultNativeModuleCallExceptionHandler() {
        // With no stored handler, each call builds a new DefaultNativeModuleCallExceptionHandler,
        // which is not saved for later calls.
        return handler == null ? new DefaultNativeModuleCallExceptionHandler() : handler;
    }
}
