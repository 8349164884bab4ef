/*
 * Parses trimmed strings to double or int, returning 0 when the text is null or not a number.
 */
package com.dalnotra.DalnotraSmart.utils;

/**
 * 字符串转数字，读不出时为 0
 */
public class StringUtil {

    public static double parseDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseInt(String str) {
        try {
            // Integer.parseInt also fails on "3.5" and on values outside the int range, and both
            // cases give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
