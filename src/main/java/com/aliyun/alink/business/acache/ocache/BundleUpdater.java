/*
 * Downloads, verifies and unpacks offline bundle zips on one background thread, driven as a
 * message state machine. A config JSON string given to notifyUpdate becomes MSG_FETCH_CONFIG. The
 * handler parses it and asks BundleProvider which entries to fetch, then chains MSG_DOWNLOAD,
 * MSG_UNZIP, MSG_UPDATE and MSG_DONE; each step posts the next to the same looper, so the steps
 * run strictly in order. The handler's status field keeps one update running at a time: a config
 * that arrives mid-run is parked and replayed on MSG_DONE, and a failed run ending with a Result
 * schedules a retry of its config. Target paths are checked against BundleProvider's root before
 * anything is written.
 */
package com.aliyun.alink.business.acache.ocache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.ocache.bean.BundleConfigMerge;
import com.aliyun.alink.business.acache.ocache.bean.BundleConfigV2;
import com.aliyun.alink.business.acache.ocache.bean.BundleEntry;
import com.aliyun.alink.business.acache.ocache.bean.Result;
import com.aliyun.alink.business.acache.ocache.utils.EncryptTool;
import com.aliyun.alink.business.acache.ocache.utils.FileNameTool;
import com.aliyun.alink.business.acache.ocache.utils.FileTool;
import com.aliyun.alink.business.acache.ocache.utils.UnzipTool;
import com.aliyun.alink.business.ut.ATrack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 业务包更新器
 */
class BundleUpdater {

    static final String TAG = "BundleUpdater";

    /**
     * Owns the looper that every handler step runs on; onDestroy quits it.
     */
    private HandlerThread thread;
    private UpdateHandler handler;
    private Context context;

    /**
     * The thread is started before getLooper is called, so the handler is bound to a live looper
     * and all handleMessage work runs on "OCache_Download", off the caller's thread.
     */
    BundleUpdater(Context context) {
        this.context = context;
        thread = new HandlerThread("OCache_Download");
        thread.start();
        handler = new UpdateHandler(thread.getLooper());
    }

    /**
     * 提示有新的离线包
     */
    void notifyUpdate(String config) {
        // Only posts the raw string, so parsing and network work happen on the worker thread; the
        // same String object becomes the message obj and later serves as the token for removing a
        // pending retry.
        handler.obtainMessage(UpdateHandler.MSG_FETCH_CONFIG, config).sendToTarget();
    }

    /**
     * Reads the handler's enum from the calling thread and returns its name: Ready, Work or Wait.
     */
    String getStatus() {
        return handler.status.toString();
    }

    /**
     * Quitting the looper drops pending messages, including a delayed retry; messages sent to the
     * handler afterwards are not processed.
     */
    void onDestroy() {
        thread.quit();
    }

    /**
     * 下载更新
     */
    private Result<Boolean> download(List<BundleEntry> entries) {
        boolean result = true;
        String errMsg = null;
        for (BundleEntry entry : entries) {
            if (beforeDownload(entry)) {
                continue;
            }
            if (!downloadZip(entry)) {
                result = false;
                errMsg = "download:download failed";
                continue;
            }
            if (!afterDownload(entry)) {
                result = false;
                errMsg = "download:md5 verify failed";
            }
        }
        Result r = new Result();
        r.result = result;
        if (!result) {
            r.code = "failed";
            r.message = errMsg;
        }
        return r;
    }

    /**
     * True only when a zip is already attached and passes the same EncryptTool check that
     * afterDownload applies, so a valid earlier download is not fetched again.
     */
    private boolean beforeDownload(BundleEntry entry) {
        return entry.zipEntity != null && new EncryptTool().valid(entry.zipEntity.get(), entry);
    }

    /**
     * Copies an APK asset into file, returning false on any IOException.
     */
    private boolean downloadFromAsset(Context context, String path, File file) {
        boolean ret = false;
        // Drops the 7-character "assets/" prefix, so "assets/a.zip" opens asset "a.zip" relative
        // to the asset root.
        path = path.substring(7);
        try (BufferedInputStream bis = new BufferedInputStream(context.getAssets().open(path));
             BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            int contentLength = 0, count = 0;
            byte[] data = new byte[1024];
            int i;
            // contentLength is set to 0 just above, so the copy takes the else branch and runs
            // until read returns -1.
            if (contentLength > 0) {
                while (count < contentLength) {
                    i = bis.read(data);
                    os.write(data, 0, i);
                    count += i;
                }
            } else {
                i = bis.read(data);
                while (i != -1) {
                    os.write(data, 0, i);
                    i = bis.read(data);
                }
            }
            os.flush();
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 下载单个离线包（本地 assets 或网络）
     */
    public boolean downloadZip(BundleEntry entry) {
        boolean ret = false;
        if (entry == null) {
            return ret;
        }
        if (TextUtils.isEmpty(entry.zipUrl)) {
            return ret;
        }
        String name = FileNameTool.createZipFileName(BundleProvider.instance().root, entry.name, entry.version);
        File file = new File(name);
        // A name or version such as "../x" can make the path resolve outside the root; such
        // entries are refused before any file is created.
        if (!isInsideRoot(file)) {
            Log.e(TAG, "invalid bundle path: " + entry.name + "@" + entry.version);
            return ret;
        }
        if (entry.zipUrl.startsWith("assets/")) {
            ret = downloadFromAsset(context, entry.zipUrl, file);
        } else {
            ret = new ZipDownloader(entry.zipUrl, file).download();
        }
        if (ret) {
            entry.zipEntity = new BundleEntry.OCacheZipEntity(file);
        }
        return ret;
    }

    /**
     * Returns false when no zip is attached or the file is gone. A zip that fails the check is
     * deleted and detached, so beforeDownload will not accept it on the next run.
     */
    private boolean afterDownload(BundleEntry entry) {
        boolean result = false;
        if (entry.zipEntity != null) {
            if (entry.zipEntity.get() != null && entry.zipEntity.get().exists()) {
                result = new EncryptTool().valid(entry.zipEntity.get(), entry);
                if (!result) {
                    Log.e(TAG, "md5 verify failed: " + entry.name + "@" + entry.version);
                    new FileTool().delete(entry.zipEntity.get());
                    entry.zipEntity = null;
                }
            } else {
                entry.zipEntity = null;
            }
        }
        return result;
    }

    /**
     * Single-use fetch of one URL into one file over URLConnection.
     */
    private static class ZipDownloader {

        private String url;
        private File file;

        ZipDownloader(String url, File file) {
            this.url = url;
            this.file = file;
        }

        /**
         * Returns false for an empty URL, a null or directory target, or any exception from
         * creating the file or from request, including connect and read timeouts.
         */
        boolean download() {
            boolean ret = false;
            if (!TextUtils.isEmpty(url)) {
                if (file != null && !file.isDirectory()) {
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        request();
                        ret = true;
                    } catch (Exception e) {
                        Log.e("OCacheUpdater", "download zip failed,@url=" + url);
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }

        /**
         * Allows 15 s to connect and 5 s per read; FileOutputStream truncates the target, so
         * existing contents are replaced. Returns the same file it was given.
         */
        File request() throws Exception {
            URL url = new URL(this.url);
            URLConnection conexion = url.openConnection();
            conexion.setConnectTimeout(15000);
            conexion.setReadTimeout(5000);
            conexion.connect();

            // download the file
            try (BufferedInputStream input = new BufferedInputStream(conexion.getInputStream());
                 BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                if (0 > 0) {
                    while (total < 0) {
                        count = input.read(data);
                        total += count;
                        // writing data to file
                        output.write(data, 0, count);
                    }
                } else {
                    // Reads 1024-byte chunks until end of stream, writing each chunk's actual
                    // count.
                    count = input.read(data);
                    while (count != -1) {
                        total += count;
                        // writing data to file
                        output.write(data, 0, count);
                        count = input.read(data);
                    }
                }
                // flushing output
                output.flush();
            }
            return file;
        }
    }

    /**
     * 解压
     */
    public Result<Map<BundleEntry, BundleEntry.OCacheFolderEntity>> unzip(List<BundleEntry> zips) {
        Map<BundleEntry, BundleEntry.OCacheFolderEntity> map = new HashMap<>();
        boolean failed = false;
        UnzipTool unzipTool = new UnzipTool();
        for (BundleEntry entry : zips) {
            File file;
            if (entry.zipEntity == null || entry.zipEntity.get() == null) {
                failed = true;
                break;
            } else {
                // Each version gets its own folder under the root, so a new version is extracted
                // beside the installed one.
                file = new File(FileNameTool.createVersionFolderName(BundleProvider.instance().root, entry.name, entry.version));
                if (!isInsideRoot(file)) {
                    Log.e(TAG, "invalid bundle path: " + entry.name + "@" + entry.version);
                    failed = true;
                    break;
                }
                if (unzipTool.unzip(entry.zipEntity.get(), file)) {
                    map.put(entry, new BundleEntry.OCacheFolderEntity(file));
                } else {
                    failed = true;
                    break;
                }
            }
        }
        // Rolls back only the folders this call extracted, since map holds just the successful
        // entries.
        if (failed) {
            for (Map.Entry<BundleEntry, BundleEntry.OCacheFolderEntity> entry : map.entrySet()) {
                entry.getValue().delete();
            }
            map = null;
        } else {
            for (BundleEntry entry : zips) {
                entry.ready = true;
                // map.get cannot be null here because, without a failure, every entry in zips was
                // put into the map.
                entry.saveMetaData(map.get(entry).get().getParentFile());
                if (entry.zipEntity != null) {
                    entry.zipEntity.delete();
                    entry.zipEntity = null;
                }
            }
        }
        Result<Map<BundleEntry, BundleEntry.OCacheFolderEntity>> r = new Result();
        r.result = map;
        if (failed) {
            r.code = "failed";
            r.message = "unzip:failed";
            r.zips = dumpZips(zips);
        }
        return r;
    }

    /**
     * Holds the pipeline state; every field is changed only inside handleMessage, on the looper
     * thread.
     */
    private class UpdateHandler extends Handler {

        /**
         * Message codes for the pipeline steps, in the order they normally follow each other.
         */
        public static final int MSG_FETCH_CONFIG = 0x1000;
        public static final int MSG_NEW_CONFIG = 0x1001;
        public static final int MSG_DOWNLOAD = 0x1002;
        public static final int MSG_DOWNLOAD_ZIP = 0x1003;
        public static final int MSG_UNZIP = 0x1004;
        public static final int MSG_UPDATE = 0x1005;
        public static final int MSG_DONE = 0x1006;

        /**
         * Ready means idle, Work means a run is in progress, Wait means a run is in progress and a
         * newer config is parked.
         */
        private Status status = Status.Ready;
        /**
         * Raw string of the config being processed; MSG_DONE reuses it for the delayed retry and
         * then clears it.
         */
        private String workingConfig;
        /**
         * Only the latest config that arrived during a run is kept; earlier ones are overwritten.
         */
        private String waitingConfig;
        /**
         * The exact String object posted with the pending retry; removeMessages matches obj by
         * identity, so the same reference is needed to remove it.
         */
        private String retryConfig;

        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG,"handleMessage:"+Integer.toHexString(msg.what));
            switch (msg.what) {
                case MSG_FETCH_CONFIG: {//获取到服务端的最新配置
                    if (status == Status.Ready) {
                        BundleConfigMerge config = null;
                        String src = (String) msg.obj;
                        // a newer config drops the delayed retry of an older one
                        if (retryConfig != null && retryConfig != src) {
                            removeMessages(MSG_FETCH_CONFIG, retryConfig);
                        }
                        try {
                            // A parse failure breaks out while status is still Ready, so no
                            // MSG_DONE, retry or tracking follows.
                            config = JSON.parseObject(src, BundleConfigMerge.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        // Set before posting so a config that arrives before MSG_DONE is parked
                        // instead of starting a second run.
                        status = Status.Work;
                        boolean v1Invalid = config == null || config.v1 == null
                                || config.v1.packages == null
                                || config.v1.packages.items == null
                                || config.v1.packages.items.isEmpty();
                        boolean v2Invalid = config == null
                                || config.v2 == null
                                || config.v2.appConf == null
                                || config.v2.appConf.plugins == null
                                || config.v2.appConf.plugins.isEmpty();
                        boolean v2ConfInvalid = config == null
                                || config.v2 == null
                                || config.v2.SDKs == null
                                || config.v2.SDKs.isEmpty();
                        // Treated as empty only when the v1 items, the v2 plugins and the v2 SDKs
                        // are all missing or empty; MSG_DONE is then sent without a Result, so
                        // there is no retry and no tracking.
                        if (v1Invalid && v2Invalid && v2ConfInvalid) {
                            //空配置……
                            obtainMessage(MSG_DONE).sendToTarget();
                        } else {
                            // URL placeholders are resolved before BundleProvider sees the config,
                            // so the entries it returns carry final URLs.
                            setPrefix(config.v2);
                            obtainMessage(MSG_NEW_CONFIG, config).sendToTarget();
                            workingConfig = src;
                        }
                    } else {
                        // Any config arriving while busy, including a delayed retry, goes to Wait,
                        // and the latest one replaces any parked one.
                        status = Status.Wait;
                        waitingConfig = (String) msg.obj;
                    }
                    break;
                }
                case MSG_NEW_CONFIG: {
                    try {
                        // The returned list holds the entries that need fetching; null, empty or
                        // an exception ends the run without a Result, so it is neither tracked nor
                        // retried.
                        List<BundleEntry> zips = BundleProvider.instance().onNewConfig((BundleConfigMerge) msg.obj, true);
                        if (zips != null && !zips.isEmpty()) {
                            obtainMessage(MSG_DOWNLOAD, zips).sendToTarget();
                        } else {
                            obtainMessage(MSG_DONE).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        obtainMessage(MSG_DONE).sendToTarget();
                    }
                    break;
                }
                case MSG_DOWNLOAD: {
                    Properties properties = new Properties();
                    // Starts the tracking event that MSG_DONE closes with commitEventEnd whenever
                    // it receives a Result.
                    ATrack.commitEventBegin("offlinePackage_update", properties);
                    List<BundleEntry> zips = (List<BundleEntry>) msg.obj;
                    Result<Boolean> r = download(zips);
                    // A single failed entry stops the whole batch before unzip; the failure Result
                    // lists every entry in the batch.
                    if (r.result) {
                        obtainMessage(MSG_UNZIP, zips).sendToTarget();
                    } else {
                        r.zips = dumpZips(zips);
                        obtainMessage(MSG_DONE, r).sendToTarget();
                    }
                    break;
                }
                case MSG_UNZIP: {
                    List<BundleEntry> zips = (List<BundleEntry>) msg.obj;
                    if (zips == null || zips.isEmpty()) {
                        Result r = new Result();
                        r.code = "failed";
                        r.message = "unzip:no zips";
                        obtainMessage(MSG_DONE, r).sendToTarget();
                        break;
                    }
                    Result<Map<BundleEntry, BundleEntry.OCacheFolderEntity>> r = unzip(zips);
                    // unzip returns a null map on failure, so this branch forwards its failed
                    // Result to MSG_DONE.
                    if (r.result != null && !r.result.isEmpty()) {
                        obtainMessage(MSG_UPDATE, r.result).sendToTarget();
                    } else {
                        obtainMessage(MSG_DONE, r).sendToTarget();
                    }
                    break;
                }
                case MSG_UPDATE: {
                    Map<BundleEntry, BundleEntry.OCacheFolderEntity> map = (Map<BundleEntry, BundleEntry.OCacheFolderEntity>) msg.obj;
                    try {
                        // Hands the extracted folders to BundleProvider; an exception here is
                        // reported as "failed" with the same name-to-version list.
                        BundleProvider.instance().onNewCache(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Result r = new Result();
                        r.code = "failed";
                        r.message = "update:exception:" + e.getMessage();
                        r.zips = dumpZips(new ArrayList<>(map.keySet()));
                        obtainMessage(MSG_DONE, r).sendToTarget();
                        break;
                    }
                    Result r = new Result();
                    r.code = "success";
                    r.zips = dumpZips(new ArrayList<>(map.keySet()));
                    obtainMessage(MSG_DONE, r).sendToTarget();
                    break;
                }
                case MSG_DONE: {
                    // Read before status is reset. The replayed config posted below is handled
                    // after this message ends, by which time status is Ready, so it starts a new
                    // run.
                    boolean newerWaiting = status == Status.Wait;
                    if (newerWaiting) {
                        //获取新配置
                        obtainMessage(MSG_FETCH_CONFIG, waitingConfig).sendToTarget();
                    }
                    status = Status.Ready;
                    if (msg.obj instanceof Result) {
                        Result r = (Result) msg.obj;
                        // Any non-success outcome, including a missing code, retries the same
                        // config after 10 minutes (1000 * 60 * 10 = 600000 ms) unless a newer
                        // config is waiting. MSG_DONE without a Result (empty or unchanged
                        // config) neither retries nor notifies.
                        if (!newerWaiting && !"success".equalsIgnoreCase(r.code)) {
                            retryConfig = workingConfig;
                            sendMessageDelayed(obtainMessage(MSG_FETCH_CONFIG, workingConfig), 1000l * 60 * 10);
                        }
                        //通知更新
                        BundleProvider.instance().configUpdate();
                        workingConfig = null;
                        Properties properties = new Properties();
                        properties.setProperty("result", "" + r.code);
                        if (r.message != null) {
                            properties.setProperty("errMsg", r.message);
                        }
                        if (r.zips != null) {
                            properties.setProperty("updateList", r.zips);
                        }
                        ATrack.commitEventEnd("offlinePackage_update", properties);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator stops a sibling
     * from matching: with root /data/oc, a file under /data/oc2 fails the "/data/oc/" prefix test.
     * An IOException counts as outside.
     */
    private static boolean isInsideRoot(File file) {
        try {
            String base = new File(String.valueOf(BundleProvider.instance().root)).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Serialises the entries as a JSON object from name to version, for example {"a":"1.0"}; with
     * duplicate names the later version wins.
     */
    private String dumpZips(List<BundleEntry> entries) {
        Map<String, String> ret = new HashMap<String, String>(entries.size());
        for (BundleEntry e : entries) {
            ret.put(e.name, e.version);
        }
        return JSON.toJSONString(ret);
    }

    private enum Status {
        Ready, Work, Wait
    }

    /**
     * Replaces "{key}" placeholders in each SDK's and each plugin's urlPrefix, zipUrl and url with
     * the matching hosts value, changing the config in place. The urlPrefix test looks for the
     * bare key, but only the braced form is replaced: with hosts {"cdn":"host1"}, "{cdn}/p"
     * becomes "host1/p".
     */
    private void setPrefix(BundleConfigV2 bundleConfig) {
        if (bundleConfig == null || bundleConfig.hosts == null) {
            return;
        }
        if (bundleConfig.SDKs != null && bundleConfig.SDKs.size() > 0) {
            for (BundleConfigV2.SDK sdk : bundleConfig.SDKs) {
                for (Map.Entry<String, Object> entry : bundleConfig.hosts.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue().toString())) {
                        if (sdk.pkg.urlPrefix.contains(entry.getKey())) {
                            sdk.pkg.urlPrefix = sdk.pkg.urlPrefix.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                            sdk.pkg.zipUrl = sdk.pkg.zipUrl.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                            sdk.pkg.url = sdk.pkg.url.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                        }
                    }
                }
            }
        }
        // Runs whenever hosts and appConf are present.
        if (bundleConfig.appConf != null && bundleConfig.appConf.plugins != null && bundleConfig.appConf.plugins.size() > 0) {
            for (BundleConfigV2.Plugin plugin : bundleConfig.appConf.plugins) {
                for (Map.Entry<String, Object> entry : bundleConfig.hosts.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue().toString())) {
                        if (plugin.pkg.urlPrefix.contains(entry.getKey())) {
                            plugin.pkg.urlPrefix = plugin.pkg.urlPrefix.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                            plugin.pkg.zipUrl = plugin.pkg.zipUrl.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                            plugin.pkg.url = plugin.pkg.url.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                        }
                    }
                }
            }
        }
    }

}
