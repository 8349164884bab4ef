/*
 * Builds ConsoleLogger instances, passing each one the level this factory holds when the logger is
 * created.
 */
package com.alibaba.wsf.client.android.logging;

/**
 * 创建{@link ConsoleLogger}的{@link LoggerFactory}。
 * 
 * @see LoggerFactory
 */
public class ConsoleLoggerFactory extends LoggerFactory {
	/**
	 * LoggerFactory's static initializer overwrites this default with the configured level.
	 */
	private LogLevel loglevel = LogLevel.DEBUG;
	@Override
	protected Logger newInstance(String name) {
		return new ConsoleLogger(name,this.loglevel);
	}

	@Override
	protected void setDefaultLoglevel(LogLevel loglevel) {
		this.loglevel = loglevel;
	}
}
