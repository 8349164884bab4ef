/*
 * Stores config strings on disk through DiskLruCache in one directory, one string per key. Each
 * read, write and delete first calls openCache, which opens the cache lazily and reopens it after
 * deleteCache has set it back to null. If opening fails the field stays null and the calls return
 * without effect, with readCache giving an empty string. Keys are lowercased before every lookup,
 * so keys that differ only in case share one entry.
 */
package com.aliyun.alink.business.configmanager;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class ConfigDiskCache {

    private Context            context;
    private DiskLruCache       cache;
    private String             directory;

    public ConfigDiskCache(Context context, String directory){
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        if (TextUtils.isEmpty(directory)) {
            throw new RuntimeException("directory can not be null");
        }
        this.context = context;
        this.directory = directory;
    }

    /**
     * mkdir creates only the last directory level. The cache is opened with one value per key and
     * a size limit of 1024*1024*10 = 10,485,760 bytes (10 MiB).
     */
    void openCache() {
        if (cache == null ) {
            File cacheFile = new File(this.directory);
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
            try {
                cache = DiskLruCache.open(cacheFile,20160722,1,1024*1024*10);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void abortEditor(DiskLruCache.Editor editor){
        if (editor != null) {
            try {
                editor.abort();
            } catch (IOException e) {
            }
        }
    }

    void writeCache(String key,String value){
        openCache();
        key = key.toLowerCase();
        if (cache != null) {
            DiskLruCache.Editor editor = null;
            try {
                // edit returns null while another edit of the same key is open, and in that case
                // the write is skipped without an error.
                editor = cache.edit(key);
                if (editor != null) {
                    editor.set(0, value);
                    editor.commit();
                    // flush writes the journal at once, so the committed entry is recorded on disk
                    // before the method returns.
                    cache.flush();
                }
            } catch (IOException e) {
                abortEditor(editor);
            }
        }
    }

    String readCache(String key){
        openCache();
        String value = "";
        key = key.toLowerCase();
        if (cache != null) {
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = cache.get(key);
                if (snapshot != null) {
                    value = snapshot.getString(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(snapshot != null) {
                    snapshot.close();
                }
            }
        }
        // Returns "" for a missing key, for a cache that could not be opened, or after a read
        // error.
        return value;
    }

    void deleteCache() {
        // 先打开缓存，以便删除之前运行留在磁盘上的数据
        openCache();
        if (cache == null) {
            return;
        }
        try {
            cache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleared even when delete fails, so the next access runs openCache again and
            // recreates the directory.
            cache = null;
        }
    }
}
