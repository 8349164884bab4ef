package com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactTextShadowNode;

import javax.annotation.Nullable;

/**
 * Text shadow node that defaults to the icon font family, black text and no font scaling.
 */
public class BoneReactTextShadowNode extends ReactTextShadowNode {

        /**
         * Shared by every node built afterwards; setFontFamilyForIconFont must be called before
         * nodes are created for the change to apply.
         */
        private static String fontFamily = "alink";

        public static void setFontFamilyForIconFont(String fontFamily) {
                BoneReactTextShadowNode.fontFamily = fontFamily;
        }

        public BoneReactTextShadowNode() {
                // 默认都是icon font
                setFontFamily(fontFamily);
                // 默认黑色文字
                setColor(Color.BLACK);
                // 不缩放图标大小
                setAllowFontScaling(false);
        }

        /**
         * 解析HTML实体，得到IconFont字符
         */
        @ReactProp(name = "iconFont")
        public void setIconFont(@Nullable String label) {
                // Null or empty labels leave the current text unchanged. For example, "&#xe600;"
                // decodes to the single code point U+E600.
                if (!TextUtils.isEmpty(label)) {
                        setText(Html.fromHtml(label).toString());
                }
        }


}
