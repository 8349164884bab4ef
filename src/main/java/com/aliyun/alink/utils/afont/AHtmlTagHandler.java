/*
 * Turns afont and iconfont tags met by Html.fromHtml into styling spans over the enclosed text. On
 * an opening tag it reads the face, size and color attributes by reflection on the parser's
 * internal fields and drops a zero-width marker span holding them at the current end of the
 * output. On the closing tag it takes the last remaining marker, removes it, and applies typeface,
 * colour and size spans from the marker's offset to the current end. Missing or unreadable
 * attributes come back null, and a null property adds no span.
 */
package com.aliyun.alink.utils.afont;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;

import com.aliyun.alink.tools.ScreenTools;
import com.aliyun.alink.utils.ALog;

import java.lang.reflect.Field;

import org.xml.sax.XMLReader;

public class AHtmlTagHandler implements Html.TagHandler {
    private static final String TAG = "AHtmlTagHandler";

    public static final String HTML_TAG_AFONT = "afont";
    public static final String HTML_TAG_ICONFONT = "iconfont";
    public static final String HTML_PROPERTY_AFONT_COLOR = "color";
    public static final String HTML_PROPERTY_AFONT_SIZE = "size";
    public static final String HTML_PROPERTY_AFONT_FACE = "face";

    /**
     * Used only in endAFont, to convert the dp size to pixels.
     */
    private Context context = null;

    AHtmlTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag names match case-insensitively; any other tag passed here is left alone.
        if (!TextUtils.isEmpty(tag)) {
            if (HTML_TAG_AFONT.equalsIgnoreCase(tag) || HTML_TAG_ICONFONT.equalsIgnoreCase(tag)) {
                if (opening) {
                    String face = getProperty(xmlReader, HTML_PROPERTY_AFONT_FACE, null);
                    String size = getProperty(xmlReader, HTML_PROPERTY_AFONT_SIZE, null);
                    String color = getProperty(xmlReader, HTML_PROPERTY_AFONT_COLOR, null);
                    startAFont(output, new AFont(face, size, color));
                } else {
                    endAFont(context, output);
                }
            }
        }
    }

    private static void startAFont(Editable text, Object obj) {
        int len = text.length();
        // A zero-length SPAN_MARK_MARK span keeps this offset while the tag's content is appended
        // after it, and that exact flag is what getLast searches for.
        text.setSpan(obj, len, len, Spanned.SPAN_MARK_MARK);
    }

    private static void endAFont(Context context, Editable text) {
        int len = text.length();
        final Object obj = getLast(text, AFont.class);
        // where is the offset the content began at; a negative value, or content of zero length
        // (where == len), skips all styling below.
        final int where = text.getSpanStart(obj);
        // Removing the marker first means a later closing tag cannot find and reuse it.
        text.removeSpan(obj);
        AFont a_font = null;
        try {
            a_font = (AFont) obj;
        } catch (Exception e) {

        }
        if (where >= 0 && where != len && a_font != null) {
            if (a_font.face != null && a_font.face.trim().length() > 0) {
                // A family registered in ATypefaceManager gets ATypefaceSpan, which draws the
                // registered Typeface; any other name is passed to a plain TypefaceSpan.
                final Object face_span = ATypefaceManager.isInstalled(a_font.face) ? new ATypefaceSpan(a_font.face) : new TypefaceSpan(a_font.face);
                text.setSpan(face_span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (a_font.color != null && a_font.color.trim().length() > 0) {
                a_font.color = a_font.color.trim();
                // "@name" is looked up as an android system colour resource, e.g. "@black"
                // resolves android.R.color.black; an unknown name gives id 0 and no span.
                if (a_font.color.startsWith("@")) {
                    Resources res = Resources.getSystem();
                    String name = a_font.color.substring(1);
                    int colorRid = res.getIdentifier(name, "color", "android");
                    if (colorRid != 0) {
                        ColorStateList colorList = res.getColorStateList(colorRid);
                        // The TextAppearanceSpan sets only the text colour, as a state list;
                        // family, style and size are left unset.
                        text.setSpan(new TextAppearanceSpan(null, 0, 0, colorList, null), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    try {
                        int color = Color.parseColor(a_font.color);
                        // Alpha is forced to opaque: "#80FF0000" parses to 0x80FF0000 and becomes
                        // 0xFFFF0000.
                        color |= 0xFF000000;
                        text.setSpan(new ForegroundColorSpan(color), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IllegalArgumentException e) {
                        // An unparseable colour string is logged and no colour span is added.
                        ALog.e(TAG, "endAFont()", e);
                    }
                }
            }

            if (a_font.size != null && a_font.size.trim().length() > 0) {
                AbsoluteSizeSpan sizeSpan = null;
                try {
                    // The size is read as dp and truncated to whole pixels; AbsoluteSizeSpan gets
                    // false because the value is already in pixels. An unparseable size leaves
                    // sizeSpan null and is skipped.
                    float dpSize = Float.parseFloat(a_font.size);
                    int size = (int) ScreenTools.convertDp2Px(context, dpSize);
                    sizeSpan = new AbsoluteSizeSpan(size, false);
                } catch (Exception e) {
                }
                if (sizeSpan != null) {
                    text.setSpan(sizeSpan, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }

    // Get the marked span of the specified tag
    private static Object getLast(Editable text, Class kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);
        Object ret = null;
        // Scans from the end and returns the first entry whose flags are exactly SPAN_MARK_MARK,
        // or null when there is none.
        for (int i = objs != null ? objs.length - 1 : -1; i >= 0; i--) {
            if (Spanned.SPAN_MARK_MARK == text.getSpanFlags(objs[i])) {
                ret = objs[i];
                break;
            }
        }
        return ret;
    }

    // [attention]: this method is not a common way: require android system has the inner member ([data] and [length]) names
    // which different from different android version
    private static String getProperty(XMLReader xmlReader, String propertyName, String defaultValue) {
        String ret = defaultValue;
        if (xmlReader != null) {
            if (!TextUtils.isEmpty(propertyName)) {
                try {
                    // Follows the reader's theNewElement, then its theAtts, then that object's
                    // data array and length. Any missing field or wrong type lands in the catch
                    // below.
                    Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                    elementField.setAccessible(true);
                    Object element = elementField.get(xmlReader);
                    Field attsField = element.getClass().getDeclaredField("theAtts");
                    attsField.setAccessible(true);
                    Object atts = attsField.get(element);
                    Field dataField = atts.getClass().getDeclaredField("data");
                    dataField.setAccessible(true);
                    String[] data = (String[]) dataField.get(atts);
                    Field lengthField = atts.getClass().getDeclaredField("length");
                    lengthField.setAccessible(true);
                    int len = (Integer) lengthField.get(atts);
                    // Each attribute takes five slots, matched by local name with the value four
                    // slots later: for the second attribute (i = 1) the name is data[6] and the
                    // value data[9]. If a name repeats, the last match wins.
                    for (int i = 0; i < len; i++) {
                        // attribute inner implement mode:
                        // data[5*i + 0] -- The qualified name (prefix:localpart or localpart)
                        // data[5*i + 1] -- localpart
                        // data[5*i + 2] -- URI
                        // data[5*i + 3] -- Attribute type
                        // data[5*i + 4] -- Attribute value
                        // consider as namespace is null and namespaceAware is false (namespace is "")
                        if (propertyName.equals(data[5 * i + 1])) {
                            ret = data[5 * i + 4];
                        }
                    }
                } catch (Exception ex) {
                    // On a reflection failure the result is null even when a default was passed.
                    ret = null;
                    ALog.e(TAG, "handleTag()", ex);
                }
            }
        }
        return ret;
    }

    /**
     * Holds the raw attribute strings between the opening and closing tag; the instance itself is
     * the marker span.
     */
    private static class AFont {
        public String face = null;
        public String size = null;
        public String color = null;

        public AFont(String face, String size, String color) {
            this.face = face;
            this.size = size;
            this.color = color;
        }
    }
}
