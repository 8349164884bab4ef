/*
 * Extracts a zip archive into a folder, one entry at a time, through a shared 8 KB buffer. It
 * refuses any entry whose resolved path lies outside the folder and reports the outcome only as a
 * boolean.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTool {

    /**
     * 把zip解压到目标目录，任何错误（包括跳出目标目录的条目）返回false
     */
    public boolean unzip(File zip, File destFolder) {
        if (zip == null || !zip.exists() || destFolder == null) {
            return false;
        }
        ZipInputStream zis = null;
        try {
            // The trailing separator stops a sibling folder such as "/data/out2" from passing the
            // prefix check against "/data/out".
            String destPath = destFolder.getCanonicalPath() + File.separator;
            if (!destFolder.exists() && !destFolder.mkdirs()) {
                return false;
            }
            zis = new ZipInputStream(new FileInputStream(zip));
            ZipEntry zipEntry;
            byte[] buffer = new byte[8192];
            while ((zipEntry = zis.getNextEntry()) != null) {
                File file = new File(destFolder, zipEntry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    // Returning at the first entry outside the folder leaves the entries already
                    // extracted on disk.
                    return false;
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creating the parent folders first handles archives that list a file before its
                // directory entry, or that have no directory entry at all.
                file.getParentFile().mkdirs();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    int len;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not at
                    // the end of the archive.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    // Closing in finally releases the output file even when a read or write
                    // throws.
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path, including the early returns; any error while closing is
            // ignored.
            close(zis);
        }
    }

    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
}
