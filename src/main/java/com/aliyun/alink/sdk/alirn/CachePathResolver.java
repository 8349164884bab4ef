/*
 * Plans a cache-file path by appending the URL's last path segment, slash included, to the app
 * cache directory; a missing directory or any failure gives an empty string.
 */
package com.aliyun.alink.sdk.alirn;

import android.content.Context;
import android.net.Uri;

import java.io.File;

class CachePathResolver {

    Context context;

    public CachePathResolver(Context context) {
        this.context = context;
    }

    /**
     * A path of /dist/app/index.bundle yields <cacheDir>/index.bundle. A URL with no path makes
     * path null, and the resulting exception is caught, so "" is returned.
     */
    public String resolvePath(String fileUrl) {
        File dir = context.getCacheDir();
        if (dir == null) {
            return "";
        }
        if (!dir.exists()) {
            return "";
        }

        try {
            Uri uri = Uri.parse(fileUrl);
            String path = uri.getPath();
            String extra = path.substring(path.lastIndexOf("/"));
            String filePath = dir.getPath() + extra;
            return filePath;
        } catch (Exception e) {
            RNLog.info("maybe url is invalid");
            e.printStackTrace();
        }
        return "";
    }
}
