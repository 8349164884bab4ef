/*
 * Logger with four levels, each offering five call shapes: plain text, a format with one, two or
 * any number of arguments, and text with a throwable.
 */
package com.alibaba.wsf.client.android.logging;

/**
 * 日志记录器接口；格式串中的"{}"依次由参数替换。
 */
public interface Logger {

	void debug(String msg);

	void debug(String format, Object arg);

	void debug(String format, Object argA, Object argB);

	/**
	 * Calls with three or more format arguments resolve to this overload; one or two arguments
	 * resolve to the fixed-arity ones.
	 */
	void debug(String format, Object... arguments);

	void debug(String msg, Throwable t);

	void info(String msg);

	void info(String format, Object arg);

	void info(String format, Object argA, Object argB);

	void info(String format, Object... arguments);

	void info(String msg, Throwable t);

	void warn(String msg);

	void warn(String format, Object arg);

	void warn(String format, Object argA, Object argB);

	void warn(String format, Object... arguments);

	void warn(String msg, Throwable t);

	void error(String msg);

	void error(String format, Object arg);

	void error(String format, Object argA, Object argB);

	void error(String format, Object... arguments);

	void error(String msg, Throwable t);
}
