/*
 * Supplies a text view manager named BoneIconFont whose shadow nodes are BoneReactTextShadowNode,
 * so its text is set up for icon font glyphs. getNativeProps merges the props of this manager with
 * those of that shadow node, which lets JavaScript set iconFont.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont;

import com.facebook.react.uimanager.ViewManagerPropertyUpdater;
import com.facebook.react.views.text.ReactTextShadowNode;
import com.facebook.react.views.text.ReactTextViewManager;

import java.util.Map;

/**
 * 扩展IconFont的ViewManager
 */

public class IconFontViewManager extends ReactTextViewManager {
    @Override
    public String getName() {
        return "BoneIconFont";
    }

    @Override
    public ReactTextShadowNode createShadowNodeInstance() {
        return new BoneReactTextShadowNode();
    }

    @Override
    public Map<String, String> getNativeProps() {
        // 合并ViewManager和ShadowNode的属性
        return ViewManagerPropertyUpdater.getNativeProps(getClass(), BoneReactTextShadowNode.class);
    }

}
