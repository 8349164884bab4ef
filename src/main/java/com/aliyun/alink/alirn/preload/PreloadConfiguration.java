/*
 * Supplies the settings the instance pool checks in initialize: the module name and bundle URL
 * must be non-empty, and reuse is refused unless pre-render is also on.
 */
package com.aliyun.alink.alirn.preload;

public interface PreloadConfiguration {
    /**
     * react native的模块名称
     */
    String getModuleName();

    /**
     * bundle的jsBundle地址
     */
    String getBundleUrl();

    /**
     * preload的最小实例数量，[1,3]
     */
    int getMinInstanceNumber();

    /**
     * preload的最大实例数量，[最小实例数量,5]
     */
    int getMaxInstanceNumber();

    /**
     * 是否启用了预渲染
     */
    boolean isPreRenderEnable();

    /**
     * 是否启用复用
     */
    boolean isReuseEnable();
}
