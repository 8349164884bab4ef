/*
 * Rewrites image URLs so the CDN serves a given square size and quality, and snaps a requested
 * size to a fixed list of sizes. picUrlProcessWithQX is the entry point: it strips a "q" from the
 * quality string, then chooses a rewrite by host substring. galink and alinkappstore URLs get an
 * "@…w_…h_…q_1wh" option suffix, other taobao or alicdn URLs get their "_NxN" size token replaced
 * or a "_NxNqQ.jpg" suffix appended, and all other URLs come back unchanged. The Q75, Q80 and Q90
 * helpers only fix the quality argument, and getValidImageSize is separate from the rewriting.
 */
package com.aliyun.alink.tools;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//处理图片地址中的尺寸和质量参数
public class ImageUrlTools {
    /**
     * Must stay sorted ascending, because getValidImageSize stops at the first entry larger than
     * the requested size.
     */
    public final static int imageSize[] = { 30, 40, 60, 70, 72, 80, 100, 110, 120, 125, 130,
            145, 160, 170, 180, 190, 200, 210, 220, 230, 234, 240, 250, 270, 290,
            300, 310, 315, 320, 336, 350, 360, 400, 430, 460, 468, 480, 490, 540,
            560, 570, 580, 600, 640, 670, 720, 728, 760, 960, 970 };

    //通过尺寸查找可以使用的尺寸是否存在 如果不存在且允许调整，选取最为合适的尺寸
    public static int getValidImageSize(int willingSize, boolean allowAdjuestSize) {
        // -1 is what the caller gets when nothing fits and adjusting is not allowed.
        int ret = -1;
        // Keeps the largest entry that does not exceed willingSize. For example, 235 passes 234
        // and stops at 240, so 234 is returned. Any value above 970 runs through the whole table
        // and gets 970.
        for (int i = 0; i < imageSize.length && willingSize >= imageSize[i]; i++) {
            ret = imageSize[i];
        }

        // ret is still -1 only when willingSize is below the first entry. With adjusting allowed,
        // a request of 10 becomes 30.
        if (allowAdjuestSize && ret <= -1) {
            if (willingSize < imageSize[0]) {
                ret = imageSize[0];
            } else if (willingSize > imageSize[imageSize.length - 1]) {
                ret = imageSize[imageSize.length - 1];
            }
        }
        return ret;
    }

    public static String picUrlProcessWithQ75(String url, int size) {
        return picUrlProcessWithQX(url, size, "75");
    }

    public static String picUrlProcessWithQ80(String url, int size) {
        return picUrlProcessWithQX(url, size, "80");
    }

    public static String picUrlProcessWithQ90(String url, int size) {
        return picUrlProcessWithQX(url, size, "90");
    }

    /**
     * 处理原始图片地址信息
     *
     * @param url  原始图片url
     * @param size 返回的图片宽高的尺寸标准
     * @param qx   返回的指定压缩质量（0-100，越大压缩越小)
     * @return 返回处理过的图片地址
     */
    public static String picUrlProcessWithQX(String url, int size, String qx) {
        // Null or blank URLs are returned as they are, without any rewriting.
        if (url == null || url.trim().length() <= 0)
            return url;
        // " q80 " becomes "80", so callers may pass the quality with or without the q prefix.
        if (qx != null && qx.length() > 0)
            qx = qx.trim().replace("q", "");
        // This check must come before the alicdn branch, because galink.alicdn.com also contains
        // "alicdn" and would otherwise be sent to the default rewrite.
        if (url.contains("galink.alicdn.com") || url.contains("alinkappstore.alicdn.com")) {
            return picUrlProcessWithQX_galink(url, size, qx);
        } else if (url.contains("taobao") || url.contains("alicdn")) {
            // 处理taobao.com或者alicdn.com
            return picUrlProcessWithQX_default(url, size, qx);
        } else {
            return url;
        }
    }

    /**
     * 去掉原有的@参数，追加宽高、质量和_1wh后缀
     *
     * @param url 图片地址
     * @param size 图片尺寸
     * @param qx 图片质量
     * @return 逻辑后的图片地址
     */
    private static String picUrlProcessWithQX_galink(String url, int size, String qx) {
        String retUrl = url.trim();
        // Everything from the first "@" on is dropped so that old size and quality options are not
        // stacked. An "@" at index 0 is not treated this way.
        int loc = retUrl.indexOf("@");
        if (loc > 0)
            retUrl = retUrl.substring(0, loc);
        if (size > 0) {
            // For example, "x.png@50w_50h" with size 120 and quality "80" ends up as
            // "x.png@120w_120h_80q_1wh".
            retUrl += "@" + size + "w_" + size + "h";
        }

        if (qx != null && qx.length() > 0) {
            // When no size block was added, the quality opens the option block itself, so size 0
            // with "80" gives "x.png@80q_1wh".
            retUrl += (retUrl.contains("@") ? "_" : "@") + qx + "q";
        }
        // The "_1wh" marker is appended every time, even when neither size nor quality was added.
        retUrl += "_1wh";
        return retUrl;
    }

    /**
     * 控制阿里云图片质量
     *
     * @param url
     *            图片地址
     * @param size
     *            图片尺寸
     * @param qx
     *            图片质量
     * @return 返回处理后图片地址
     */
    public static String picUrlProcessWithQX_default(String url, int size, String qx) {
        String newurl = url;
        // 截断|
        int tmploc = newurl.indexOf('|');
        // Cuts at the first '|', which matches the '|'-joined forms listed in the sample comment
        // below.
        if (tmploc > 0) {
            newurl = newurl.substring(0, tmploc);
        }
        // 去空格
        newurl = newurl.replace(" ", "");
        // Size 120 with quality "80" gives "_120x120q80.jpg". An empty quality gives
        // "_120x120.jpg".
        String reg2 = "_" + size + "x" + size + (TextUtils.isEmpty(qx) ? "" : "q" + qx) + ".jpg";
        // This is the result when no size token is found: the token is just appended, so "a.png"
        // becomes "a.png_120x120q80.jpg".
        String retUrl = newurl + reg2;
        // _50x50|_50x50.jpg|_50x503dfd.jpg|_50x50q80.jpg
        // 完整正则表达式，大小写不敏感
        String reg1 = "_\\d+x\\d+\\.jpg";
        // replaceAll rewrites every match, not only the first. The pattern is case-insensitive, so
        // ".JPG" also counts as a full token.
        Pattern pattern = Pattern.compile(reg1, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(newurl);
        if (matcher.find()) {
            // 完整命中，替换为新的尺寸
            retUrl = matcher.replaceAll(reg2);
        } else {
            // A bare "_NxN" is the fallback: "a_50x50" becomes "a_120x120q80.jpg". Only the token
            // itself is replaced, so any text after it stays in place.
            reg1 = "_\\d+x\\d+";
            pattern = Pattern.compile(reg1, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(newurl);
            if (matcher.find()) {
                // 半命中.也可以理解为缺少jpg后缀
                retUrl = matcher.replaceAll(reg2);
            }
        }
        return retUrl;
    }
}
