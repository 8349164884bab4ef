/*
 * BundleEntry describes one bundle version, built from a V1 package, a V2 plugin or a V2 SDK, or
 * restored from its JSON metadata file. findEntity then checks a base directory for that version's
 * extracted folder and zip and wraps whatever survives in OCacheEntity objects. An extracted
 * folder is kept only when ready is true, and it always wins over the zip. A zip is kept only when
 * there is no folder and EncryptTool accepts it. version must be set before saveMetaData,
 * findEntity or onDestroy, because every file name is derived from it.
 */
package com.aliyun.alink.business.acache.ocache.bean;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.ocache.utils.EncryptTool;
import com.aliyun.alink.business.acache.ocache.utils.FileNameTool;
import com.aliyun.alink.business.acache.ocache.utils.FileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BundleEntry {
    /**
     * Abstract view of cached content on disk; dump gives the path, or "null", for getZipFile and
     * getFolderFile.
     */
    public abstract static class OCacheEntity {

        public abstract File get();

        public abstract void delete();

        public abstract InputStream get(String name);

        public abstract String getFilePath(String path);

        String dump() {
            return get() == null ? "null" : get().getPath();
        }
    }

    /**
     * extract folder -> OCacheFolderEntity
     */
    public static class OCacheFolderEntity extends OCacheEntity {

        private File folder = null;

        /**
         * Only logs when the folder is missing and stores it anyway, so get() may return a
         * nonexistent file; getFile checks again on every lookup.
         */
        public OCacheFolderEntity(File folder) {
            if (folder == null || !folder.exists()) {
                Log.e("ZipEntity", "file is not exist");
            }

            this.folder = folder;
        }

        @Override
        public File get() {
            return folder;
        }

        @Override
        public void delete() {
            if (folder != null && folder.exists()) {
                new FileTool().delete(folder);
            }
        }

        /**
         * Returns an open stream that the caller must close, or null when the file is missing or
         * unusable.
         */
        @Override
        public InputStream get(String name) {
            File f = getFile(name);

            if (f != null) {
                try {
                    return new FileInputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public String getFilePath(String path) {
            File f = getFile(path);

            return f != null ? f.getAbsolutePath() : "";
        }

        /**
         * Resolves path inside the folder through FileNameTool. It rejects directories, unreadable
         * files and empty files (length 0), and turns any exception into null.
         */
        private File getFile(String path) {
            if (folder == null || !folder.exists() || !folder.isDirectory() || !folder.canRead()) {
                return null;
            }

            try {
                File f = new File(FileNameTool.createFileName(folder, path));
                if (f == null || !f.exists() || !f.isFile() || !f.canRead()
                        || f.length() <= 0) {
                    return null;
                }

                return f;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * zip file -> OCacheZipEntity
     */
    public static class OCacheZipEntity extends OCacheEntity {

        private File zipFile = null;

        /**
         * Unlike the folder entity, this leaves zipFile null when the file is missing or its name
         * lacks ".zip", so dump then prints "null".
         */
        public OCacheZipEntity(File zipFile) {
            if (zipFile == null || !zipFile.exists() || !zipFile.getName().endsWith(".zip")) {
                Log.e("ZipEntity", "file is not exist");
            } else {
                this.zipFile = zipFile;
            }

        }

        @Override
        public File get() {
            return zipFile;
        }

        /**
         * Clears the reference after deleting, so later dumps report "null".
         */
        @Override
        public void delete() {
            new FileTool().delete(zipFile);

            zipFile = null;
        }

        /**
         * Zip contents cannot be read through this entity; both lookups return null, whereas the
         * folder entity returns "" for a missing path.
         */
        @Override
        public InputStream get(String name) {
            return null;
        }

        @Override
        public String getFilePath(String path) {
            return null;
        }
    }

    public BundleEntry() {
    }

    /**
     * The V1 package has no runtime, sdkVer, sha256, confId or url, so those fields stay null.
     */
    public BundleEntry(BundleConfigV1.Package pkg) {
        name = pkg.name;
        version = pkg.version;
        zipUrl = pkg.zip;
        urlPrefix = pkg.urlPrefix;
        md5 = pkg.md5;
        isRequiredNew = pkg.isRequiredNew;
    }
    /**
     * Reads plugin.pkg without a null check, so a plugin without pkg throws NullPointerException
     * here.
     */
    public BundleEntry(BundleConfigV2.Plugin plugin) {
        runtime = plugin.runtime;
        name = plugin.id;
        version = plugin.ver;
        sdkVer = plugin.sdkVer;
        urlPrefix = plugin.pkg.urlPrefix;
        zipUrl = plugin.pkg.zipUrl;
        md5  = plugin.pkg.md5;
        sha256 = plugin.pkg.sha256;
        confId = plugin.confId;
        url = plugin.pkg.url;
        isRequiredNew = plugin.isRequiredNew;
    }
    /**
     * SDKs carry no sdkVer, confId or isRequiredNew, so those keep their defaults (null, null, 0).
     */
    public BundleEntry(BundleConfigV2.SDK sdk) {
        runtime = sdk.runtime;
        name = sdk.id;
        version = sdk.ver;
        urlPrefix = sdk.pkg.urlPrefix;
        zipUrl = sdk.pkg.zipUrl;
        md5 = sdk.pkg.md5;
        sha256 = sdk.pkg.sha256;
        url = sdk.pkg.url;
        base = sdk.base;
    }

    public String runtime;
    public String name;
    public String version;
    public String sdkVer;
    public String zipUrl;
    public String url;
    public String urlPrefix;
    public String md5;
    public String sha256;
    public String confId;
    public boolean expired;
    public long expiredTimeStamp;
    /**
     * Decides in findEntity whether an existing version folder is kept or deleted; it is persisted
     * through the metadata file.
     */
    public boolean ready;
    //1表示强制升级
    public int isRequiredNew;
    public String base;
    /**
     * True only once folderEntity has been set, which findEntity does when a ready version folder
     * exists.
     */
    public boolean available() {
        return folderEntity != null;
    }

    /**
     * Writes this whole entry as fastjson JSON to a metadata file whose name comes from path and
     * version.
     */
    public void saveMetaData(File path) {
        File file = new File(FileNameTool.createMateDataFileName(path, version));

        FileTool fileTool = new FileTool();

        String data = JSON.toJSONString(this);

        fileTool.saveFile(file, data);
    }

    /**
     * Accepts only a readable, non-empty file whose name starts with "i". It rejects JSON lacking
     * name, version or urlPrefix, and returns false on any Exception or Error. For example,
     * metadata with an empty urlPrefix returns false and leaves this entry unchanged.
     */
    public boolean restoreMetaData(File mateFile) {
        if (!mateFile.isFile() || !mateFile.getName().startsWith("i") || !mateFile.canRead()
                || mateFile.length() == 0) {
            return false;
        }

        FileTool fileTool = new FileTool();

        String data = fileTool.readFile(mateFile);

        if (TextUtils.isEmpty(data)) {
            return false;
        }

        try {
            BundleEntry tmpBundle = JSON.parseObject(data, BundleEntry.class);

            if (TextUtils.isEmpty(tmpBundle.name) || TextUtils.isEmpty(tmpBundle.version) ||
                    TextUtils.isEmpty(tmpBundle.urlPrefix)) {
                return false;
            }

            // Fields are copied only after every check has passed, so a failed restore never
            // overwrites part of this entry; expired, expiredTimeStamp and the entities are not
            // restored.
            this.runtime = tmpBundle.runtime;
            this.name = tmpBundle.name;
            this.version = tmpBundle.version;
            this.sdkVer = tmpBundle.sdkVer;
            this.urlPrefix = tmpBundle.urlPrefix;
            this.zipUrl = tmpBundle.zipUrl;
            this.md5 = tmpBundle.md5;
            this.sha256 = tmpBundle.sha256;
            this.confId = tmpBundle.confId;
            this.isRequiredNew = tmpBundle.isRequiredNew;
            this.ready = tmpBundle.ready;
            this.base = tmpBundle.base;
            this.url = tmpBundle.url;
            return true;
        }catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        return false;
    }

    /**
     * Uses the current version to rebuild the file name, so it must match the version used in
     * saveMetaData.
     */
    void deleteMateData(File path) {
        File file = new File(FileNameTool.createMateDataFileName(path, version));

        try {
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by findEntity and read by available() and getFolderFile.
     */
    public volatile OCacheEntity folderEntity;

    public OCacheEntity zipEntity;

    /**
     * Example: ready is true and both the version folder and the zip exist, so folderEntity is
     * set, the zip is deleted and the method returns. If ready is false, the folder is deleted,
     * and the zip survives only if EncryptTool.valid accepts it for this entry. When basePath is
     * null or missing, nothing happens.
     */
    public void findEntity(File basePath) {
        if (basePath == null || !basePath.exists()) {
            return;
        }

        if (ready) {
            File file = new File(FileNameTool.createVersionFolderName(basePath, version));

            if (file != null && file.exists() && file.isDirectory()) {
                folderEntity = new OCacheFolderEntity(file);
            }
        } else {
            // A folder for a version not marked ready is treated as an incomplete extraction and
            // removed.
            File file = new File(FileNameTool.createVersionFolderName(basePath, version));

            if (file.exists()) {
                new FileTool().delete(file);

                Log.d(TAG, "delete unready folder: " + file.getPath());
            }
        }

        File zipFile = new File(FileNameTool.createZipFileName(basePath, version));
        if (zipFile.exists()) {
            // An existing extracted folder makes the zip redundant, so only the folder is kept.
            if (folderEntity != null) {
                // 已解压的目录可用，zip不再需要
                new FileTool().delete(zipFile);

                return;
            } else {
                // A zip that fails validation is deleted, so zipEntity stays as it was, normally
                // null.
                if (!new EncryptTool().valid(zipFile, this)) {
                    new FileTool().delete(zipFile);
                } else {
                    zipEntity = new OCacheZipEntity(zipFile);
                }
            }
        }
    }

    static final String TAG = "BundleEntry";
    public String getZipFile() {
        return zipEntity == null ? "null" : zipEntity.dump();
    }

    public String getFolderFile() {
        return folderEntity == null ? "null" : folderEntity.dump();
    }
    /**
     * Removes the zip, the extracted folder and the metadata; fileDir must be the directory passed
     * earlier to saveMetaData.
     */
    public void onDestroy(File fileDir) {
        if (zipEntity != null) {
            zipEntity.delete();
        }

        if (folderEntity != null) {
            folderEntity.delete();
        }

        deleteMateData(fileDir);
    }
}
