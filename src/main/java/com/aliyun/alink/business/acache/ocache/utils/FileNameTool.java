/*
 * Builds absolute path strings for the on-disk cache layout. The layout is a root folder under the
 * app cache directory, then one folder per module, then per version a folder, a zip file or a
 * metadata file. Every builder throws RuntimeException on a null or empty argument instead of
 * returning null. Builders that take a module name replace its first "::" with "." first. Folder
 * paths end with a separator and file paths do not.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class FileNameTool {

    /**
     * The slashes on both sides let it be appended straight to the cache directory path, giving
     * "<cache>/ocache/".
     */
    static final String CACHE_FOLDER = "/ocache/";

    public static String createRootFolderName(Context context){
        if(context == null){
            throw new RuntimeException("Context is null");
        }

        return context.getCacheDir().getPath() + CACHE_FOLDER;
    }

    public static String createModuleFolderName(File root, String moduleName){
        if(root == null){
            throw new RuntimeException("root is null");
        }
        if(TextUtils.isEmpty(moduleName)){
            throw new RuntimeException("moduleName is invalid");
        }
        String str = moduleName;
        // Only the first occurrence is replaced: "a::b::c" becomes "a.b::c".
        if(moduleName.contains("::")){
            str = moduleName.replaceFirst("::", ".");
        }

        return root.getAbsolutePath() + File.separator +  str + File.separator;
    }

    public static String createVersionFolderName(File moduleFolder, String version){
        if(moduleFolder == null){
            throw new RuntimeException("moduleFolder is null");
        }
        if(TextUtils.isEmpty(version)){
            throw new RuntimeException("version is invalid");
        }

        // getAbsolutePath has no trailing separator here, so one is inserted before the version
        // and one appended after it.
        return moduleFolder.getAbsolutePath() + File.separator + version + File.separator;
    }

    /**
     * One-step form of module folder plus version folder. Example: root "/x", module "a::b",
     * version "1.0" gives "/x/a.b/1.0/".
     */
    public static String createVersionFolderName(File root, String moduleName, String version){
        if(root == null){
            throw new RuntimeException("root is null");
        }
        if(TextUtils.isEmpty(moduleName)){
            throw new RuntimeException("moduleName is invalid");
        }
        if(TextUtils.isEmpty(version)){
            throw new RuntimeException("version is invalid");
        }
        String str = moduleName;
        if(moduleName.contains("::")){
            str = moduleName.replaceFirst("::", ".");
        }

        return root.getAbsolutePath() + File.separator +  str + File.separator + version + File.separator;
    }

    /**
     * The zip sits in the module folder beside the version folders, e.g. "/x/a.b/1.0.zip".
     */
    public static String createZipFileName(File root, String moduleName, String version){
        if(root == null){
            throw new RuntimeException("root is null");
        }
        if(TextUtils.isEmpty(moduleName)){
            throw new RuntimeException("moduleName is invalid");
        }
        if(TextUtils.isEmpty(version)){
            throw new RuntimeException("version is invalid");
        }
        String str = moduleName;
        if(moduleName.contains("::")){
            str = moduleName.replaceFirst("::", ".");
        }

        return root.getAbsolutePath() + File.separator +  str + File.separator + version + ".zip";
    }

    /**
     * The module folder is taken as given, so no "::" conversion happens here.
     */
    public static String createZipFileName(File moduleFile, String version){
        if(moduleFile == null){
            throw new RuntimeException("root is null");
        }
        if(TextUtils.isEmpty(version)){
            throw new RuntimeException("version is invalid");
        }

        return moduleFile.getAbsolutePath() + File.separator + version + ".zip";
    }

    public static String createMateDataFileName(File moduleFile, String version){
        if(moduleFile == null){
            throw new RuntimeException("moduleFile is null");
        }
        if(TextUtils.isEmpty(version)){
            throw new RuntimeException("version is invalid");
        }

        // 'i' is a char concatenated into a String, so it appends the letter rather than its
        // numeric code: version "1.0" gives "<module>/i1.0".
        return moduleFile.getAbsolutePath() + File.separator + 'i' + version;
    }

    /**
     * Joins srcPath under the folder with exactly one separator. One trailing separator is trimmed
     * from the folder and one leading separator from srcPath, so "/v" and "/a/b.js" give
     * "/v/a/b.js".
     */
    public static String createFileName(File versionFolder, String srcPath){
        if(versionFolder == null){
            throw new RuntimeException("versionFolder is null");
        }
        if(TextUtils.isEmpty(srcPath)){
            throw new RuntimeException("path is invalid");
        }
        String rootStr = versionFolder.getAbsolutePath();
        if(rootStr.endsWith(File.separator)){
            rootStr = rootStr.substring(0, rootStr.length() - 1);
        }
        if(srcPath.startsWith(File.separator)){
            srcPath = srcPath.substring(1);
        }

        return rootStr + File.separator + srcPath;
    }
}
