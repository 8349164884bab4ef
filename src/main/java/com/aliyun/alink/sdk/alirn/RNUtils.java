/*
 * Two environment checks: whether the active network is available and connected or connecting, and
 * whether a path names a readable, non-empty regular file. Both return false on null or missing
 * input instead of failing.
 */
package com.aliyun.alink.sdk.alirn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;

public class RNUtils {
  public static String tag = "RNUtil";

  private static String frameBaseFileName = "frame_base.js";

  private static int bufferSize = 8192;

  /**
   * 网络是否可用
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = null;
    boolean available = false;
    if (context != null) {
      cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
          // A network that is still connecting already counts as available.
          if (networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
            available = true;
          }
        }
      }
    }
    return available;
  }

  /**
   * 文件是否存在、可读取且非空
   */
  public static boolean isFileValid(String fileName) {
    // A null or empty name returns false without touching the file system. Any exception thrown by
    // the checks is printed and also gives false.
    if (!TextUtils.isEmpty(fileName)) {
      try {
        File file = new File(fileName);
        if (file != null && file.isFile() && file.canRead() && file.exists() && file.length() > 0) {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

}
