package com.alibaba.wsf.client.android.logging;

/**
 * 表示日志级别的枚举类型。
 * 
 * <p>
 * 日志级别分为5种：{@link #TRACE}、{@link #DEBUG}、{@link #INFO}、{@link #WARN}、{@link #ERROR}，
 * 日志级别可比较。优先级从低到高为：TRACE < DEBUG < INFO < WARN < ERROR。
 * </p>
 * 
 * @see AbstractLogger#isEnabled(LogLevel)
 */
public enum LogLevel{
	/**
	 * 日志级别——跟踪。
	 * 
	 */
	TRACE,
	
	/**
	 * 日志级别——调试。
	 * 
	 */
	DEBUG,
	
	/**
	 * 日志级别——信息。
	 * 
	 */
	INFO,
	
	/**
	 * 日志级别——警告。
	 * 
	 */
	WARN,
	
	/**
	 * 日志级别——错误。
	 * 
	 */
	ERROR;
	
	/**
	 * 通过日志级别字符串，获取其对应的枚举类型。
	 * @param loglevelString	日志级别字符串。
	 * @return 日志级别枚举对象，如果没有匹配，则返回null。
	 */
	public static LogLevel get(String loglevelString){
		for(LogLevel level:LogLevel.values()){
			// The match ignores case, so "warn" and "WARN" both give WARN; a null or unknown
			// string gives null.
			if(level.toString().equalsIgnoreCase(loglevelString)){
				return level;
			}
		}
		return null;
	}
}
