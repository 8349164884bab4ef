/*
 * Creates a fresh file path for a photo or video in a "XiaoZhi" folder on external storage, and
 * hands saved files to the media scanner. getMediaFile checks that storage is mounted, picks the
 * public Pictures directory or the storage root from the dir flag, and creates the folder. It then
 * names the file from extraName or a timestamp and deletes any file already at that path.
 * getMediaFileUri wraps that result as a file Uri, and refreshGalleryForFile passes a path to
 * MediaScannerConnection so the gallery indexes it.
 */
package com.aliyun.alink.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成媒体文件路径并刷新系统相册
 */
public class MediaFileTools {

    private static final String TAG = "MediaFileTools";

    /**
     * The dir and type flags. A value outside these makes getMediaFile return null.
     */
    public static final int MEDIA_DIR_PUBLIC = 1;
    public static final int MEDIA_DIR_PRIVATE = 2;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 判断SD卡是否可用
     *
     * @return true : 可用<br>false : 不可用
     */
    public static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 刷新Android系统相册
     *
     * @param filePath The file path.
     */
    public static void refreshGalleryForFile(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // A null MIME type lets the scanner infer the type from the file extension. No
            // callback is given, so completion is never reported.
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
        }
    }

    public static Uri getMediaFileUri(int type, int dir, String extraName) {
        File newFile = getMediaFile(type, dir, extraName);
        // Null when storage is not mounted, when the folder cannot be created, or when type or dir
        // is not recognized.
        return newFile == null ? null : Uri.fromFile(newFile);
    }

    public static File getMediaFile(int type, int dir, String extraName) {
        File newFile = null;
        if (isSDCardValid()) {
            File mediaStorageDir = null;
            if (dir == MEDIA_DIR_PUBLIC) {
                // 获取系统公共目录
                mediaStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        , "XiaoZhi");
            } else if (dir == MEDIA_DIR_PRIVATE) {
                // 外部存储根目录下的目录
                mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "XiaoZhi");
            }
            if (mediaStorageDir != null) {
                // mkdirs is tried only if the folder is missing. If it fails, the method returns
                // null.
                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
                    Log.d(TAG, "failed to create directory");
                }else {
                    // Timestamps have one-second resolution, so two calls in the same second with
                    // no extraName produce the same name and reach the delete step below.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    if (!TextUtils.isEmpty(extraName)) {
                        timeStamp = extraName;
                    }
                    if (type == MEDIA_TYPE_IMAGE) {
                        newFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                    } else if (type == MEDIA_TYPE_VIDEO) {
                        newFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
                    }
                    // A file with the same name is removed so the caller starts from an empty
                    // path. The result of delete is not checked.
                    if (newFile != null && newFile.exists()) {
                        //删除原有的文件
                        newFile.delete();
                    }
                }
            }
        }
        return newFile;
    }

}
