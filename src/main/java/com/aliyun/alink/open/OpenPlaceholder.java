/*
 * Declares an empty public class with no members or behavior.
 */
package com.aliyun.alink.open;

public class OpenPlaceholder {}
