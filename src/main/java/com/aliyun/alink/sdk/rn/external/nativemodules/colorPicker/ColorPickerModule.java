/*
 * Lets JavaScript read the red, green and blue parts of one pixel of a rendered view. pick does
 * not read the pixel itself: it queues a ColorSampleBlock on the UI manager, carrying the view
 * tag, the coordinates and the callback, so the work runs later against the view hierarchy.
 * createColorMap is the static entry that outside code uses to turn a bitmap pixel into the map
 * sent back.
 */
package com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.aliyun.alink.sdk.rn.external.ColorSampleBlock;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

public class ColorPickerModule extends ReactContextBaseJavaModule {

        // 供UIBlock调用，读取指定像素的颜色
        public static WritableMap createColorMap(ColorPickerModule module, Bitmap bitmap, int x, int y) {
                return module.toColorMap(bitmap, x, y);
        }

        public ColorPickerModule(ReactApplicationContext reactContext) {
                super(reactContext);
        }

        @Override public String getName() {
                return "BoneColorPicker";
        }

        @ReactMethod
        public void pick(int viewTag, int x, int y, Callback callback) {
                ReactContext reactContext = getReactApplicationContext();
                if (reactContext != null) {
                        UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
                        // 获取View的样本数据
                        if (uiManager != null) {
                                uiManager.addUIBlock(new ColorSampleBlock(ColorPickerModule.this, viewTag, x, y, callback));
                        }
                }
        }

        /**
         * Returns null for a null bitmap and drops alpha; for example, pixel 0xFF336699 gives Red
         * 51, Green 102, Blue 153. Coordinates outside the bitmap make getPixel throw.
         */
        private WritableMap toColorMap(Bitmap bitmap, int x, int y) {
                WritableMap colorMap = null;
                if (bitmap != null) {
                        int color = bitmap.getPixel(x, y);

                        colorMap = Arguments.createMap();

                        colorMap.putInt("Blue", Color.blue(color));
                        colorMap.putInt("Green", Color.green(color));
                        colorMap.putInt("Red", Color.red(color));
                }
                return colorMap;
        }

}
