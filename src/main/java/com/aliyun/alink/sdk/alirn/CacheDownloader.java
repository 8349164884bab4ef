/*
 * Downloads a URL into the app's cache directory and returns the local path. It uses one
 * process-wide instance with a shared OkHttpClient that has 30-second connect and read timeouts.
 * getFilePath asks CachePathResolver for a target path and passes it to download. download checks
 * connectivity, creates the file if absent, runs a blocking request and streams the body into the
 * file. Download failures surface as exceptions; an empty result means no path could be planned.
 */
package com.aliyun.alink.sdk.alirn;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CacheDownloader {

    private static volatile CacheDownloader instance;

    private OkHttpClient httpClient;
    private CachePathResolver pathResolver;
    private Context context;

    /**
     * Double-checked locking on a volatile field; only the first call's context is kept and later
     * ones are ignored.
     */
    public static CacheDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheDownloader.class) {
                if (instance == null) {
                    instance = new CacheDownloader(context);
                }
            }
        }
        return instance;
    }

    private CacheDownloader(Context context) {
        okhttp3.OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        this.context = context;
        httpClient = builder.build();
        pathResolver = new CachePathResolver(context);
    }

    /**
     * Null arguments throw IllegalArgumentException. The context argument is only checked; the
     * context stored at construction is the one used for the path and the network check.
     */
    public String getFilePath(Context context, final String fileUrl) {
        if (null == context || null == fileUrl) {
            throw new IllegalArgumentException("context or fileUrl must not be null.");
        }
        String fileProxyUrl;
        fileProxyUrl = (fileUrl);
        // 在缓存目录中规划文件路径，下载到此路径
        String filePath = this.pathResolver.resolvePath(fileUrl);
        if (!TextUtils.isEmpty(filePath)) {
            try {
                String download = download(fileProxyUrl, filePath);
                return download;
            } catch (Exception e) {
                throw e;
            }
        }
        return "";
    }


    @SneakyThrows
    public String download(String url, String filePath) {
        if (!RNUtils.isNetworkAvailable(context)) {
            throw new RuntimeException("network unavailable");
        }
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                throw e;
            }
        }

        Request.Builder builder = new Request.Builder();
        Request request;
        builder.url(url);
        request = builder.build();
        if (request == null) {
            request = builder.build();
        }
        BufferedInputStream is = null;
        OutputStream os = null;
        try {

            Call call = httpClient.newCall(request);

            Response response = call.execute();
            // A non-2xx status closes the response and fails with its code; a 404 gives "download
            // failed, http status 404".
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("download failed, http status " + response.code());
            }

            InputStream inStream = response.body().byteStream();

            is = new BufferedInputStream(inStream);

            // The stream is opened without append, so an existing file at the path is overwritten;
            // the body is copied in 1024-byte chunks.
            os = new FileOutputStream(filePath);

            byte[] bytes = new byte[1024];
            long total = 0;
            int read;
            while ((read = is.read(bytes)) != -1) {
                total += read;
                os.write(bytes, 0, read);
            }
            os.flush();

            return filePath;
        } finally {
            // Errors while closing are only printed, so they don't replace the returned path or an
            // exception already thrown.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
