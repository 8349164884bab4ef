/*
 * The BoneKit side's name for the SDK's log.
 */
package com.aliyun.alink.utils;

public class ALog extends com.aliyun.alink.linksdk.tools.ALog {
}
