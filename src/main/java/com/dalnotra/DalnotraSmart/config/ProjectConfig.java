/*
 * Holds compile-time switches for debug and test modes, both turned on.
 */
package com.dalnotra.DalnotraSmart.config;

public class ProjectConfig {
	public static final boolean DEBUG_MODE = true;
	//测试模式
	public static final boolean TEST_MODE = true;

}
