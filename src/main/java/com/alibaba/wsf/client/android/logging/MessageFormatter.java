package com.alibaba.wsf.client.android.logging;

import java.util.Arrays;

/**
 * Replaces each "{}" in a format, left to right, with the next argument; arrays are shown by
 * their elements. Unused arguments are dropped, missing ones leave "{}" in place.
 */
public final class MessageFormatter {

	private MessageFormatter() {
	}

	public static FormattingTuple format(String format, Object arg) {
		return arrayFormat(format, new Object[] { arg });
	}

	public static FormattingTuple format(String format, Object argA, Object argB) {
		return arrayFormat(format, new Object[] { argA, argB });
	}

	public static FormattingTuple arrayFormat(String format, Object[] arguments) {
		if (format == null || arguments == null) {
			return new FormattingTuple(format);
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (Object argument : arguments) {
			int at = format.indexOf("{}", from);
			if (at < 0) {
				break;
			}
			sb.append(format, from, at).append(toText(argument));
			from = at + 2;
		}
		sb.append(format.substring(from));
		return new FormattingTuple(sb.toString());
	}

	private static String toText(Object o) {
		if (o instanceof Object[]) {
			return Arrays.deepToString((Object[]) o);
		}
		if (o instanceof byte[]) {
			return Arrays.toString((byte[]) o);
		}
		if (o instanceof int[]) {
			return Arrays.toString((int[]) o);
		}
		return String.valueOf(o);
	}
}
