/*
 * A subclass implements only the five abstract log overloads. Each of the twenty level methods
 * forwards its arguments unchanged to the overload of the same shape, tagged with its LogLevel.
 * The threshold is fixed at construction, while the name field stays mutable and visible to
 * subclasses.
 */
package com.alibaba.wsf.client.android.logging;

/**
 * 按日志级别过滤并把各级别的调用交给 log(...) 的日志记录器基类。
 */
public abstract class AbstractLogger implements Logger {

	protected String name;

	private final LogLevel loglevel;

	protected AbstractLogger(String name, LogLevel loglevel) {
		this.name = name;
		this.loglevel = loglevel;
	}

	/**
	 * A level is enabled when it is at or above the logger's level.
	 */
	public boolean isEnabled(LogLevel level) {
		// Enum compareTo follows the declaration order of LogLevel, so the threshold itself
		// returns true, and so does every constant declared after it.
		return level.compareTo(loglevel) >= 0;
	}

	/**
	 * The overloads have the same shapes as the Logger methods: plain message, one argument, two
	 * arguments, varargs, and message with throwable.
	 */
	public abstract void log(LogLevel level, String msg);

	public abstract void log(LogLevel level, String format, Object arg);

	public abstract void log(LogLevel level, String format, Object argA, Object argB);

	public abstract void log(LogLevel level, String format, Object... arguments);

	public abstract void log(LogLevel level, String msg, Throwable t);

	@Override
	public void debug(String msg) {
		// None of the level methods here checks isEnabled before forwarding, so any filtering must
		// happen inside the log overloads.
		log(LogLevel.DEBUG, msg);
	}

	@Override
	public void debug(String format, Object arg) {
		log(LogLevel.DEBUG, format, arg);
	}

	@Override
	public void debug(String format, Object argA, Object argB) {
		log(LogLevel.DEBUG, format, argA, argB);
	}

	@Override
	public void debug(String format, Object... arguments) {
		// arguments is typed Object[], so Java picks the varargs log overload over the
		// single-Object one and passes the array as it is rather than wrapping it in another
		// array.
		log(LogLevel.DEBUG, format, arguments);
	}

	@Override
	public void debug(String msg, Throwable t) {
		log(LogLevel.DEBUG, msg, t);
	}

	@Override
	public void info(String msg) {
		log(LogLevel.INFO, msg);
	}

	@Override
	public void info(String format, Object arg) {
		log(LogLevel.INFO, format, arg);
	}

	@Override
	public void info(String format, Object argA, Object argB) {
		log(LogLevel.INFO, format, argA, argB);
	}

	@Override
	public void info(String format, Object... arguments) {
		log(LogLevel.INFO, format, arguments);
	}

	@Override
	public void info(String msg, Throwable t) {
		log(LogLevel.INFO, msg, t);
	}

	@Override
	public void warn(String msg) {
		log(LogLevel.WARN, msg);
	}

	@Override
	public void warn(String format, Object arg) {
		log(LogLevel.WARN, format, arg);
	}

	@Override
	public void warn(String format, Object argA, Object argB) {
		log(LogLevel.WARN, format, argA, argB);
	}

	@Override
	public void warn(String format, Object... arguments) {
		log(LogLevel.WARN, format, arguments);
	}

	@Override
	public void warn(String msg, Throwable t) {
		log(LogLevel.WARN, msg, t);
	}

	@Override
	public void error(String msg) {
		log(LogLevel.ERROR, msg);
	}

	@Override
	public void error(String format, Object arg) {
		log(LogLevel.ERROR, format, arg);
	}

	@Override
	public void error(String format, Object argA, Object argB) {
		log(LogLevel.ERROR, format, argA, argB);
	}

	@Override
	public void error(String format, Object... arguments) {
		log(LogLevel.ERROR, format, arguments);
	}

	@Override
	public void error(String msg, Throwable t) {
		log(LogLevel.ERROR, msg, t);
	}
}
