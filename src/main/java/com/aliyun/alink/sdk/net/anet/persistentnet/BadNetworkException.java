/*
 * Checked exception with no fields or constructors of its own.
 */
package com.aliyun.alink.sdk.net.anet.persistentnet;

public class BadNetworkException extends Exception {
}
