package com.aliyun.alink.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats epoch milliseconds as local date and time text.
 */
public class TimeUtils {

    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Time of day, for records of the current day.
     */
    public static String formatTime(long millis) {
        return format("HH:mm:ss", millis);
    }
}
