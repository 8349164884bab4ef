package com.alibaba.wsf.client.android.logging;

/**
 * 用于创建日志的工厂抽象类。
 * 
 * <p>
 * 默认日志工厂为{@link ConsoleLoggerFactory}，用于创建直接输出到控制台的{@link ConsoleLogger}日志。
 * </p>
 * 
 * @see LoggerFactory
 * @see AbstractLogger
 */
public abstract class LoggerFactory {
	private static volatile LoggerFactory defaultFactory = null;
	private static LogLevel DEFAULT_LOGLEVEL = LogLevel.WARN;

	/**
	 * 设置初始日志。
	 * 
	 * <p>
	 * 初始日志为输出到Console的日志 {@code ConsoleLogger },默认日志级别为{@link LogLevel#WARN},
	 * 如果需要修改，通过系统变量 {@code wsf.client.loglevel} 设置，例如:<br> 
	 * 方法一：在vm参数列表中加入 {@code -Dwsf.client.loglevel=DEBUG} 参数。<br>
	 * 方法二：在程序的最外层代码类中加入 {@code System.setProperty("wsf.client.loglevel","DEBUG");} 调用。
	 * </p>
	 *
	 */
	static{
		String name = LoggerFactory.class.getName();
		
		ConsoleLoggerFactory f = new ConsoleLoggerFactory();
		// When the property is unset or unrecognised, LogLevel.get returns null and the level
		// falls back to WARN.
		String loglevelString = System.getProperty("wsf.client.loglevel");
		LogLevel loglevel = LogLevel.get(loglevelString);
		if(loglevel==null){
			loglevel = LoggerFactory.DEFAULT_LOGLEVEL;
		}
		f.setDefaultLoglevel(loglevel);
		// This debug line prints only if the chosen level is DEBUG or lower.
		f.newInstance(name).debug("Using console logger as the default logging framework");
		// The factory is published only after its level is set, so no caller sees it at its
		// built-in DEBUG level.
		LoggerFactory.defaultFactory = f;
	}

	/**
	 * 设置初始日志级别，修改{@code DEFAULT_LOGLEVEL}并自动设置{@code defaultFactory}的日志级别。
	 * @param loglevelString 要映射成的日志级别。
	 * 如：{@code debug, info, warn, error}。
	 */
	public static void setDefaultLoglevel(String loglevelString){
		LogLevel loglevel = LogLevel.get(loglevelString);
		// An unknown string keeps the current default level rather than resetting it to WARN.
		if(loglevel==null){
			loglevel = LoggerFactory.DEFAULT_LOGLEVEL;
		}
		DEFAULT_LOGLEVEL = loglevel;
		if(defaultFactory!=null){
			// This changes only loggers created later; loggers that already exist keep the level
			// they were given.
			defaultFactory.setDefaultLoglevel(DEFAULT_LOGLEVEL);
		}
	}

	/**
	 * 获取默认的日志工厂。
	 * @return 默认的日志工厂。
	 */
	public static LoggerFactory getDefaultFactory() {
		return defaultFactory;
	}

	/**
	 * 设置由本类来创建日志记录器对象的工厂对象。
	 * @param defaultFactory
	 * 				由本类创建日志记录器（{@link Logger}）对象的工厂对象。
	 */
	public static void setDefaultFactory(LoggerFactory defaultFactory) {
		if (defaultFactory == null) {
			throw new NullPointerException("defaultFactory");
		}
		// Replacing the factory does not pass DEFAULT_LOGLEVEL on to it; the new factory keeps its
		// own level.
		LoggerFactory.defaultFactory = defaultFactory;
	}


	/**
	 * 以传入的类名为标识返回日志记录器对象。
	 * 
	 * <p>
	 * 该方法等价于调用 {@code getInstance(clazz.getName()) }方法。
	 * </p>
	 * 
	 * @param clazz
	 *            要创建记录器的对应类。
	 * @return 记录器对象。
	 */
	public static Logger getInstance(Class<?> clazz) {
		return getInstance(clazz.getName());
	}

	/**
	 * 以传入的名字为标识返回日志记录器对象。
	 * 
	 * <p>
	 * 该方法等价于调用默认日志工厂{@code defaultFactory}的newInstance(name)方法。
	 * </p>
	 * 
	 * @param name
	 *            要创建的日志记录器名。
	 * @return 日志记录器对象。
	 */
	public static Logger getInstance(String name) {
		// Each call creates a new logger, with no caching by name.
		return getDefaultFactory().newInstance(name);
	}

	/**
	 * 为传入名字创建一个记录器并返回。
	 * 
	 * @param	name
	 * 				要创建日志记录器的对应的名字。
	 * @return 日志记录器对象。
	 */
	protected abstract Logger newInstance(String name);

	/**
	 * 设置日志默认日志级别。
	 * @param loglevel 默认日志级别
	 */
	protected abstract void setDefaultLoglevel(LogLevel loglevel);
}
