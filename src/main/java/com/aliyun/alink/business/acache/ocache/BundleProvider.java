/*
 * Serves locally cached plugin and SDK bundle files to callers and falls back to the network when
 * a file is missing. A lazily created singleton owns a BundleCache of entries, a BundleUpdater, a
 * small thread pool and a main-looper Handler. The synchronous getters query the cache through
 * CacheFetcher, while the async getters wrap the work in ticket objects that run on the pool,
 * report status changes and answer through listeners. On a miss, PluginFetcher finds the plugin's
 * entry in the cache or asks the server router for it, ZipDownloader saves the zip under the root
 * folder, and unzip unpacks it, registers the folder with the cache and resolves the requested
 * path. Server configs pass through onNewConfig, which hands only changed parts to the cache, and
 * configUpdate replays SDK lookups that were deferred until new config arrived.
 */
package com.aliyun.alink.business.acache.ocache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.BundleManagerConfig;
import com.aliyun.alink.business.acache.ocache.bean.BundleConfigMerge;
import com.aliyun.alink.business.acache.ocache.bean.BundleConfigV2;
import com.aliyun.alink.business.acache.ocache.bean.BundleDetail;
import com.aliyun.alink.business.acache.ocache.bean.BundleEntry;
import com.aliyun.alink.business.acache.ocache.bean.Result;
import com.aliyun.alink.business.acache.ocache.bean.SDKDetail;
import com.aliyun.alink.business.acache.ocache.mtop.MtopAlinkAlinkappDsirGetRouterRequest;
import com.aliyun.alink.business.acache.ocache.utils.FileNameTool;
import com.aliyun.alink.business.acache.ocache.utils.FileTool;
import com.aliyun.alink.business.acache.ocache.utils.NetworkTool;
import com.aliyun.alink.business.acache.ocache.utils.UnzipTool;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.utils.ALog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class BundleProvider {
    private static final String TAG = "BundleProvider";
    // 404文件
    static final String PAGE_404_URL = "https://gaic.alicdn.com/device/error/error/1.0.0/error.html";
    static final String SDK_DEFAULT_URL = "bone-mobile-sdk.android.js";
    //配置文件缓存保留一周
    static final long EXPIRED_LIMIT = 7L * 24 * 60 * 60 * 1000;
    // meta data file name
    static final String PLUGIN_CONFIG_FILE_NAME = "config.json";
    /**
     * Created once by instance(Context) under the class lock. The no-argument instance() passes a
     * null context, so the first call in the process must be instance(Context) with a real
     * context, or the root folder and network checks are built from null.
     */
    private static BundleProvider instance;
    // local cache manager
    BundleCache cache;
    // cloud updater
    BundleUpdater updater;
    // 多线程
    ThreadPoolExecutor executor;
    // main thread handler
    Handler uiHandler;
    //  config
    BundleConfigMerge config;
    //  root folder
    File root;
    /**
     * Holds deferred SDK lookups queued by getSDKInfo when the cache has no match. configUpdate
     * runs each one once, in insertion order, and then empties the list.
     */
    List<IOnConfigUpdateListener> mConfigUpdateListeners = new ArrayList<>();
    // application context
    static Context context;

    /**
     * Double-checked locking: the outer null test keeps later calls lock-free, and the inner test
     * stops two threads that both saw null from building two providers. Only the first call's
     * context is used; the context passed on any later call is ignored.
     */
    public static BundleProvider instance(Context context) {
        if (instance == null) {
            synchronized (BundleProvider.class) {
                if (instance == null) {
                    instance = new BundleProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Passes a null context, so it relies on instance(Context) having already built the singleton.
     */
    static BundleProvider instance() {
        return instance(null);
    }

    /**
     * Stores the context in the static field that the workers later use for network checks, and
     * derives the root folder from that same context.
     */
    private BundleProvider(Context context) {
        BundleProvider.context = context;
        root = new File(FileNameTool.createRootFolderName(context));
        cache = new BundleCache();
        updater = new BundleUpdater(context);
        // network thread & plugin check thread
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // Two core threads, at most four, and idle extra threads end after five seconds. With an
        // unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core size only
        // when the queue refuses a task, which this queue does not do, so at most two workers run
        // at once and the rest wait in order.
        executor = new ThreadPoolExecutor(2, 4, 5, TimeUnit.SECONDS, queue);
        // UI thread
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * notify plugin update
     */
    public void notifyUpdate(String id) {
        // Passes the id straight to the updater; this class keeps no state of its own for it.
        updater.notifyUpdate(id);
    }

    public String getUpdateStatus() {
        return updater.getStatus();
    }

    /**
     * snapshot of plugin list
     *
     * @return
     */
    public List<BundleEntry> snapshot() {
        return cache.snapshot();
    }

    /**
     * clear all plugin, sdk etc
     */
    public void destroy() {
        // Clearing the merged config first means the next onNewConfig finds no stored md5, verId
        // or ready flag, so every package list and version it receives counts as changed.
        this.config = null;
        updater.onDestroy();
        cache.clear();
        try {
            FileTool tool = new FileTool();
            // Deletes the whole root tree and then recreates only the empty root folder, so later
            // downloads, whose paths are built under root, still have a parent directory to write
            // into.
            File rootFile = instance().root;
            tool.delete(rootFile);
            rootFile.mkdir();
        } catch (Exception e) {
            // A failure while deleting is only printed; by this point the config, updater and
            // in-memory cache have already been cleared.
            e.printStackTrace();
        }
    }

    /**
     * get local cached file path
     *
     * @param url
     * @return
     */
    public Result<String> getFilePath(String url) {
        // An empty or null url gives null, not a failed Result, so callers must handle both a null
        // return and a failed code.
        if (!TextUtils.isEmpty(url)) {
            // Any query string is stripped inside CacheFetcher before the entry is looked up.
            return new CacheFetcher().fetchCacheFilePath(this, url);
        } else {
            return null;
        }
    }

    /**
     * get local cached file path
     *
     * @param id
     * @param relativePath
     * @return
     */
    public Result<String> getFilePath(String id, String relativePath) {
        Result<String> result = null;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(relativePath)) {
            // Drops one leading separator so the path is relative to the plugin folder; for
            // example "/index.html" becomes "index.html", while "//index.html" keeps one
            // separator.
            if (relativePath.startsWith(File.separator)) {
                relativePath = relativePath.substring(1);
            }
            // The id-based path lookup also strips the scheme and the entry's url prefix, so a
            // full url passed here still works.
            result = new CacheFetcher().fetchCacheFilePath(this, id, relativePath);
        }
        return result;
    }

    /**
     * get local cached input stream
     *
     * @param url
     * @return
     */
    public Result<InputStream> get(String url) {
        // Returns null for an empty url; otherwise a Result whose stream, on success, is open and
        // must be closed by the caller.
        if (!TextUtils.isEmpty(url)) {
            return new CacheFetcher().fetch(this, url);
        } else {
            return null;
        }
    }

    /**
     * get local cached input stream
     *
     * @param id            plugin name
     * @param relativePath file path
     * @return
     */
    public Result<InputStream> get(String id, String relativePath) {
        Result<InputStream> result = null;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(relativePath)) {
            // Same single leading-separator trim as getFilePath(id, relativePath); the fetch below
            // does no further prefix stripping.
            if (relativePath.startsWith(File.separator)) {
                relativePath = relativePath.substring(1);
            }
            result = new CacheFetcher().fetch(this, id, relativePath);
        }
        return result;
    }

    /**
     * get plugin detail
     *
     * @param pluginId
     * @param listener
     * @return
     */
    public String getPluginDetail(String pluginId, IResultListener listener) {
        // On a cache hit the listener is called synchronously on the calling thread and the same
        // JSON is returned. On a miss the method returns null and PluginDetailWorker answers later
        // through the listener.
        String ret = null;
        if (!TextUtils.isEmpty(pluginId) && listener != null) {
            Result<String> result = new Result<>();
            BundleDetail bundleDetail = new BundleDetail();
            // Uses getEntryByKey, the same lookup that get(id, relativePath) uses.
            BundleEntry entry = BundleProvider.instance().cache.getEntryByKey(pluginId);
            if (entry != null) {
                bundleDetail.runtime = entry.runtime;
                bundleDetail.id = entry.name;
                bundleDetail.ver = entry.version;
                bundleDetail.sdkVer = entry.sdkVer;
                bundleDetail.confId = entry.confId;
            }
            // The empty-id test decides hit or miss: the id is empty both when no entry was found
            // and when the found entry has no name, and both cases go to the worker.
            if (bundleDetail != null && !TextUtils.isEmpty(bundleDetail.id)) {
                result.code = "success";
                result.result = JSON.toJSONString(bundleDetail);
                ALog.i(TAG, "BundleManager plugin detail hit & pluginId=" + pluginId);
                listener.onResult(result);
                ret = result.result;
            } else {
                // The worker is not handed back to the caller, so this lookup cannot be cancelled
                // or observed through a ticket.
                PluginDetailWorker worker = new PluginDetailWorker(pluginId, listener);
                executor.submit(worker);
            }
        }
        return ret;
    }


    /**
     * Looks up an SDK entry by runtime and version. On a hit the listener is called synchronously
     * and the JSON is returned; on a miss null is returned and a one-shot retry is queued that
     * repeats the same lookup when configUpdate runs.
     */
    public String getSDKInfo(final String runtime, final String version, final IResultListener listener) {
        Result<String> result = new Result<>();
        final SDKDetail sdkDetail = new SDKDetail();
        BundleEntry bundleEntry = BundleProvider.instance().cache.getSDKDetail(runtime, version);
        String ret = null;
        if (null != bundleEntry) {
            sdkDetail.id = bundleEntry.name;
            sdkDetail.runtime = bundleEntry.runtime;
            sdkDetail.url = bundleEntry.url;
            sdkDetail.version = bundleEntry.version;
            result.code = "success";
            result.result = JSON.toJSONString(sdkDetail);
            listener.onResult(result);
            ALog.i(TAG, "BundleManager sdk info hit & runtime=" + runtime + " & version=" + version);
            ALog.i(TAG, "BundleManager sdk info hit & result=" + result.result);
            ret = JSON.toJSONString(sdkDetail);
        } else {
            // Each miss queues its own retry, even for a runtime and version already waiting. If
            // the retry still finds nothing when it runs, the listener is never called and the
            // retry is dropped anyway.
            mConfigUpdateListeners.add(new IOnConfigUpdateListener() {
                @Override
                public void update() {
                    Result<String> result = new Result<>();
                    final SDKDetail sdkDetail = new SDKDetail();
                    BundleEntry bundleEntry = BundleProvider.instance().cache.getSDKDetail(runtime, version);
                    if (null != bundleEntry) {
                        sdkDetail.id = bundleEntry.name;
                        sdkDetail.runtime = bundleEntry.runtime;
                        sdkDetail.url = bundleEntry.url;
                        sdkDetail.version = bundleEntry.version;
                        result.code = "success";
                        result.result = JSON.toJSONString(sdkDetail);
                        ALog.i(TAG, "BundleManager sdk info hit & result=" + result.result);
                        listener.onResult(result);
                    }
                }
            });
        }
        return ret;
    }

    /**
     * Runs each deferred lookup in insertion order and removes it right after it runs, so every
     * queued listener gets at most one chance, whether its lookup hits or misses.
     */
    public void configUpdate() {
        if (null != mConfigUpdateListeners && mConfigUpdateListeners.size() > 0) {
            Iterator<IOnConfigUpdateListener> iterator = mConfigUpdateListeners.iterator();
            while (iterator.hasNext()) {
                IOnConfigUpdateListener listener = iterator.next();
                listener.update();
                // Removing through the iterator keeps the walk valid while the list shrinks.
                iterator.remove();
            }
        }
    }

    /**
     * get local cached file path
     *
     * @param id plugin name
     * @param url       file path
     * @param listener  listener
     * @return
     */
    public ICacheTicket getAsync(String id, String url, IResultListener listener) {
        // Returns null and schedules nothing when id or url is empty. Otherwise the returned
        // ticket can cancel the work or attach a status listener, but only changes made before run
        // reaches a check point take effect.
        PluginWorker worker = null;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
            worker = new PluginWorker(id, url, listener);
            executor.submit(worker);
        }
        return worker;
    }

    /**
     * get local cached inputstream
     *
     * @param id        plugin name
     * @param path      file path
     * @param listener  listener
     * @return
     */
    public ICacheTicket getStreamAsync(String id, String path, IStreamResultListener listener) {
        // Same contract as getAsync, but yields an open stream rather than a file path, and
        // removes one leading separator from the path first.
        PluginStreamWorker worker = null;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(path)) {
            if (path.startsWith(File.separator)) {
                path = path.substring(1);
            }
            worker = new PluginStreamWorker(id, path, listener);
            executor.submit(worker);
        }
        return worker;
    }

    /**
     * when new config comes
     *
     * @param config new config
     * @param whole  false for one plugin's lookup, which leaves the bundles it doesn't name as they are
     * @return
     */
    synchronized List<BundleEntry> onNewConfig(BundleConfigMerge config, boolean whole) {
        // filter by md5
        List<BundleEntry> ret = null;
        // Synchronized on the provider, so concurrent fetches compare against and replace the
        // stored config one at a time. A config with neither part is ignored, null is returned
        // rather than an empty list, and the stored config is left as it was.
        if (config != null && (config.v1 != null || config.v2 != null)) {
            ret = new ArrayList<>();
            // v1 packages go to the cache only when their md5 differs from the stored one, or the
            // stored v1 never finished downloading; for example, the same md5 with ready still
            // false reloads the list.
            if (config.v1 != null && config.v1.packages != null && config.v1.packages.items != null && config.v1.packages.items.size() > 0) {
                if (this.config == null || this.config.v1 == null || !TextUtils.equals(config.v1.packages.md5, this.config.v1.packages.md5) || !this.config.v1.ready) {
                    ret.addAll(cache.onNewConfigV1(config.v1, whole));
                }
            }
            // v2 counts when it has plugins or SDKs. It is reloaded when either side lacks
            // appConf, the verId differs, or the stored v2 is not yet ready.
            if (config.v2 != null && (config.v2.appConf != null && config.v2.appConf.plugins != null && config.v2.appConf.plugins.size() > 0 || config.v2.SDKs != null && config.v2.SDKs.size() > 0)) {
                if (this.config == null || this.config.v2 == null || config.v2.appConf == null || this.config.v2.appConf == null || !TextUtils.equals(config.v2.appConf.verId, this.config.v2.appConf.verId) || !this.config.v2.ready) {
                    ret.addAll(cache.onNewConfigV2(config.v2, whole));
                }
            }
            // Replaces the stored config whenever either part is present, even if neither part was
            // passed to the cache, so the next comparison uses this config's md5, verId and ready
            // flags.
            this.config = config;
        }
        return ret;
    }

    /**
     * when download complete callback
     *
     * @param map new cache
     */
    void onNewCache(Map<BundleEntry, BundleEntry.OCacheFolderEntity> map) {
        // Marks both stored parts ready, so a later onNewConfig carrying the same md5 or verId
        // skips them. Without a stored config the downloaded map is dropped and never reaches the
        // cache.
        if (this.config != null && (this.config.v1 != null || this.config.v2 != null)) {
            if (this.config.v1 != null) {
                this.config.v1.ready = true;
            }
            if (this.config.v2 != null) {
                this.config.v2.ready = true;
            }
            cache.onNewCache(map);
        }
    }

    /**
     * Pushes only the SDK list to the cache; the plugins in the same config are not touched.
     * PluginDetailFetcher calls it before it searches the plugin list.
     */
    void updateSDKCache(BundleConfigMerge oCacheConfig) {
        if (oCacheConfig.v2 != null && oCacheConfig.v2.SDKs != null && oCacheConfig.v2.SDKs.size() > 0) {
            cache.onSDKNewConfig(oCacheConfig.v2);
        }

    }

    /**
     * Unlike onNewCache, it does not need a stored config and leaves the ready flags alone. unzip
     * uses it after a single plugin's zip has been unpacked.
     */
    void onNewCacheForSingle(Map<BundleEntry, BundleEntry.OCacheFolderEntity> map) {
        cache.onNewCache(map);
    }

    /**
     * post runnable to main thread
     */
    void postUIThread(Runnable runnable) {
        // Queues the runnable on the main looper and returns at once; the caller does not wait for
        // it to run.
        uiHandler.post(runnable);
    }

    /**
     * cache description
     *
     * @return
     */
    public SparseArray<String> getDescription() {
        // The description is built by the cache at call time.
        return cache.buildDescription();
    }

    /**
     * Async ticket for a file stream. It tries the cached entries for the plugin, then streams the
     * file straight from the network without storing it. The flags are atomic because the caller
     * may cancel or attach listeners from another thread while run executes on the pool.
     */
    private static class PluginStreamWorker implements ICacheTicket, Runnable {
        String pluginId;
        String path;
        AtomicBoolean cancelled = new AtomicBoolean(false);
        AtomicBoolean notifyOnUIThread = new AtomicBoolean(false);
        AtomicBoolean listenStatus = new AtomicBoolean(false);
        /**
         * Starts at 0, which is STATUS_WAITING; setStatus swaps in each new value and reports the
         * previous one with it.
         */
        AtomicInteger status = new AtomicInteger(0);
        IStreamResultListener listener;
        ICacheStatusListener statusListener;
        /**
         * Set during run only when the plugin has cached entries but no available entry supplied
         * the file; it stays null when the plugin is unknown.
         */
        String url;


        PluginStreamWorker(String id, String path, IStreamResultListener listener) {
            this.pluginId = id;
            this.path = path;
            this.listener = listener;
        }

        /**
         * Makes setStatus and invokeCallback post to the main thread instead of calling listeners
         * on the pool thread. It affects only callbacks fired after the flag is set.
         */
        public ICacheTicket notifyOnUiThread() {
            notifyOnUIThread.set(true);
            return this;
        }

        @Override
        public ICacheTicket cancel() {
            // Cancellation is cooperative: run checks the flag at its start, after the cache
            // lookup and after the network fetch, and stops with STATUS_CANCELLED without calling
            // the result listener.
            cancelled.set(true);
            return this;
        }

        @Override
        public ICacheTicket setOnStatusListener(ICacheStatusListener listener) {
            // Status changes fired before this listener is set are not reported to it.
            statusListener = listener;
            listenStatus.set(true);
            return this;
        }


        @Override
        public void run() {
            // 0.cancel check
            if (cancelled.get()) {
                // A ticket cancelled before it started never calls the result listener.
                setStatus(STATUS_CANCELLED);
                return;
            }
            setStatus(STATUS_START);
            Result<InputStream> result = new Result<>();
            BundleProvider provider = instance();
            // 1.cache check
            List<BundleEntry> entryList = provider.cache.getEntryByKeyWithoutCheckAvailable(pluginId);
            if (entryList != null && !entryList.isEmpty()) {
                for (BundleEntry entry : entryList) {
                    // The first available entry decides the outcome; if it lacks the file, later
                    // entries are not tried.
                    if (entry.available()) {
                        result.result = entry.folderEntity.get(path);
                        break;
                    }
                }
                // 2.cache check fail
                if (result.result == null) {
                    // The prefix comes from the first listed entry, which may not be the available
                    // one; for example, prefix "P/1.0/" and path "js/a.js" give the url
                    // "P/1.0/js/a.js".
                    url = entryList.get(0).urlPrefix + path;
                }
            } else {
                // 2.no cache
                result.code = "failed";
                // With no entries, url stays null, so run later reports STATUS_FAILED with this
                // result.
                result.url = pluginId + "/" + path;
                result.message = "no module";
            }
            // 0.cancelled check
            if (cancelled.get()) {
                setStatus(STATUS_CANCELLED);
                return;
            }

            if (result.result != null) {
                // 2.cache hit. callback
                setStatus(STATUS_HIT_CACHE);
                invokeCallback(result);
            } else {
                // Reaching here with a null url means the plugin had no cached entries at all.
                if (url == null) {
                    // 3.cache miss but no url. callback
                    setStatus(STATUS_FAILED);
                    invokeCallback(result);
                } else {
                    // 4.cache miss & has url. try network
                    setStatus(STATUS_DOWNLOAD);
                    // 5.network check
                    NetworkTool tool = new NetworkTool();
                    // The no-network result is delivered while the status is still
                    // STATUS_DOWNLOAD.
                    if (!tool.isNetworkAvailable(context)) {
                        // 5.no network. callback
                        result.code = "failed";
                        result.url = url;
                        result.message = "no network";
                        invokeCallback(result);
                    } else {
                        // 5.with network
                        result = new PluginStreamFetcher().fetch(url);
                        // 0.cancelled check
                        if (cancelled.get()) {
                            setStatus(STATUS_CANCELLED);
                            return;
                        }
                        // The fetcher always returns a Result, and its failures carry the url and
                        // message; successful network streams are not written to the cache.
                        if (result.result == null) {
                            // 6.network failed, callback
                            setStatus(STATUS_FAILED);
                            invokeCallback(result);
                        } else {
                            setStatus(STATUS_DOWNLOAD_SUCCESS);
                            // 6.network success. callback
                            invokeCallback(result);
                        }
                    }
                }
            }
        }

        /**
         * getAndSet returns the previous status atomically, so the listener sees each step as an
         * (old, new) pair; for example, (1, 3) for START to DOWNLOAD. The values are copied into
         * finals so a posted Runnable reports them even if the status moves on before it runs.
         */
        void setStatus(int status) {
            int old = this.status.getAndSet(status);
            if (listenStatus.get() && statusListener != null) {
                if (notifyOnUIThread.get()) {
                    final int finalOld = old;
                    final int finalStatus = status;
                    instance().postUIThread(new Runnable() {
                        @Override
                        public void run() {
                            statusListener.onStatusChanged(finalOld, finalStatus);
                        }
                    });
                } else {
                    statusListener.onStatusChanged(old, status);
                }
            }
        }

        /**
         * The stream is passed on unclosed; the listener that receives a success result owns it.
         */
        void invokeCallback(final Result<InputStream> result) {
            if (notifyOnUIThread.get()) {
                instance().postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            } else {
                listener.onResult(result);
            }
        }
    }

    /**
     * Opens a direct connection for one file. Any IOException becomes a failed Result with the
     * message networkErr, so fetch never returns null.
     */
    private static class PluginStreamFetcher {
        /**
         * network
         *
         * @param url url
         * @return
         */
        public Result<InputStream> fetch(String url) {
            Result<InputStream> result = null;
            try {
                result = request(url);
            } catch (IOException e) {
                e.printStackTrace();
                result = new Result<>();
                result.code = "failed";
                result.message = "networkErr";
                result.url = url;
            }
            return result;
        }

        @TargetApi(9)
        Result<InputStream> request(String url) throws IOException {
            Result<InputStream> result = new Result<>();
            result.url = url;
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            // Three-second connect and one-second read timeouts. A timeout before request returns
            // becomes networkErr through fetch; a stall while the listener later reads the stream
            // surfaces in the listener's own read.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(1000);
            // Asks for gzip; the stream is wrapped in a GZIPInputStream only when the server's
            // Content-Encoding says gzip was used.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.connect();
            // Any status other than 200 fails; for example, 304 gives "networkErr:304" and 206
            // gives "networkErr:206".
            if (connection instanceof HttpURLConnection && HttpURLConnection.HTTP_OK != ((HttpURLConnection) connection).getResponseCode()) {
                result.code = "failed";
                result.message = "networkErr:" + ((HttpURLConnection) connection).getResponseCode();
                return result;
            } else if (connection instanceof HttpsURLConnection && HttpURLConnection.HTTP_OK != ((HttpsURLConnection) connection).getResponseCode()) {
                result.code = "failed";
                result.message = "networkErr:" + ((HttpsURLConnection) connection).getResponseCode();
                return result;
            }
            // 404 page
            if (PAGE_404_URL.equalsIgnoreCase(connection.getURL().toString())) {
                result.code = "failed";
                result.message = "networkErr:404";
                return result;
            }
            InputStream is = connection.getInputStream();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }
            result.code = "success";
            result.result = is;
            return result;
        }
    }

    /**
     * Async detail lookup. It answers from the cache when the plugin is now known, and otherwise
     * asks the server through PluginDetailFetcher. Every result it produces itself is posted to
     * the UI thread.
     */
    private static class PluginDetailWorker implements ICacheTicket, Runnable {
        String pluginId;
        AtomicBoolean cancelled = new AtomicBoolean(false);
        AtomicBoolean notifyOnUIThread = new AtomicBoolean(false);
        AtomicBoolean listenStatus = new AtomicBoolean(false);
        AtomicInteger status = new AtomicInteger(0);
        IResultListener listener;
        ICacheStatusListener statusListener;

        PluginDetailWorker(String id, IResultListener listener) {
            this.pluginId = id;
            this.listener = listener;
        }

        @Override
        public void run() {
            final Result<String> result = new Result<>();
            BundleDetail bundleDetail = new BundleDetail();
            // An empty id fails immediately without touching the cache.
            if (TextUtils.isEmpty(pluginId)) {
                result.code = "failed";
                result.message = "network error";
                invokeCallback(result);
            } else {
                BundleEntry entry = BundleProvider.instance().cache.getEntryByKey(pluginId);
                // On a miss the listener goes straight to the fetcher, which decides on which
                // thread each result is delivered.
                if (entry == null) {
                    PluginDetailFetcher fetcher = new PluginDetailFetcher();
                    fetcher.fetch(pluginId, listener);
                } else {
                    bundleDetail.runtime = entry.runtime;
                    bundleDetail.id = entry.name;
                    bundleDetail.ver = entry.version;
                    bundleDetail.sdkVer = entry.sdkVer;
                    bundleDetail.confId = entry.confId;
                    // Fails only when the cached entry has an empty name; in that case a network
                    // check decides between an immediate failure and a server lookup.
                    if (bundleDetail != null && !TextUtils.isEmpty(bundleDetail.id)) {
                        result.code = "success";
                        result.result = JSON.toJSONString(bundleDetail);
                        ALog.i(TAG, "BundleManager plugin detail hit & result=" + result.result);
                        invokeCallback(result);
                    } else {
                        NetworkTool tool = new NetworkTool();
                        if (!tool.isNetworkAvailable(instance().context)) {
                            result.code = "failed";
                            result.message = "network error";
                            result.result = null;
                            invokeCallback(result);
                        } else {
                            PluginDetailFetcher fetcher = new PluginDetailFetcher();
                            fetcher.fetch(pluginId, listener);
                        }
                    }
                }
            }
        }

        /**
         * Always posts to the main thread, whatever the notifyOnUiThread flag says.
         */
        void invokeCallback(final Result<String> result) {
            instance().postUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        }

        public ICacheTicket notifyOnUiThread() {
            notifyOnUIThread.set(true);
            return this;
        }

        @Override
        public ICacheTicket cancel() {
            cancelled.set(true);
            return this;
        }

        @Override
        public ICacheTicket setOnStatusListener(ICacheStatusListener listener) {
            statusListener = listener;
            listenStatus.set(true);
            return this;
        }
    }

    /**
     * Queries the server router for one plugin id and builds its detail from the returned v2
     * config, without downloading anything. The id and listener are kept in fields because the
     * request callback reads them.
     */
    private static class PluginDetailFetcher {
        IResultListener listener;
        String pluginId;

        /**
         * network
         *
         * @param id
         * @param listener
         * @return
         */
        public void fetch(String id, IResultListener listener) {
            ALog.i(TAG, "BundleManager plugin detail get from server");
            pluginId = id;
            this.listener = listener;

            try {
                // An IOException thrown while building or sending the request is reported on the
                // UI thread with its message, or an empty string when the message is null.
                request();
            } catch (IOException e) {
                final Result<String> result = new Result<>();
                result.code = "failed";
                result.message = "" + e.getMessage();
                instance().postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
                e.printStackTrace();
            }
        }

        /**
         * Returns the same Result object that the callback fills; fetch ignores the return value
         * and relies only on the listener.
         */
        Result<String> request() throws IOException {
            final Result<String> result = new Result<>();
            final BundleDetail bundleDetail = new BundleDetail();
            // step 1.mtop config
            MtopAlinkAlinkappDsirGetRouterRequest request = new MtopAlinkAlinkappDsirGetRouterRequest();
            request.setBizCode(pluginId);
            // An app key, when configured, takes precedence over the bone key, and only one of the
            // two is sent.
            if (!TextUtils.isEmpty(BundleManagerConfig.boneAppkey)) {
                request.setBoneAppKey(BundleManagerConfig.boneAppkey);
            } else {
                request.setBoneKey(BundleManagerConfig.boneKey);
            }
            request.setBonePlatform("android");
            request.setAppVersion(ALinkConfigure.appVersion);
            request.setBoneEnv(BundleManagerConfig.h5Env);
            request.setRnVersion(BundleManagerConfig.rnVersion);

            // step 3.mtop request
            MTopBusiness business = new MTopBusiness();
            business.setListener(new MTopBusiness.IListener() {
                @Override
                public void onSuccess(IMTopRequest request, MTopResponse response) {
                    BundleConfigMerge oCacheConfig;
                    //   no data found
                    if (response == null || !response.isSuccess()) {
                        result.code = "failed";
                        result.message = "error";
                        listener.onResult(result);
                        return;
                    }

                    // step 4.parse the config
                    try {
                        // Exceptions from reading or parsing the payload are caught and reported
                        // as a failed result.
                        oCacheConfig = JSON.parseObject(response.data.data.toString(), BundleConfigMerge.class);
                    } catch (Exception e) {
                        result.code = "failed";
                        result.message = response.data.msg + "exception";
                        listener.onResult(result);
                        e.printStackTrace();
                        return;
                    }
                    // Only v2 plugin lists are searched, so a response that carries only v1 data
                    // fails here.
                    if (oCacheConfig.v2 == null || oCacheConfig.v2.appConf == null || oCacheConfig.v2.appConf.plugins == null || oCacheConfig.v2.appConf.plugins.isEmpty()) {
                        result.code = "failed";
                        result.message = response.data.msg + "appconf == null";
                        listener.onResult(result);
                        return;
                    }

                    // Host placeholders are filled in before the SDK cache is updated, so the
                    // stored SDK urls are complete.
                    setPrefix(oCacheConfig.v2);

                    // SDKs from this response reach the cache even when the requested plugin is
                    // then not found in it.
                    instance().updateSDKCache(oCacheConfig);

                    // step 5.find the plugin detail
                    BundleEntry entry = null;
                    // The first plugin whose id matches wins, and the comparison is
                    // case-sensitive.
                    for (BundleConfigV2.Plugin pluginConfig : oCacheConfig.v2.appConf.plugins) {
                        if (pluginId.equals(pluginConfig.id)) {
                            entry = new BundleEntry(pluginConfig);
                            break;
                        }
                    }
                    // Both name and version are required; an entry lacking either is reported as
                    // not found.
                    if (entry == null || TextUtils.isEmpty(entry.name) || TextUtils.isEmpty(entry.version)) {
                        result.code = "failed";
                        result.message = "entry == null & " + response.data.msg;
                        listener.onResult(result);
                        return;
                    }
                    bundleDetail.runtime = entry.runtime;
                    bundleDetail.id = entry.name;
                    bundleDetail.ver = entry.version;
                    bundleDetail.sdkVer = entry.sdkVer;
                    bundleDetail.confId = entry.confId;
                    result.code = "success";
                    result.result = JSON.toJSONString(bundleDetail);
                    ALog.i(TAG, "BundleManager plugin detail hit & result=" + result.result);
                    instance().postUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                }

                @Override
                public void onFailed(IMTopRequest request, MTopResponse response) {
                    result.code = "failed";
                    result.message = response.data.msg;
                    listener.onResult(result);

                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
            business.request(request, null);
            return result;
        }
    }

    /**
     * Async ticket that resolves a cached file path for a plugin id and url. On a miss it hands
     * over to PluginFetcher, which downloads and unpacks the plugin's zip and then answers with
     * the unpacked file's path.
     */
    private static class PluginWorker implements ICacheTicket, Runnable {
        String pluginId;
        String url;
        AtomicBoolean cancelled = new AtomicBoolean(false);
        AtomicBoolean notifyOnUIThread = new AtomicBoolean(false);
        AtomicBoolean listenStatus = new AtomicBoolean(false);
        AtomicInteger status = new AtomicInteger(0);
        IResultListener listener;
        ICacheStatusListener statusListener;

        PluginWorker(String pluginId, String url, IResultListener listener) {
            this.pluginId = pluginId;
            this.url = url;
            this.listener = listener;
        }

        public ICacheTicket notifyOnUiThread() {
            notifyOnUIThread.set(true);
            return this;
        }

        @Override
        public ICacheTicket cancel() {
            cancelled.set(true);
            return this;
        }

        @Override
        public ICacheTicket setOnStatusListener(ICacheStatusListener listener) {
            statusListener = listener;
            listenStatus.set(true);
            return this;
        }

        @Override
        public void run() {
            // 0.cancel check
            if (cancelled.get()) {
                setStatus(STATUS_CANCELLED);
                return;
            }
            setStatus(STATUS_START);
            Result<String> result = new Result<>();
            BundleProvider oCache = instance();
            // 1.cache check
            if (url != null) {
                // url cannot be null here because getAsync refuses empty urls before creating the
                // worker.
                result = new CacheFetcher().fetchCacheFilePath(oCache, pluginId, url);
            }
            // 0.cancelled check
            if (cancelled.get()) {
                setStatus(STATUS_CANCELLED);
                return;
            }

            // 有url才认为支持http请求，否则说明仅支持 package 数据
            if (result.result != null) {
                // 2.cache hit. callback
                setStatus(STATUS_HIT_CACHE);
                // The code is set here because the cache lookup's own success code is overwritten
                // with the same value on this path.
                result.code = "success";
                ALog.i(TAG, "BundleManager plugin hit & result=" + result.result);
                invokeCallback(result);
            } else {
                // With a non-null url, as getAsync guarantees, this branch is only reached by
                // callers that construct the worker directly.
                if (url == null) {
                    // 3.cache miss but no url. callback
                    setStatus(STATUS_FAILED);
                    invokeCallback(result);
                } else {
                    // 4.cache miss & has url. try network
                    setStatus(STATUS_DOWNLOAD);
                    // 5.network check
                    NetworkTool tool = new NetworkTool();
                    // The status stays STATUS_DOWNLOAD when the no-network result is delivered.
                    if (!tool.isNetworkAvailable(context)) {
                        // 5.no network. callback
                        result.code = "failed";
                        result.url = url;
                        result.message = "no network";
                        invokeCallback(result);
                    } else {
                        // 5.with network
                        PluginFetcher downloader = new PluginFetcher();
                        // Passes the raw listener on, so results from here arrive on whichever
                        // thread finishes the download or request callback, without this ticket's
                        // UI posting or further status updates such as STATUS_DOWNLOAD_SUCCESS.
                        downloader.fetch(pluginId, url, listener);
                    }
                }
            }
        }

        /**
         * Same atomic old-and-new reporting as the stream worker, with values copied into finals
         * before posting.
         */
        void setStatus(int status) {
            int old = this.status.getAndSet(status);
            if (listenStatus.get() && statusListener != null) {
                if (notifyOnUIThread.get()) {
                    final int finalOld = old;
                    final int finalStatus = status;
                    instance().postUIThread(new Runnable() {
                        @Override
                        public void run() {
                            statusListener.onStatusChanged(finalOld, finalStatus);
                        }
                    });
                } else {
                    statusListener.onStatusChanged(old, status);
                }
            }
        }

        /**
         * Used only for results decided inside this worker; network results bypass it.
         */
        void invokeCallback(final Result<String> result) {
            if (notifyOnUIThread.get()) {
                instance().postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            } else {
                listener.onResult(result);
            }
        }
    }

    /**
     * Finds the plugin's entry, asking the server router when the cache has none, and then
     * downloads and unpacks its zip.
     */
    private static class PluginFetcher {

        /**
         * network
         *
         * @param id
         * @param url
         * @param listener
         * @return
         */
        public void fetch(final String id, final String url, final IResultListener listener) {
            ALog.i(TAG, "BundleManager plugin get from server");
            final Result<String> result = new Result<>();

            // look up the entry without checking availability
            BundleEntry entry = BundleProvider.instance().cache.getEntrylWithoutCheckAvailable(id, url);
            if (entry == null) {
                // step 1.mtop config
                MtopAlinkAlinkappDsirGetRouterRequest request = new MtopAlinkAlinkappDsirGetRouterRequest();
                // The request fields match PluginDetailFetcher's, so both lookups ask the router
                // for the same data.
                request.setBizCode(id);
                if (!TextUtils.isEmpty(BundleManagerConfig.boneAppkey)) {
                    request.setBoneAppKey(BundleManagerConfig.boneAppkey);
                } else {
                    request.setBoneKey(BundleManagerConfig.boneKey);
                }
                request.setBonePlatform("android");
                request.setAppVersion(ALinkConfigure.appVersion);
                request.setBoneEnv(BundleManagerConfig.h5Env);
                request.setRnVersion(BundleManagerConfig.rnVersion);
                // step 3.mtop request
                MTopBusiness business = new MTopBusiness();
                business.setListener(new MTopBusiness.IListener() {
                    @Override
                    public void onSuccess(IMTopRequest request, MTopResponse response) {
                        BundleConfigMerge oCacheConfig;
                        //   no data found
                        if (response == null || !response.isSuccess()) {
                            result.code = "failed";
                            result.message = "error";
                            listener.onResult(result);
                            return;
                        }

                        // step 4.parse the config
                        try {
                            // Exceptions from reading or parsing the payload are caught and
                            // reported with the response message.
                            oCacheConfig = JSON.parseObject(response.data.data.toString(), BundleConfigMerge.class);
                        } catch (Exception e) {
                            result.code = "failed";
                            result.message = response.data.msg;
                            listener.onResult(result);
                            e.printStackTrace();
                            return;
                        }
                        // Placeholders must be filled in before onNewConfig stores the entries, or
                        // the cached urls would keep their "{key}" parts.
                        setPrefix(oCacheConfig.v2);

                        // whole is false, so only this lookup's bundles are applied and the other
                        // cached bundles stay as they are. Only changed entries come back, so a
                        // stored v2 that is ready with the same verId yields an empty list and a
                        // failure here.
                        List<BundleEntry> newEntry = instance().onNewConfig(oCacheConfig, false);
                        if (newEntry == null || newEntry.size() <= 0) {
                            result.code = "failed";
                            result.message = response.data.msg;
                            listener.onResult(result);
                            return;
                        }

                        BundleEntry entry = null;
                        // Matches entry names against the requested id, case-sensitively.
                        for (BundleEntry entryNew : newEntry) {
                            if (id.equals(entryNew.name)) {
                                entry = entryNew;
                                break;
                            }
                        }
                        if (entry == null || TextUtils.isEmpty(entry.name) || TextUtils.isEmpty(entry.version)) {
                            result.code = "failed";
                            result.message = response.data.msg;
                            listener.onResult(result);
                            return;
                        }
                        try {
                            // Calls the static request, which is synchronized on the PluginFetcher
                            // class.
                            PluginFetcher.this.request(url, entry, listener);
                        } catch (IOException e) {
                            result.code = "failed";
                            result.message = "" + e.getMessage();
                            listener.onResult(result);
                        }
                    }

                    @Override
                    public void onFailed(IMTopRequest request, MTopResponse response) {
                        result.code = "failed";
                        result.message = response.data.msg;
                        // step 5.callback
                        listener.onResult(result);
                    }

                    @Override
                    public boolean needUISafety() {
                        return false;
                    }
                });
                business.request(request, null);
            } else {
                try {
                    // A cached entry is downloaded again from its zipUrl; nothing here checks
                    // whether its files already exist.
                    request(url, entry, listener);
                } catch (IOException e) {
                    result.code = "failed";
                    result.message = "networkErr";
                    listener.onResult(result);
                }
            }
        }

        /**
         * Static synchronized locks the class, so zip downloads and unpacking run one at a time.
         * The temporary zip path is built from the root, plugin name and version, so the same
         * version always reuses one path.
         */
        static synchronized void request(String url, BundleEntry entry, IResultListener listener) throws IOException {
            // 3.start download
            String tempDownloadFileName = FileNameTool.createZipFileName(instance().root, entry.name, entry.version);
            File zipFile = new File(tempDownloadFileName);
            ZipDownloader zipDownloader = new ZipDownloader(url, zipFile, entry, listener);
            // Downloads from entry.zipUrl; the separate url is the originally requested file,
            // which unzip resolves to a local path afterwards.
            zipDownloader.download(entry.zipUrl);
        }
    }


    /**
     * Fills "{key}" placeholders in each SDK's and plugin's urlPrefix, zipUrl and url with the
     * matching value from hosts. For example, hosts {cdn: X} turns "{cdn}/a/" into "X/a/". A null
     * config or null hosts leaves everything unchanged.
     */
    private static void setPrefix(BundleConfigV2 bundleConfig) {
        if (bundleConfig != null && bundleConfig.hosts != null) {
            if (null != bundleConfig.SDKs && bundleConfig.SDKs.size() > 0) {
                for (BundleConfigV2.SDK sdk : bundleConfig.SDKs) {
                    for (Map.Entry<String, Object> entry : bundleConfig.hosts.entrySet()) {
                        // The test looks for the bare key in urlPrefix, while replace looks for
                        // the braced form, so text that only names the key without braces passes
                        // the test but is left unchanged. All three urls are gated on urlPrefix
                        // alone.
                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue().toString()) && sdk.pkg.urlPrefix.contains(entry.getKey())) {
                            sdk.pkg.urlPrefix = sdk.pkg.urlPrefix.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                            sdk.pkg.zipUrl = sdk.pkg.zipUrl.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                            sdk.pkg.url = sdk.pkg.url.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                        }
                    }
                }
            }

            if (null != bundleConfig.appConf && null != bundleConfig.appConf.plugins && bundleConfig.appConf.plugins.size() > 0) {
                for (BundleConfigV2.Plugin plugin : bundleConfig.appConf.plugins) {
                    for (Map.Entry<String, Object> entry : bundleConfig.hosts.entrySet()) {
                        // Plugins follow the same rule as SDKs: the urlPrefix test gates the
                        // replacement in all three urls.
                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue().toString()) && plugin.pkg.urlPrefix.contains(entry.getKey())) {
                            plugin.pkg.urlPrefix = plugin.pkg.urlPrefix.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                            plugin.pkg.zipUrl = plugin.pkg.zipUrl.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                            plugin.pkg.url = plugin.pkg.url.replace("{" + entry.getKey() + "}", entry.getValue().toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * cache check entry
     */
    private static class CacheFetcher {

        Result<String> fetchCacheFilePath(BundleProvider oCache, String url) {
            int index = url.indexOf("?");
            if (url.contains("?")) {
                url = url.substring(0, index);
            }
            Result<String> result = new Result<>();
            // 1.cache check
            BundleEntry entry = oCache.cache.getEntryByUrl(url);
            // 2.cache hit
            if (entry != null) {
                String relativePath = url;
                String prefix = entry.urlPrefix;
                // Stripping the scheme on both sides lets an http prefix match an https url and
                // the other way round.
                if (relativePath.startsWith("http://")) {
                    relativePath = relativePath.substring(7);
                } else if (relativePath.startsWith("https://")) {
                    relativePath = relativePath.substring(8);
                }
                if (prefix.startsWith("http://")) {
                    prefix = prefix.substring(7);
                } else if (prefix.startsWith("https://")) {
                    prefix = prefix.substring(8);
                }
                // replace removes every occurrence of the prefix, not only a leading one.
                relativePath = relativePath.replace(prefix, "");
                String resultp = entry.folderEntity.getFilePath(relativePath);
                // A known entry whose folder lacks the file gives "no file", while an unknown url
                // gives "no module".
                if (TextUtils.isEmpty(resultp)) {
                    result.code = "failed";
                    result.message = "no file";
                } else {
                    result.result = resultp;
                    result.code = "success";
                }
            } else {
                // 2.no cache
                result.code = "failed";
                result.message = "no module";
            }
            return result;
        }

        /**
         * Same prefix stripping, but the entry is chosen by id and url. The url may be full or
         * already relative, since a string that does not contain the prefix passes through
         * unchanged.
         */
        Result<String> fetchCacheFilePath(BundleProvider oCache, String id, String url) {
            // 1.cache check
            Result<String> result = new Result<>();
            BundleEntry entry = oCache.cache.getEntry(id, url);
            // 2.cache hit
            if (entry != null) {
                String relativePath = url;
                String prefix = entry.urlPrefix;
                if (relativePath.startsWith("http://")) {
                    relativePath = relativePath.substring(7);
                } else if (relativePath.startsWith("https://")) {
                    relativePath = relativePath.substring(8);
                }
                if (prefix.startsWith("http://")) {
                    prefix = prefix.substring(7);
                } else if (prefix.startsWith("https://")) {
                    prefix = prefix.substring(8);
                }
                relativePath = relativePath.replace(prefix, "");
                String resulpa = entry.folderEntity.getFilePath(relativePath);
                if (TextUtils.isEmpty(resulpa)) {
                    result.code = "failed";
                    result.message = "no file";
                } else {
                    result.code = "success";
                    result.result = resulpa;
                }
            } else {
                // 2.no cache
                result.code = "failed";
                result.message = "no module";
            }

            return result;
        }

        /**
         * Stream form of the url lookup: the same query, scheme and prefix stripping, then the
         * file is opened through the entry's folder entity.
         */
        Result<InputStream> fetch(BundleProvider oCache, String url) {
            int index = url.indexOf("?");
            if (url.contains("?")) {
                url = url.substring(0, index);
            }
            Result<InputStream> result = new Result<>();
            // 1.cache check
            BundleEntry entry = oCache.cache.getEntryByUrl(url);
            // 2.cache hit
            if (entry != null) {
                String relativePath = url;
                String prefix = entry.urlPrefix;
                if (relativePath.startsWith("http://")) {
                    relativePath = relativePath.substring(7);
                } else if (relativePath.startsWith("https://")) {
                    relativePath = relativePath.substring(8);
                }
                if (prefix.startsWith("http://")) {
                    prefix = prefix.substring(7);
                } else if (prefix.startsWith("https://")) {
                    prefix = prefix.substring(8);
                }
                relativePath = relativePath.replace(prefix, "");
                InputStream inputStream = entry.folderEntity.get(relativePath);
                if (inputStream == null) {
                    result.code = "failed";
                    result.message = "no file";
                } else {
                    result.result = inputStream;
                    result.code = "success";
                }
            } else {
                // 2.no cache
                result.code = "failed";
                result.message = "no module";
            }
            return result;
        }

        /**
         * Uses the path as given, with no scheme or prefix stripping; get(id, relativePath) has
         * only removed a leading separator.
         */
        Result<InputStream> fetch(BundleProvider oCache, String id, String relativePath) {
            //1.cache check
            Result<InputStream> result = new Result<>();
            BundleEntry entry = oCache.cache.getEntryByKey(id);
            // 2.cache hit
            if (entry != null) {
                InputStream inputStream = entry.folderEntity.get(relativePath);
                if (inputStream == null) {
                    result.code = "failed";
                    result.message = "no file";
                } else {
                    result.code = "success";
                    result.result = inputStream;
                }
            } else {
                // 2.no cache
                result.code = "failed";
                result.message = "no module";
            }
            return result;
        }
    }

    /**
     * Unpacks the downloaded zip into the version folder, writes the metadata beside it, registers
     * the folder with the cache, and answers the listener with the requested file's local path on
     * the calling thread.
     */
    public static void unzip(String originalUrl, final BundleEntry entry, IResultListener listener) {
        BundleEntry newEntry = entry;
        ALog.e(TAG, "BundleManager download zip success");
        Map<BundleEntry, BundleEntry.OCacheFolderEntity> dirMap = new HashMap<>();
        // The version folder name comes from the root, the plugin name and the version, so each
        // version unpacks into its own folder.
        File versionFolderFile = new File(FileNameTool.createVersionFolderName(BundleProvider.instance().root, entry.name, newEntry.version));
        boolean unzip = new UnzipTool().unzip(newEntry.zipEntity.get(), versionFolderFile);
        if (unzip) {
            dirMap.put(newEntry, new BundleEntry.OCacheFolderEntity(versionFolderFile));
        }
        newEntry.ready = true;
        // The metadata is written to the parent of the unpacked version folder.
        newEntry.saveMetaData(dirMap.get(entry).get().getParentFile());
        // Once unpacked, the zip file is deleted and the entry drops its reference to it.
        if (newEntry.zipEntity != null) {
            newEntry.zipEntity.delete();
            newEntry.zipEntity = null;
        }
        try {
            // If registering with the cache throws, a failed result is sent and the method stops
            // before any path lookup.
            BundleProvider.instance().onNewCacheForSingle(dirMap);
        } catch (Exception e) {
            e.printStackTrace();
            final Result<String> result = new Result<>();
            result.code = "failed";
            result.message = "update:exception:" + e.getMessage();
            listener.onResult(result);
            return;
        }

        // Uses the same scheme and prefix stripping as CacheFetcher to turn the originally
        // requested url into a path inside the new folder.
        String relativePath = originalUrl;
        String prefix = newEntry.urlPrefix;
        if (relativePath.startsWith("http://")) {
            relativePath = relativePath.substring(7);
        } else if (relativePath.startsWith("https://")) {
            relativePath = relativePath.substring(8);
        }
        if (prefix.startsWith("http://")) {
            prefix = prefix.substring(7);
        } else if (prefix.startsWith("https://")) {
            prefix = prefix.substring(8);
        }
        relativePath = relativePath.replace(prefix, "");
        String resulpa = newEntry.folderEntity.getFilePath(relativePath);
        final Result<String> result = new Result<>();
        if (TextUtils.isEmpty(resulpa)) {
            result.code = "failed";
            result.message = "no file";
        } else {
            result.code = "success";
            result.result = resulpa;
        }
        ALog.e(TAG, "BundleManager plugin hit & result=" + result.result);
        // The listener runs on the downloading thread; the result is not posted to the UI thread.
        listener.onResult(result);
    }

    /**
     * Saves one zip to a local file and then calls unzip on the same thread. An exception anywhere
     * in request, including inside unzip, is reported as "download zip failed".
     */
    private static class ZipDownloader {
        private String originUrl;
        private IResultListener listener;
        private File file;
        private BundleEntry newEntry;

        ZipDownloader(String url, File file, BundleEntry newEntry, IResultListener listener) {
            this.originUrl = url;
            this.file = file;
            this.newEntry = newEntry;
            this.listener = listener;

        }

        /**
         * @param zipUrl final download url
         */
        boolean download(String zipUrl) {
            boolean ret = false;
            // An empty zipUrl, a null file or a directory path does nothing and returns false
            // without calling the listener.
            if (!TextUtils.isEmpty(zipUrl) && file != null && !file.isDirectory()) {
                try {
                    // The file is created ahead of time, and FileOutputStream then truncates it,
                    // so a zip left over from an earlier attempt is overwritten.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    request(zipUrl);
                    ret = true;
                } catch (Exception e) {
                    //  download failed
                    final Result<String> result = new Result<>();
                    result.code = "failed";
                    result.message = "download zip failed";
                    listener.onResult(result);
                    ALog.e(TAG, "BundleManager download zip failed,@url=" + zipUrl);
                    e.printStackTrace();
                }
            }
            return ret;
        }

        File request(String mZipUrl) throws Exception {
            URL url = new URL(mZipUrl);
            URLConnection connection = url.openConnection();
            // Fifteen-second connect and five-second read timeouts; unlike the stream fetch, no
            // gzip encoding is requested.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(5 * 1000);
            connection.connect();
            // try-with-resources closes both streams, even when copying fails, before the zip
            // entity is created or unzip runs.
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                 BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                int length = 0;
                byte[] buffer = new byte[1024];
                int size = 0;
                int len = 0;
                if (length > 0) {
                    while (size < length && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        size += len;
                    }
                } else {
                    // Copies in 1 KB chunks until the end of the stream.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.flush();
            }
            // The zip entity is set only after the file has been fully written and closed, and
            // unpacking then runs on this same thread.
            newEntry.zipEntity = new BundleEntry.OCacheZipEntity(file);
            unzip(originUrl, newEntry, listener);
            return file;
        }
    }

    /**
     * On success the result carries an open stream that the receiver must close.
     */
    public interface IStreamResultListener {
        void onResult(Result<InputStream> result);
    }

    /**
     * On success the result carries a local path or a detail JSON string, depending on which call
     * made it.
     */
    public interface IResultListener {
        void onResult(Result<String> result);
    }

    /**
     * ticket returned by the async getters
     */
    public interface ICacheTicket {
        /**
         * Statuses in the order the stream worker moves through them: WAITING before run, START,
         * then HIT_CACHE or DOWNLOAD, then DOWNLOAD_SUCCESS or FAILED. CANCELLED can follow any of
         * the worker's check points.
         */
        int STATUS_WAITING = 0;
        int STATUS_START = 1;
        int STATUS_HIT_CACHE = 2;
        int STATUS_DOWNLOAD = 3;
        int STATUS_DOWNLOAD_SUCCESS = 4;
        int STATUS_FAILED = 5;
        int STATUS_CANCELLED = 6;

        /**
         * Returns the ticket itself so the calls can be chained.
         */
        ICacheTicket cancel();

        ICacheTicket setOnStatusListener(ICacheStatusListener listener);

    }

    public interface ICacheStatusListener {
        /**
         * Receives the previous and the new status values, as set by the worker's setStatus.
         */
        void onStatusChanged(int oldStatus, int status);
    }

    public interface IOnConfigUpdateListener {
        /**
         * Called once by configUpdate, after which the listener is removed, whether or not it
         * found what it was waiting for.
         */
        void update();
    }

}
