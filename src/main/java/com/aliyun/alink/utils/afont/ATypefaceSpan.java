/*
 * A TypefaceSpan that, for both drawing and measuring, sets the Typeface registered in
 * ATypefaceManager under its family, faking any bold or italic the paint asked for that the face
 * lacks.
 */
package com.aliyun.alink.utils.afont;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class ATypefaceSpan extends TypefaceSpan {
    private String family = null;

    private ATypefaceSpan(Parcel src) {
        super(src);
    }

    public ATypefaceSpan(String family) {
        super(family);
        this.family = family;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds, family);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, family);
    }

    private static void apply(Paint paint, String family) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        Typeface typeface = ATypefaceManager.getTypeface(family);
        if (null != typeface) {
            // Keeps only the styles the face lacks: a bold-italic paint (3) with a bold face (1)
            // leaves 2, so only the italic skew is faked.
            oldStyle &= ~typeface.getStyle();
        }

        if ((oldStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((oldStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }
}
