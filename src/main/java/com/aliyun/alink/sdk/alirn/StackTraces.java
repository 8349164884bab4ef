/*
 * Renders a throwable as text in the style of printStackTrace. The output is its toString, one
 * "at" line per frame, then its suppressed exceptions and its cause chain, each rendered by the
 * same recursive routine.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Build;

public class StackTraces {

    public static String toStackString(Throwable error) {
        if (error == null) {
            // A null throwable yields an empty string rather than an exception.
            return "";
        } else {
            StringBuilder _builder = new StringBuilder();
            appendThrowable(error, "", _builder);
            return _builder.toString();
        }
    }

    private static void appendThrowable(Throwable error, String indent, StringBuilder out) {
        // The header line ends with \r\n, while the frame lines end with only \n.
        out.append(error.toString()).append("\r\n");
        StackTraceElement[] stackTraceElements = error.getStackTrace();
        int i;
        if (stackTraceElements != null) {
            for (i = 0; i < stackTraceElements.length; i++) {
                out.append(indent);
                out.append("\tat ");
                out.append(stackTraceElements[i].toString());
                out.append("\n");
            }
        }

        // getSuppressed is only available from API 19, so older devices leave suppressed
        // exceptions out of the text.
        if (Build.VERSION.SDK_INT >= 19) {
            Throwable[] suppressed = error.getSuppressed();
            if (suppressed != null) {
                Throwable[] suppressedArray = suppressed;
                int length = suppressed.length;

                for (i = 0; i < length; ++i) {
                    Throwable suppressedError = suppressedArray[i];
                    out.append("\tSuppressed: ");
                    // Suppressed entries always use a single tab of indent, whatever the current
                    // depth.
                    appendThrowable(suppressedError, "\t", out);
                }
            }
        }

        Throwable cause = error.getCause();
        if (cause != null) {
            out.append(indent);
            out.append("Caused by: ");
            // The cause keeps the parent's indent, so a chain of causes stays at one depth.
            appendThrowable(cause, indent, out);
        }

    }
}
