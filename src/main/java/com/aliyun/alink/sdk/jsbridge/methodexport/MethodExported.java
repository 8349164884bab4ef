package com.aliyun.alink.sdk.jsbridge.methodexport;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin method JS may call; the last parameter is the BoneCallback. An empty name
 * exports the method under its Java name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodExported {
    String name() default "";
}
