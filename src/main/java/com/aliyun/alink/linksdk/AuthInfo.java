/*
 * Marker type for credentials passed to a NetChannel; it declares no members.
 */
package com.aliyun.alink.linksdk;

public interface AuthInfo {
}
