/*
 * Samples one pixel of a rendered view for the color picker. When the block runs against the
 * native view hierarchy, it resolves the view by tag, captures its drawing cache and passes that
 * bitmap with the sample coordinates to ColorPickerModule.createColorMap, handing any resulting
 * map to the JavaScript callback.
 */
package com.aliyun.alink.sdk.rn.external;

import android.graphics.Bitmap;
import android.view.View;

import com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker.ColorPickerModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

public class ColorSampleBlock implements UIBlock {
    final ColorPickerModule module;
    final int viewTag;
    final int sampleX;
    final int sampleY;
    final Callback callback;

    public ColorSampleBlock(ColorPickerModule module, int viewTag, int sampleX, int sampleY, Callback callback) {
        this.module = module;
        this.viewTag = viewTag;
        this.sampleX = sampleX;
        this.sampleY = sampleY;
        this.callback = callback;
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        // An unknown tag yields null, and the callback is then never invoked.
        View view = nativeViewHierarchyManager.resolveView(viewTag);
        if (view != null) {
            // The drawing cache has to be enabled before getDrawingCache is asked for a bitmap.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();

            WritableMap pixelColor = ColorPickerModule.createColorMap(module, bitmap, sampleX, sampleY);

            // A null map means no color was produced, and the callback is left uninvoked in that
            // case too.
            if (pixelColor != null) {
                callback.invoke(pixelColor);
            }
        }
    }
}
