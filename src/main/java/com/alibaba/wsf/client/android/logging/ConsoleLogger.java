/*
 * Writes log records to a console stream for the logging classes that ConsoleLoggerFactory hands
 * out. Each log overload first asks the inherited isEnabled whether the record's level passes, and
 * only then builds the message text. The text is formatted with MessageFormatter. Every record
 * becomes one line, "[LEVEL][thread][logger name]message", written to a stream that all instances
 * share.
 */
package com.alibaba.wsf.client.android.logging;

import java.io.PrintStream;

/**
 * 直接输出日志到Console的Logger。
 * 
 * @see LogLevel
 */
public class ConsoleLogger extends AbstractLogger {
	/**
	 * Shared by every ConsoleLogger, so all loggers write to the same stream.
	 */
	private static PrintStream ps = System.out;

	protected ConsoleLogger(String name,LogLevel loglevel) {
		// The name is compressed once at construction, so each log line carries the short form,
		// e.g. "c.e.Foo" for "com.example.Foo".
		super(compressName(name),loglevel);
	}

	@Override
	public void log(LogLevel level,String msg) {
		if(isEnabled(level)) {
			// Produces a line such as "[WARN][main][c.e.Foo]disk low" and ends it with "\n" on
			// every platform.
			ps.format("[%s][%s][%s]%s\n",level.name(),Thread.currentThread().getName(),name,msg);
		}
	}

	@Override
	public void log(LogLevel level,String format,Object arg) {
		if(isEnabled(level)) {
			// The placeholder substitution runs only after the level check, so a disabled level
			// does no formatting work.
			FormattingTuple ft = MessageFormatter.format(format, arg);
			ps.format("[%s][%s][%s]%s\n",level.name(),Thread.currentThread().getName(),name, ft.getMessage());
		}
	}

	@Override
	public void log(LogLevel level,String format,Object argA,Object argB) {
		if(isEnabled(level)) {
			FormattingTuple ft = MessageFormatter.format(format, argA, argB);
			ps.format("[%s][%s][%s]%s\n",level.name(),Thread.currentThread().getName(),name, ft.getMessage());
		}
	}

	@Override
	public void log(LogLevel level,String format,Object ...arguments) {
		if(isEnabled(level)) {
			FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
			ps.format("[%s][%s][%s]%s\n",level.name(),Thread.currentThread().getName(),name, ft.getMessage());
		}
	}

	@Override
	public void log(LogLevel level, String msg, Throwable t) {
		if(isEnabled(level)) {
			ps.format("[%s][%s][%s]%s\n",level.name(),Thread.currentThread().getName(),name,msg);
			// The stack trace follows the header line on the same stream.
			t.printStackTrace(ps);
		}
	}
	/**
	 * 对日志记录器可继承类名进行层次压缩。
	 * 
     * 采用的压缩方式是：对于除了短类名之外的所有父类名都以单字母代替。
	 * 例如：
	 * 
	 * <pre>
	 * {@code
	 * 压缩前：com.alibaba.wsf.client.android.logging.ConsoleLogger
	 * 压缩后：c.a.w.c.a.l.ConsoleLogger
	 * }
	 * </pre>
	 * @param name 压缩前的日志记录器名(一般指Logger所在的类名）
	 * @return 压缩后的日志记录器名。
	 */
	private static String compressName(String name){
		// Example: "com.example.Foo" splits into [com, example, Foo], which gives "c.e.Foo"; a
		// name without dots is returned unchanged.
		StringBuilder compressNameBuilder = new StringBuilder();
		String[] parts = name.split("\\.");
		for(int i=0;i<parts.length-1;i++) {
			String part = parts[i];
			// Skips empty segments, so "a..B" gives [a, "", B] and results in "a.B" rather than a
			// stray dot.
			if(part.length()>0){
				compressNameBuilder.append(part.charAt(0));
				compressNameBuilder.append(".");
			}
		}
		// Guards names made only of dots: "." splits into an empty array, and without this check
		// parts[-1] would throw.
		if(parts.length>0){
			compressNameBuilder.append(parts[parts.length-1]);
		}
		return compressNameBuilder.toString();
	}
}
