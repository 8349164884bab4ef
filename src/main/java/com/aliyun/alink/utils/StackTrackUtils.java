/*
 * Renders a throwable as text in the layout of a Java stack trace: its own line, one tab-indented
 * "at" line per frame, then each suppressed throwable and the cause chain, all written by
 * recursion into one shared StringBuilder.
 */
package com.aliyun.alink.utils;

import android.os.Build;

public class StackTrackUtils {
    public static String dumpStackTrace(Throwable e) {
        // A null throwable yields the empty string, not null.
        String value = "";
        if (e != null) {
            StringBuilder sb = new StringBuilder();
            dumpStackTrace(e, "", sb);
            value = sb.toString();
        }
        return value;
    }

    private static void dumpStackTrace(Throwable e, final String intent,
                                       StringBuilder sb) {
        sb.append(e.toString()).append("\r\n");
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        if (stackTraceElements != null) {
            for (int i = 0; i < stackTraceElements.length; i++) {
                sb.append(intent).append("\t").append("at ")
                        .append(stackTraceElements[i].toString()).append("\n");
            }
        }

        // Throwable.getSuppressed exists only from API 19, so older devices skip suppressed
        // throwables.
        if (Build.VERSION.SDK_INT >= 19) {
            Throwable[] suppressed = e.getSuppressed();
            if (suppressed != null) {
                for (Throwable throwable : suppressed) {
                    sb.append("\t").append("Suppressed: ");
                    dumpStackTrace(throwable, "\t", sb);
                }
            }
        }

        Throwable cause = e.getCause();
        if (cause != null) {
            sb.append(intent).append("Caused by: ");
            dumpStackTrace(cause, intent, sb);
        }
    }
}
