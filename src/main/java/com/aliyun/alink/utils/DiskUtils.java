/*
 * Reports the total and available space of external storage and of the data partition, in bytes
 * and in truncated KB, MB and GB. Each byte figure comes from a StatFs on the directory: block
 * size times either the total or the available block count. The three package-level helpers use
 * the long StatFs getters on API 18 and later and the int ones before that. Each KB, MB and GB
 * variant divides the next smaller unit by 1024 with integer division.
 */
package com.aliyun.alink.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DiskUtils {

    /**
     * Returns 0 when external storage is not mounted, so a 0 result can also mean unmounted.
     */
    public static long getExternalStorageSize() {
        String state = Environment.getExternalStorageState();
        long blockCount = 0;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Both factors are long here, so the product is computed in long arithmetic.
            blockCount = getBlockSize(sf) * getBlockCount(sf);
        }
        return blockCount;
    }

    public static long getExternalStorageSizeInKB() {
        // Truncation happens at each step: 1,610,612,736 bytes give 1,572,864 KB, then 1536 MB,
        // then 1 GB.
        return getExternalStorageSize() / 1024;
    }

    public static long getExternalStorageSizeInMB() {
        return getExternalStorageSizeInKB() / 1024;
    }

    public static long getExternalStorageSizeInGB() {
        return getExternalStorageSizeInMB() / 1024;
    }

    /**
     * Counts available blocks, meaning those usable by apps, rather than all free blocks.
     */
    public static long getExternalStorageAvailableSize() {
        String state = Environment.getExternalStorageState();
        long blockSize = 0;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Like the total size, this is 0 when the state is anything other than mounted.
            blockSize = getBlockSize(sf) * getAvailableBlocks(sf);
        }
        return blockSize;
    }

    public static long getExternalStorageAvailableSizeInKB() {
        return getExternalStorageAvailableSize() / 1024;
    }

    public static long getExternalStorageAvailableSizeInMB() {
        return getExternalStorageAvailableSizeInKB() / 1024;
    }

    public static long getExternalStorageAvailableSizeInGB() {
        return getExternalStorageAvailableSizeInMB() / 1024;
    }

    /**
     * Unlike the external storage methods, the data directory is read without checking any state
     * first.
     */
    public static long getDataStorageSize() {
        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = getBlockSize(sf) * getBlockCount(sf);
        return blockSize;
    }

    public static long getDataStorageSizeInKB() {
        return getDataStorageSize() / 1024;
    }

    public static long getDataStorageSizeInMB() {
        return getDataStorageSizeInKB() / 1024;
    }

    public static long getDataStorageSizeInGB() {
        return getDataStorageSizeInMB() / 1024;
    }

    public static long getDataStorageAvailableSize() {
        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        // Also uses available blocks, so the result can be less than the partition's truly free
        // space.
        long blockSize = getBlockSize(sf) * getAvailableBlocks(sf);
        return blockSize;
    }

    public static long getDataStorageAvailableSizeInKB() {
        return getDataStorageAvailableSize() / 1024;
    }

    public static long getDataStorageAvailableSizeInMB() {
        return getDataStorageAvailableSizeInKB() / 1024;
    }

    public static long getDataStorageAvailableSizeInGB() {
        return getDataStorageAvailableSizeInMB() / 1024;
    }

    static long getBlockSize(StatFs sf) {
        long blockSize;
        // On older APIs the int results are widened to long on return, so callers still multiply
        // in long arithmetic.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = sf.getBlockSizeLong();
        } else {
            blockSize = sf.getBlockSize();
        }
        return blockSize;
    }

    static long getBlockCount(StatFs sf) {
        long blockCount;
        if (Build.VERSION.SDK_INT >= 18) {
            blockCount = sf.getBlockCountLong();
        } else {
            blockCount = sf.getBlockCount();
        }
        return blockCount;
    }

    static long getAvailableBlocks(StatFs sf) {
        long availableCount;
        if (Build.VERSION.SDK_INT >= 18) {
            availableCount = sf.getAvailableBlocksLong();
        } else {
            availableCount = sf.getAvailableBlocks();
        }
        return availableCount;
    }
}
