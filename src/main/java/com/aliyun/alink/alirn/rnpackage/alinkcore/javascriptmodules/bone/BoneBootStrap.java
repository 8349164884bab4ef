/*
 * JavaScript-side module interface through which native code emits a named event carrying a map of
 * arguments.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.javascriptmodules.bone;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReadableMap;

public interface BoneBootStrap extends JavaScriptModule {

    void emit(String name, ReadableMap args);
}
