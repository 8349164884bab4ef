/*
 * Wraps another BeanRegistry and passes registration, multi-bean lookup and recycling straight to
 * it. For single-bean lookups it adds a fallback: when the wrapped registry finds nothing and the
 * requested type is an interface, it returns a dynamic proxy instead of null. The proxy repeats
 * the lookup on every method call, so a bean registered after the proxy was handed out still
 * receives the calls.
 */
package com.alibaba.sdk.android.pluto.runtime.proxy;

import com.alibaba.sdk.android.openaccount.message.MessageUtils;
import com.alibaba.sdk.android.openaccount.trace.AliSDKLogger;
import com.alibaba.sdk.android.pluto.runtime.BeanRegistration;
import com.alibaba.sdk.android.pluto.runtime.BeanRegistry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * 找不到Bean时，为接口类型返回一个在每次调用时再去查找Bean的代理
 */
public class ProxyBeanRegistry implements BeanRegistry {

    /**
     * Delegate for every operation; each proxy created by resolveBean also queries it again on
     * every call.
     */
    private BeanRegistry registry;

    public ProxyBeanRegistry(BeanRegistry registry) {
        this.registry = registry;
    }

    /**
     * Order of checks: a bean found now is returned as is; otherwise required set, or a
     * non-interface type, yields null; only the remaining case gets a proxy.
     */
    public <T> T resolveBean(final Class<T> type, final Map<String, String> selector, boolean required) {
        T bean = registry.getBean(type, selector);
        if (bean != null) {
            return bean;
        }
        if (required) {
            return null;
        }
        if (!type.isInterface()) {
            return null;
        }
        // The proxy is defined in this class's own class loader and implements only the requested
        // interface.
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                // When the lookup misses, message 17 is logged with the type name and the
                // selector, or an empty string when the selector is null, and null is returned; by
                // the java.lang.reflect.Proxy rules a null for a method with a primitive return
                // type becomes a NullPointerException.
                Object bean = registry.getBean(type, selector);
                if (bean == null) {
                    AliSDKLogger.log("pluto", MessageUtils.createMessage(17, type.getName(), selector != null ? selector.toString() : ""));
                    return null;
                }
                return method.invoke(bean, args);
            }
        }));
    }

    @Override
    public <T> T getBean(Class<T> type, Map<String, String> selector) {
        // Always passes required as false, so a missing interface bean comes back as a proxy
        // rather than null.
        return resolveBean(type, selector, false);
    }

    @Override
    public <T> T[] getBeans(Class<T> type, Map<String, String> selector) {
        return registry.getBeans(type, selector);
    }

    @Override
    public void recycle() {
        registry.recycle();
    }

    @Override
    public BeanRegistration registerBean(Class<?>[] interfaces, Object bean, Map<String, String> selector) {
        return registry.registerBean(interfaces, bean, selector);
    }

    @Override
    public Object unregisterBean(BeanRegistration registration) {
        return registry.unregisterBean(registration);
    }

}
