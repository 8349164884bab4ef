/*
 * Keeps one string value under the key "id" in a Properties file at propertyStoreDir/name, and
 * loads it once in the constructor into an in-memory cache. The constructor creates the directory
 * and an empty file when the file is missing or empty; otherwise it reads the stored value. save
 * and clear change the cache and the Properties together, then rewrite the file through store. get
 * returns only the cached value and never reads the disk.
 */
package com.alibaba.wsf.client.android.util;

import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyHolder {

    private static Logger logger = LoggerFactory.getInstance(PropertyHolder.class);

    /**
     * Mirror of the file contents; it is changed in memory first and then written out by store().
     */
    private Properties    properties;

    private String        name;
    private String        propertyStorePath;

    /**
     * Cached copy of the "id" entry; null when the file has no such key or after clear().
     */
    private String        property = null;

    public PropertyHolder(String propertyStoreDir, String name){
        this.name = name;
        this.propertyStorePath = propertyStoreDir + "/" + name;

        File path = new File(propertyStoreDir);
        File file = new File(propertyStorePath);
        FileInputStream fs = null;
        try {
            // length() is 0 for a missing file as well as an empty one, so both cases take this
            // branch.
            if (file.length() <= 0) {
                // A plain file sitting where the directory should be is deleted so that mkdirs can
                // create the directory.
                if (path.isFile()) {
                    path.delete();
                }
                if (!path.isDirectory()) {
                    path.mkdirs();
                }
                file.createNewFile();

                properties = new Properties();
                fs = new FileInputStream(file);
                properties.load(fs);
            } else {
                fs = new FileInputStream(file);
                properties = new Properties();
                properties.load(fs);
                Object value = properties.get("id");
                property = value == null ? null : String.valueOf(value);
            }
        } catch (IOException e) {
            String msg = "init " + name + " holder failed.Path is " + propertyStorePath;
            logger.error(msg, e);
            // The IOException is rethrown unchecked, so construction either yields a loaded holder
            // or fails.
            throw new IllegalStateException(msg, e);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public synchronized boolean save(String property) throws IOException {
        // A null or unchanged value is ignored and returns false, so the file is written only on a
        // real change; saving "a" twice writes once.
        if (property != null && !property.equals(this.property)) {
            logger.info("property {} changed.New value is {}.", name, property);
            // The field and the Properties are set before store(), so if store throws they already
            // hold the new value.
            this.property = property;
            properties.setProperty("id", property);
            store();

            return true;
        }
        return false;
    }

    /**
     * Rewrites the whole file each time, because FileOutputStream truncates it.
     */
    private void store() throws IOException {
        FileOutputStream fw = null;
        try {
            fw = new FileOutputStream(propertyStorePath);

            properties.store(fw, null);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    logger.error("close write failed!", e);
                }
            }
        }
    }

    public String get() {
        return property;
    }

    public synchronized void clear() throws IOException {
        logger.info("clear {} holder.", name);

        // Unlike save, clear always rewrites the file, even when no value was stored.
        this.property = null;
        properties.remove("id");

        store();
    }

}
