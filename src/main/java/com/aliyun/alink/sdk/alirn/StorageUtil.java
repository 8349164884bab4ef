/*
 * Reports total and free space of external storage and of the data partition as block count times
 * block size. The KB and MB variants come from repeated integer division by 1024. The block
 * helpers use the long-returning StatFs getters on API 18 and later and the older int getters
 * below that.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    /** 获取SD卡的总容量(bytes) */
    public static long getExternalTotalBytes() {
        // Stays 0 when external storage is not mounted, so the KB and MB variants also return 0.
        long size = 0;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSize(stat);
            long totalBlocks = getBlockCount(stat);
            // For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, 4,000,000 KB
            // and 3906 MB, with the fraction dropped.
            size = totalBlocks * blockSize;
        }
        return size;
    }

    /** 获取SD卡的总容量(kb) */
    public static long getExternalTotalKb() {
        return getExternalTotalBytes() / 1024;
    }

    /** 获取SD卡的总容量(mb) */
    public static long getExternalTotalMb() {
        return getExternalTotalKb() / 1024;
    }

    /** 获取SD卡的空闲容量(bytes) */
    public static long getExternalFreeBytes() {
        long size = 0;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSize(stat);
            // Counts only the blocks available to applications, which can be fewer than all free
            // blocks.
            long availableBlocks =getAvailableBlocks(stat);
            size = availableBlocks * blockSize;
        }
        return size;
    }

    /** 获取SD卡的空闲容量(kb) */
    public static long getExternalFreeKb() {
        return getExternalFreeBytes() / 1024;
    }

    /** 获取SD卡的空闲容量(mb) */
    public static long getExternalFreeMb() {
        return getExternalFreeKb() / 1024;
    }

    /** 获取机身内存的总容量(bytes) */
    public static long getInternalTotalBytes() {
        // Unlike the external methods, this one does not check mount state before reading the data
        // directory.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = getBlockSize(stat);
        long totalBlocks = getBlockCount(stat);
        return totalBlocks * blockSize;
    }

    /** 获取机身内存的空闲容量(bytes) */
    public static long getInternalFreeBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = getBlockSize(stat);
        long availBlocks = getAvailableBlocks(stat);
        return availBlocks * blockSize;
    }

    /** 获取机身内存的空闲容量(kb) */
    public static long getInternalFreeKb() {
        return getInternalFreeBytes() / 1024;
    }

    /** 获取机身内存的空闲容量(mb) */
    public static long getInternalFreeMb() {
        return getInternalFreeKb() / 1024;
    }

    @SuppressWarnings("deprecation")
    static long getBlockSize(StatFs stat) {
        // Below API 18 the int result is widened to long, so callers multiply in long arithmetic
        // either way.
        return (Build.VERSION.SDK_INT >= 18)
                ? stat.getBlockSizeLong() : stat.getBlockSize();
    }

    @SuppressWarnings("deprecation")
    static long getBlockCount(StatFs stat) {
        return (Build.VERSION.SDK_INT >= 18)
                ? stat.getBlockCountLong() : stat.getBlockCount();
    }

    @SuppressWarnings("deprecation")
    static long getAvailableBlocks(StatFs stat) {
        return (Build.VERSION.SDK_INT >= 18)
                ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
    }

}
