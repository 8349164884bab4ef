/*
 * Formats dates as text by pattern and rewrites a date string from one pattern to another. A new
 * SimpleDateFormat is created on every call, using the default locale and time zone.
 */
package com.dalnotra.DalnotraSmart.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

    /**
     * 当前时间按 pattern 格式化
     */
    public static String getStringDate(String pattern) {
        return dateToStr(new Date(), pattern);
    }

    public static String dateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 把 src 按 srcPattern 读出，再按 dstPattern 写出；读不出时原样返回
     */
    public static String format(String src, String srcPattern, String dstPattern) {
        try {
            return dateToStr(new SimpleDateFormat(srcPattern).parse(src), dstPattern);
        } catch (ParseException e) {
            // Input that cannot be parsed is returned unchanged. A malformed pattern throws
            // IllegalArgumentException instead, and that exception is not caught here.
            return src;
        }
    }
}
