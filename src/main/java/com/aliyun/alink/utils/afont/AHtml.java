package com.aliyun.alink.utils.afont;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * support HTML-like tags on TextView
 * <p>
 * tag
 * <iconfont color="red" face="aerfont" size="22">&#xe600;</iconfont>
 * <p>
 * attribute
 * color: a color string, or @name of an android system color
 * size: unit is dp
 * face: aerfont
 */

public final class AHtml {
    /**
     * Returns displayable styled text from the provided HTML string.
     * Any <iconfont></iconfont> tags in the HTML will display
     * as a AerFont style/color/size text.
     *
     * @param context the context of the TextView
     * @param source  An HTML string.
     * @return The text.
     */
    public static Spanned fromHtml(Context context, String source) {
        return TextUtils.isEmpty(source) ?
                (new SpannableStringBuilder()) :
                Html.fromHtml(source, null, new AHtmlTagHandler(context));
    }
}
