package com.aliyun.alink.business.mtop;

public class MTopConfigure {
    /** prefix of an API name that doesn't start with "mtop" */
    public static String API_Pre = "mtop.openalink.";
    public static String TTID = "alink@android";
}
