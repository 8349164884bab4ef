/*
 * Keeps an in-memory index of downloaded bundles, keyed by module name, alongside the on-disk
 * folders that back it, and answers lookups by key, by URL prefix or by SDK runtime and version.
 * The constructor rebuilds the index from the root folder on a background thread, pruning stale
 * and surplus versions. Later config pushes (onNewConfigV1, onNewConfigV2, onSDKNewConfig) merge
 * new package lists into the index and write metadata for new versions. onNewCache then attaches
 * downloaded content and trims alternatives. Every public and package method locks on the
 * instance, so lookups wait while init or a config merge is running.
 */
package com.aliyun.alink.business.acache.ocache;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.ocache.bean.BundleConfigV1;
import com.aliyun.alink.business.acache.ocache.bean.BundleConfigV2;
import com.aliyun.alink.business.acache.ocache.bean.BundleDetail;
import com.aliyun.alink.business.acache.ocache.bean.BundleEntry;
import com.aliyun.alink.business.acache.ocache.utils.EntryTool;
import com.aliyun.alink.business.acache.ocache.utils.FileNameTool;
import com.aliyun.alink.business.acache.ocache.utils.FileTool;
import com.aliyun.alink.business.acache.ocache.utils.VersionTool;
import com.aliyun.alink.utils.ALog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds two maps guarded by the instance lock. Entries handed out are the same objects kept here,
 * so callers see later changes to their flags and folder.
 */
public class BundleCache {

    /**
     * Module name to its cached versions. For a non-base module, init and onNewCache leave the
     * preferred entry first, which the first-available lookups rely on; base modules may keep
     * several versions in any order.
     */
    private Map<String, List<BundleEntry>> caches = new HashMap<>();
    /**
     * Module folder name to the path of its config.json. It is filled by init from disk and by
     * updateConfig.
     */
    private Map<String, String> configCache = new HashMap<>();

    static final String TAG = "BundleCache";

    /**
     * Lookups that take the lock after init has started wait until it finishes; a lookup that wins
     * the lock first sees an empty index.
     */
    BundleCache() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    init();
                } catch (IOException e) {
                    // A failed scan leaves the index in an unknown state, so the provider's stored
                    // content is destroyed rather than kept half-read.
                    ALog.e(TAG, "init cache failed, so delete all file");
                    e.printStackTrace();
                    BundleProvider.instance().destroy();
                }
                // Runs after success and after failure alike, logging whatever the index holds at
                // that point.
                ALog.d(TAG, "initialized, " + JSON.toJSONString(snapshot()));
            }
        });

        thread.start();
    }

    private synchronized void init() throws IOException {
        File root = BundleProvider.instance().root;
        // Creates the root when it is missing. listFiles returns null for a path that is not a
        // directory or cannot be read, which the null check below covers.
        root.mkdir();
        File[] secondLevel = root.listFiles();
        if (null != secondLevel && secondLevel.length > 0) {
            for (File second : secondLevel) {
                List<BundleEntry> caches = new ArrayList<>();
                File[] thirdLevel = second.listFiles();
                if (null != thirdLevel && thirdLevel.length > 0) {

                    for (File third : thirdLevel) {
                        // Only plain files are read as metadata. Subfolders belong to an entry's
                        // content and are reached through findEntity.
                        if (third.isDirectory()) {
                            continue;
                        }
                        BundleEntry bundleEntry = new BundleEntry();
                        boolean restoreMetaData = bundleEntry.restoreMetaData(third);
                        if (restoreMetaData) {
                            bundleEntry.findEntity(second);
                            // The grace period is 7*24*60*60*1000 = 604,800,000 ms, which fits in
                            // an int. An entry marked expired by a whole-config push is kept for a
                            // week and purged at the first start after that.
                            if (bundleEntry.expired && System.currentTimeMillis() - bundleEntry.expiredTimeStamp > 7 * 24 * 60 * 60 * 1000) {
                                bundleEntry.onDestroy(second);
                                continue;
                            } else {
                                caches.add(bundleEntry);
                            }
                        }

                        // Reached for each file not purged above, whether or not it held metadata.
                        // The path is keyed by folder name, while caches is keyed by entry name.
                        if ("config.json".equals(third.getName())) {
                            configCache.put(second.getName(), third.getPath());
                        }
                    }

                    if (caches.isEmpty()) {
                        new FileTool().delete(second);
                    } else {
                        // Base modules keep every version, and only the first entry is tested for
                        // that. Other modules keep the newest version plus, at most, one available
                        // fallback.
                        if (caches.size() > 1) {
                            if (!EntryTool.isBase(caches.get(0))) {
                                BundleEntry approve = null;
                                BundleEntry available = null;

                                for (BundleEntry cache : caches) {
                                    // Keeps whichever entry VersionTool.compare ranks above every
                                    // earlier pick, so approve ends as the newest version.
                                    if (approve == null || VersionTool.compare(cache.version, approve.version)) {
                                        approve = cache;
                                    }
                                }

                                // A fallback is kept only when the newest is neither required-new
                                // nor ready. For versions 1.0 and 1.1 (available) and 1.2 (not
                                // available, not required), approve is 1.2, available is 1.1, and
                                // 1.0 is destroyed. If 1.2 had isRequiredNew == 1, only 1.2 would
                                // remain, and getEntryByKey would return null until it is ready.
                                if (null != approve && approve.isRequiredNew != 1 && !approve.available()) {
                                    for (BundleEntry cache : caches) {
                                        if (cache != approve && cache.available() && (available == null || VersionTool.compare(cache.version, available.version))) {
                                            available = cache;
                                        }
                                    }
                                }

                                for (BundleEntry cache : caches) {
                                    if (cache != approve && cache != available) {
                                        cache.onDestroy(second);
                                    }
                                }

                                // The list is rebuilt newest first, so the first-available lookups
                                // prefer the new version once it becomes available and fall back
                                // otherwise.
                                caches.clear();
                                if (null != approve) {
                                    caches.add(approve);
                                }
                                if (null != available) {
                                    caches.add(available);
                                }
                            }
                        }

                        // Keyed by the entry's own name, not by the folder name.
                        this.caches.put(caches.get(0).name, caches);
                    }
                }
            }
        }
    }

    /**
     * Returns the first available entry in list order, or null for an empty key, an unknown key or
     * no ready version. After init pruning, that is the newest ready version.
     */
    synchronized BundleEntry getEntryByKey(String uniqueKey) {

        if (TextUtils.isEmpty(uniqueKey)) {
            return null;
        }

        if (!caches.containsKey(uniqueKey) || null == caches.get(uniqueKey) || caches.get(uniqueKey).isEmpty()) {
            return null;
        }

        List<BundleEntry> bundleEntries = caches.get(uniqueKey);
        for (BundleEntry bundleEntry : bundleEntries) {
            if (bundleEntry.available()) {
                return bundleEntry;
            }
        }
        return null;
    }

    /**
     * Finds a version of a base module whose runtime matches and whose version satisfies
     * verCompare against ver. Modules are visited in HashMap order, and the first module that
     * yields a match wins. Returns null for an empty runtime or no match.
     */
    synchronized BundleEntry getSDKDetail(String runtime, String ver) {
        if(!TextUtils.isEmpty(runtime)){
            BundleEntry result = null;
            boolean flag = false;

            for(Map.Entry<String, List<BundleEntry>> eachElem : caches.entrySet()){
                List<BundleEntry> list = eachElem.getValue();
                if(list != null && !list.isEmpty()){
                    // Sorts a copy, so the cached list keeps the order the first-available lookups
                    // depend on.
                    list = new ArrayList<>(list);
                    //排序大的在前面
                    Collections.sort(list, new Comparator<BundleEntry>() {
                        @Override
                        public int compare(BundleEntry item1, BundleEntry item2) {
                            // Puts the entry that VersionTool.compare ranks higher ahead of the
                            // other, so the newest version is tried first.
                            if (!VersionTool.compare(item1.version, item2.version)) {
                                return 1;
                            }
                            return VersionTool.compare(item2.version, item1.version) ? 0 : -1;
                        }
                    });
                    for(BundleEntry bundleEntry : list){
                        if(bundleEntry != null && EntryTool.isBase(bundleEntry)){
                            // Once a base entry with this runtime is found, the whole sorted list
                            // is scanned from the newest. For ver 2.3 and versions [2.5, 2.4,
                            // 2.2], 2.5 is returned, since the majors match and 3 <= 5. For ver
                            // 2.6, nothing matches and the next module is tried.
                            if(runtime.equals(bundleEntry.runtime)){
                                for(BundleEntry be : list){
                                    flag = verCompare(ver, be.version);
                                    if(flag){
                                        result = be;
                                        break;
                                    }
                                }
                                if(result != null){
                                    break;
                                }
                            }
                        }
                    }
                    if(result != null){
                        return result;
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Finds the first module whose leading entry has a urlPrefix matching the URL, then returns
     * that module's first available entry. Only the first entry's prefix is consulted for each
     * module. If several modules match, HashMap order decides.
     */
    synchronized BundleEntry getEntryByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String ZERO = "http://";
        String SINGLE = "https://";
        String startWithHttp = "";
        String startWithHttps = "";

        if (url.startsWith(ZERO)) {
            startWithHttps = SINGLE + url.substring(ZERO.length());
        } else if (url.startsWith(SINGLE)) {
            startWithHttp = ZERO + url.substring(SINGLE.length());
        }

        List<BundleEntry> bundleEntries = null;

        for (Map.Entry<String, List<BundleEntry>> entry : caches.entrySet()) {
            List<BundleEntry> list = entry.getValue();
            if (null == list || list.isEmpty()) {
                continue;
            }

            BundleEntry bundleEntry = list.get(0);
            if (null == bundleEntry) {
                continue;
            }

            String urlPrefix = bundleEntry.urlPrefix;
            if (null == urlPrefix) {
                continue;
            }

            if (url.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }

            if (startWithHttp.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }

            if (startWithHttps.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }
        }

        if (null == bundleEntries || bundleEntries.isEmpty()) {
            return null;
        }

        // The module is chosen before availability is checked. If none of its versions is ready,
        // the result is null, even when another module's prefix would also match.
        for (BundleEntry bundleEntry : bundleEntries) {
            if (bundleEntry.available()) {
                return bundleEntry;
            }
        }

        return null;
    }

    /**
     * Same module matching as getEntryByUrl, but returns the module's first entry whether or not
     * its content is ready.
     */
    synchronized BundleEntry getEntryByUrlWithoutCheckAvailable(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String ZERO = "http://";
        String SINGLE = "https://";
        String startWithHttp = "";
        String startWithHttps = "";

        if (url.startsWith(ZERO)) {
            startWithHttps = SINGLE + url.substring(ZERO.length());
        } else if (url.startsWith(SINGLE)) {
            startWithHttp = ZERO + url.substring(SINGLE.length());
        }

        List<BundleEntry> bundleEntries = null;

        for (Map.Entry<String, List<BundleEntry>> entry : caches.entrySet()) {
            List<BundleEntry> list = entry.getValue();
            if (null == list || list.isEmpty()) {
                continue;
            }

            BundleEntry bundleEntry = list.get(0);
            if (null == bundleEntry) {
                continue;
            }

            String urlPrefix = bundleEntry.urlPrefix;
            if (null == urlPrefix) {
                continue;
            }

            if (url.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }

            if (startWithHttp.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }

            if (startWithHttps.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }
        }

        if (null == bundleEntries || bundleEntries.isEmpty()) {
            return null;
        }
        return bundleEntries.get(0);
    }

    /**
     * Unlike the URL lookups above, this one picks the module by key and then matches each entry's
     * own urlPrefix, trying both schemes. It returns the first matching entry without checking
     * availability.
     */
    synchronized BundleEntry getEntrylWithoutCheckAvailable(String uniqueKey, String url) {
        if (TextUtils.isEmpty(uniqueKey) || TextUtils.isEmpty(url)) {
            return null;
        }

        if (!caches.containsKey(uniqueKey) || null == caches.get(uniqueKey) || caches.get(uniqueKey).isEmpty()) {
            return null;
        }

        List<BundleEntry> bundleEntries = caches.get(uniqueKey);

        BundleEntry bundleEntry = null;

        String ZERO = "http://";
        String SINGLE = "https://";
        String startWithHttp = "";
        String startWithHttps = "";

        if (url.startsWith(ZERO)) {
            startWithHttps = SINGLE + url.substring(ZERO.length());
        } else if (url.startsWith(SINGLE)) {
            startWithHttp = ZERO + url.substring(SINGLE.length());
        }

        for (BundleEntry entry : bundleEntries) {
            if (null == entry) {
                continue;
            }

            String urlPrefix = entry.urlPrefix;
            if (null == urlPrefix) {
                continue;
            }

            if (url.startsWith(urlPrefix)) {
                bundleEntry = entry;
                break;
            }

            if (startWithHttp.startsWith(urlPrefix)) {
                bundleEntry = entry;
                break;
            }

            if (startWithHttps.startsWith(urlPrefix)) {
                bundleEntry = entry;
                break;
            }
        }

        return bundleEntry;
    }

    /**
     * Returns a new list, so callers can reorder or trim it without touching the index. The
     * entries themselves are still shared.
     */
    synchronized List<BundleEntry> getEntryByKeyWithoutCheckAvailable(String uniqueKey) {

        if (TextUtils.isEmpty(uniqueKey)) {
            return null;
        }

        if (!caches.containsKey(uniqueKey) || null == caches.get(uniqueKey) || caches.get(uniqueKey).isEmpty()) {
            return null;
        }

        List<BundleEntry> bundleEntries = caches.get(uniqueKey);
        return new ArrayList<>(bundleEntries);
    }

    /**
     * Matches like getEntrylWithoutCheckAvailable but returns the entry only if it is available.
     * When the first match is not ready, later entries of the same key are not tried.
     */
    synchronized BundleEntry getEntry(String uniqueKey, String url) {
        if (TextUtils.isEmpty(uniqueKey) || TextUtils.isEmpty(url)) {
            return null;
        }

        if (!caches.containsKey(uniqueKey) || null == caches.get(uniqueKey) || caches.get(uniqueKey).isEmpty()) {
            return null;
        }

        List<BundleEntry> bundleEntries = caches.get(uniqueKey);

        BundleEntry bundleEntry = null;

        String ZERO = "http://";
        String SINGLE = "https://";
        String startWithHttp = "";
        String startWithHttps = "";

        if (url.startsWith(ZERO)) {
            startWithHttps = SINGLE + url.substring(ZERO.length());
        } else if (url.startsWith(SINGLE)) {
            startWithHttp = ZERO + url.substring(SINGLE.length());
        }

        for (BundleEntry entry : bundleEntries) {
            if (null == entry) {
                continue;
            }

            String urlPrefix = entry.urlPrefix;
            if (null == urlPrefix) {
                continue;
            }

            if (url.startsWith(urlPrefix)) {
                bundleEntry = entry;
                break;
            }

            if (startWithHttp.startsWith(urlPrefix)) {
                bundleEntry = entry;
                break;
            }

            if (startWithHttps.startsWith(urlPrefix)) {
                bundleEntry = entry;
                break;
            }
        }

        if (null == bundleEntry) {
            return null;
        }

        return bundleEntry.available() ? bundleEntry : null;
    }

    /**
     * Returns the recorded config path only while that file still exists and is non-empty. A
     * zero-length or deleted file yields null.
     */
    synchronized String getPluginConfigFilePath(String uniqueKey) {
        if (TextUtils.isEmpty(uniqueKey)) {
            return null;
        }
        String path = configCache.get(uniqueKey);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File text = new File(path);
        if (!text.exists()) {
            return null;
        }
        long length = text.length();
        if (length <= 0) {
            return null;
        }
        return path;
    }

    /**
     * Resolves a module by URL prefix, with the same scheme handling as getEntryByUrl. It
     * describes the first available version, or the first entry when none is ready, so a match
     * always produces a detail.
     */
    synchronized BundleDetail getPluginDetail(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String ZERO = "http://";
        String SINGLE = "https://";
        String startWithHttp = "";
        String startWithHttps = "";

        if (name.startsWith(ZERO)) {
            startWithHttps = SINGLE + name.substring(ZERO.length());
        } else if (name.startsWith(SINGLE)) {
            startWithHttp = ZERO + name.substring(SINGLE.length());
        }

        List<BundleEntry> bundleEntries = null;

        for (Map.Entry<String, List<BundleEntry>> entry : caches.entrySet()) {
            List<BundleEntry> list = entry.getValue();
            if (null == list || list.isEmpty()) {
                continue;
            }

            BundleEntry bundleEntry = list.get(0);
            if (null == bundleEntry) {
                continue;
            }

            String urlPrefix = bundleEntry.urlPrefix;
            if (null == urlPrefix) {
                continue;
            }

            if (name.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }

            if (startWithHttp.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }

            if (startWithHttps.startsWith(urlPrefix)) {
                bundleEntries = list;
                break;
            }
        }

        if (null == bundleEntries || bundleEntries.isEmpty()) {
            return null;
        }

        for (BundleEntry bundleEntry : bundleEntries) {
            if (bundleEntry.available()) {
                BundleDetail bundleDetail = new BundleDetail();
                bundleDetail.runtime = bundleEntry.runtime;
                bundleDetail.id = bundleEntry.name;
                bundleDetail.ver = bundleEntry.version;
                bundleDetail.sdkVer = bundleEntry.sdkVer;
                bundleDetail.confId = bundleEntry.confId;
                return bundleDetail;
            }
        }

        BundleEntry bundleEntry = bundleEntries.get(0);
        BundleDetail bundleDetail = new BundleDetail();
        bundleDetail.runtime = bundleEntry.runtime;
        bundleDetail.id = bundleEntry.name;
        bundleDetail.ver = bundleEntry.version;
        bundleDetail.sdkVer = bundleEntry.sdkVer;
        bundleDetail.confId = bundleEntry.confId;
        return bundleDetail;
    }

    /**
     * Empties both maps only. Folders and metadata on disk are left as they are.
     */
    synchronized void clear() {
        caches.clear();
        configCache.clear();
    }

    /**
     * Flattens every module's list into one list in HashMap order. The entries are the live cached
     * objects.
     */
    synchronized List<BundleEntry> snapshot() {
        List<BundleEntry> result = new ArrayList<>();
        for (Map.Entry<String, List<BundleEntry>> entry : caches.entrySet()) {
            List<BundleEntry> list = entry.getValue();
            result.addAll(list);
        }
        return result;
    }

    /**
     * Applies a new package list. Cached bundles named in it are updated and lose any expired
     * mark. Bundles missing from a whole list are marked expired, and init() deletes them a week
     * later. Returns the entries that still need content.
     */
    synchronized List<BundleEntry> onNewConfigV1(BundleConfigV1 bundleConfig, boolean whole) {

        // The returned entries are those whose content still has to be fetched: versions that are
        // new or already known but not yet available.
        List<BundleEntry> updated = new ArrayList<>();
        // Collects packages that matched an existing module. For a config listing A, B and C
        // against a cache of A and D: A is merged, D is expired when whole is set, and B and C get
        // new folders.
        List<BundleConfigV1.Package> obsoleted = new ArrayList<>(bundleConfig.packages.items.size());

        Map<String, List<BundleEntry>> cache = caches;

        for (Map.Entry<String, List<BundleEntry>> outer : cache.entrySet()) {
            String uniqueKey = outer.getKey();
            List<BundleEntry> inner = outer.getValue();

            BundleConfigV1.Package hitedPackage = null;

            for (BundleConfigV1.Package pkg : bundleConfig.packages.items) {
                if (TextUtils.equals(pkg.name, uniqueKey)) {
                    hitedPackage = pkg;
                    break;
                }
            }

            if (null != hitedPackage) {
                obsoleted.add(hitedPackage);
                BundleEntry bundleEntry = onHitPackageV1(inner, hitedPackage);
                if (null != bundleEntry) {
                    updated.add(bundleEntry);
                }

                for (BundleEntry entry : inner) {
                    if (entry.expired) {
                        entry.expired = false;
                        entry.expiredTimeStamp = 0;
                        // A package named again cancels any pending purge, and the cleared flag is
                        // persisted so the next init does not delete the entry.
                        entry.saveMetaData(new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, entry.name)));
                    }
                }

            } else if (whole) {
                for (BundleEntry entry : inner) {
                    if (!entry.expired) {
                        entry.expired = true;
                        // The timestamp starts the one-week grace period that init checks before
                        // destroying the entry.
                        entry.expiredTimeStamp = System.currentTimeMillis();
                        entry.saveMetaData(new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, entry.name)));
                    }
                }
            }
        }

        // New modules are added only after the loop over cache.entrySet() ends, because putting
        // into the HashMap during that iteration would throw ConcurrentModificationException.
        if (obsoleted.size() < bundleConfig.packages.items.size()) {
            List<BundleConfigV1.Package> copy = new LinkedList<>(bundleConfig.packages.items);
            for (BundleConfigV1.Package pkg : obsoleted) {
                // Removes the first element equal to each matched package, leaving only packages
                // with no cached module.
                copy.remove(pkg);
            }

            // create new top level folder
            for (BundleConfigV1.Package pkg : copy) {
                try {
                    File root = new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, pkg.name));
                    if (!root.exists()) {
                        // A folder that cannot be created clears every result, including hits
                        // merged above, and skips the remaining packages. Modules already added to
                        // the index stay there.
                        if (!root.mkdir()) {
                            ALog.e(TAG, "can not create folder for " + root.getPath());
                            updated.clear();
                            break;
                        }
                    }

                    BundleEntry bundleEntry = new BundleEntry(pkg);
                    bundleEntry.saveMetaData(root);
                    List<BundleEntry> list = new LinkedList<>();
                    list.add(bundleEntry);
                    cache.put(pkg.name, list);
                    updated.add(bundleEntry);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        StringBuilder builder = new StringBuilder("onNewConfig:[");
        for (BundleEntry bundleEntry : updated) {
            builder.append(JSON.toJSONString(bundleEntry)).append(",");
        }
        builder.append("]");

        ALog.d(TAG, builder.toString());

        return updated;
    }

    /**
     * Merges one package into a module's versions. If the pushed version is already cached, that
     * entry is returned only when its content is not ready, so a ready copy gives null. If the
     * version is new, a fresh entry is saved to the module folder, appended and returned. With
     * isRequiredNew == 1, every older version is destroyed and dropped first.
     */
    private BundleEntry onHitPackageV1(List<BundleEntry> list, BundleConfigV1.Package pkg) {
        boolean obsoleted = false;
        BundleEntry getNewest = null;
        List<BundleEntry> expired = new ArrayList<>(1);
        for (BundleEntry bundleEntry : list) {
            // Despite its name, obsoleted records that the pushed version is already present,
            // which suppresses creating a duplicate entry.
            if (TextUtils.equals(bundleEntry.version, pkg.version)) {
                obsoleted = true;
                if (!bundleEntry.available()) {
                    getNewest = bundleEntry;
                }
            } else if (VersionTool.compare(pkg.version, bundleEntry.version)) {
                if (pkg.isRequiredNew == 1) {
                    expired.add(bundleEntry);
                }
            }
        }
        File currentFolder = new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, pkg.name));
        // Removal happens after the scan, because removing from the list inside the for-each would
        // throw ConcurrentModificationException. For cached 1.0 and a required-new 1.1, 1.0 is
        // destroyed and 1.1 is appended and returned.
        if (!expired.isEmpty()) {
            for (BundleEntry reduced : expired) {
                reduced.onDestroy(currentFolder);
                list.remove(reduced);
            }
        }

        if (!obsoleted) {
            BundleEntry bundleEntry = new BundleEntry(pkg);
            bundleEntry.saveMetaData(currentFolder);
            list.add(bundleEntry);
            getNewest = bundleEntry;
        }

        // Logs the removed entries whenever something needs content.
        ALog.d(TAG, "onHitPackage:" + (null == getNewest ? "null" : JSON.toJSONString(expired)));
        return getNewest;
    }

    /**
     * The V2 counterpart of onNewConfigV1, matching plugins by id. It then merges the SDK list
     * through onSDKNewConfig. That call re-enters the same monitor, which Java allows because
     * intrinsic locks are reentrant.
     */
    public synchronized List<BundleEntry> onNewConfigV2(BundleConfigV2 bundleConfig, boolean whole) {

        List<BundleEntry> updated = new ArrayList<>();
        // an SDK-only config has no appConf
        List<BundleConfigV2.Plugin> plugins = bundleConfig.appConf != null && bundleConfig.appConf.plugins != null ? bundleConfig.appConf.plugins : Collections.<BundleConfigV2.Plugin>emptyList();
        List<BundleConfigV2.Plugin> obsoleted = new ArrayList<>(plugins.size());

        Map<String, List<BundleEntry>> cache = caches;

        for (Map.Entry<String, List<BundleEntry>> outer : cache.entrySet()) {
            String uniqueKey = outer.getKey();
            List<BundleEntry> inner = outer.getValue();

            BundleConfigV2.Plugin hitedPackage = null;

            for (BundleConfigV2.Plugin pkg : plugins) {
                if (TextUtils.equals(pkg.id, uniqueKey)) {
                    hitedPackage = pkg;
                    break;
                }
            }

            if (null != hitedPackage) {
                obsoleted.add(hitedPackage);
                BundleEntry bundleEntry = onHitPackageV2(inner, hitedPackage);
                if (null != bundleEntry) {
                    updated.add(bundleEntry);
                }

                for (BundleEntry entry : inner) {
                    if (entry.expired) {
                        entry.expired = false;
                        entry.expiredTimeStamp = 0;
                        entry.saveMetaData(new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, entry.name)));
                    }
                }

            } else if (whole) {
                for (BundleEntry entry : inner) {
                    if (!entry.expired) {
                        entry.expired = true;
                        entry.expiredTimeStamp = System.currentTimeMillis();
                        entry.saveMetaData(new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, entry.name)));
                    }
                }
            }
        }

        if (obsoleted.size() < plugins.size()) {
            List<BundleConfigV2.Plugin> copy = new LinkedList<>(plugins);
            for (BundleConfigV2.Plugin pkg : obsoleted) {
                copy.remove(pkg);
            }

            // create new top level folder
            for (BundleConfigV2.Plugin pkg : copy) {
                try {
                    File root = new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, pkg.id));
                    if (!root.exists()) {
                        if (!root.mkdir()) {
                            ALog.e(TAG, "can not create folder for " + root.getPath());
                            // As in V1, this empties the plugin results and stops. The SDK results
                            // from onSDKNewConfig are still appended afterwards.
                            updated.clear();
                            break;
                        }
                    }

                    BundleEntry bundleEntry = new BundleEntry(pkg);
                    bundleEntry.saveMetaData(root);
                    List<BundleEntry> list = new LinkedList<>();
                    list.add(bundleEntry);
                    cache.put(pkg.id, list);
                    updated.add(bundleEntry);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Runs after the plugin pass, so modules created for plugins above are already in the
        // index and can be matched by an SDK with the same id.
        List<BundleEntry> x = onSDKNewConfig(bundleConfig);
        updated.addAll(x);

        StringBuilder builder = new StringBuilder("onNewConfig:[");
        for (BundleEntry bundleEntry : updated) {
            builder.append(JSON.toJSONString(bundleEntry)).append(",");
        }
        builder.append("]");

        ALog.d(TAG, builder.toString());

        return updated;
    }

    /**
     * Same merge rules as onHitPackageV1, applied to a V2 plugin through its id and ver fields.
     */
    private BundleEntry onHitPackageV2(List<BundleEntry> list, BundleConfigV2.Plugin pkg) {
        boolean obsoleted = false;
        BundleEntry getNewest = null;
        List<BundleEntry> expired = new ArrayList<>(1);
        for (BundleEntry bundleEntry : list) {
            if (TextUtils.equals(bundleEntry.version, pkg.ver)) {
                obsoleted = true;
                if (!bundleEntry.available()) {
                    getNewest = bundleEntry;
                }
            } else if (VersionTool.compare(pkg.ver, bundleEntry.version)) {
                if (pkg.isRequiredNew == 1) {
                    expired.add(bundleEntry);
                }
            }
        }
        File currentFolder = new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, pkg.id));
        if (!expired.isEmpty()) {
            for (BundleEntry reduced : expired) {
                reduced.onDestroy(currentFolder);
                list.remove(reduced);
            }
        }

        if (!obsoleted) {
            BundleEntry bundleEntry = new BundleEntry(pkg);
            bundleEntry.saveMetaData(currentFolder);
            list.add(bundleEntry);
            getNewest = bundleEntry;
        }

        ALog.d(TAG, "onHitPackage:" + (null == getNewest ? "null" : JSON.toJSONString(expired)));
        return getNewest;
    }

    /**
     * Merges SDK packages by id without touching expired flags and without regard to a whole list.
     * It calls size() directly on bundleConfig.SDKs, so that list must not be null.
     */
    public synchronized List<BundleEntry> onSDKNewConfig(BundleConfigV2 bundleConfig) {

        List<BundleEntry> updated = new ArrayList<>();
        List<BundleConfigV2.SDK> obsoleted = new ArrayList<>(bundleConfig.SDKs.size());

        Map<String, List<BundleEntry>> cache = caches;

        for (Map.Entry<String, List<BundleEntry>> outer : cache.entrySet()) {
            String uniqueKey = outer.getKey();
            List<BundleEntry> inner = outer.getValue();

            BundleConfigV2.SDK hitedPackage = null;

            // There is no break here, so an SDK id listed twice is merged, and counted as matched,
            // once for each listing.
            for (BundleConfigV2.SDK pkg : bundleConfig.SDKs) {
                if (TextUtils.equals(pkg.id, uniqueKey)) {
                    hitedPackage = pkg;
                    obsoleted.add(hitedPackage);
                    BundleEntry bundleEntry = onHitSDKPlugin(inner, hitedPackage);
                    if (null != bundleEntry) {
                        updated.add(bundleEntry);
                    }
                }
            }
        }

        if (obsoleted.size() < bundleConfig.SDKs.size()) {
            List<BundleConfigV2.SDK> copy = new LinkedList<>(bundleConfig.SDKs);
            for (BundleConfigV2.SDK pkg : obsoleted) {
                copy.remove(pkg);
            }

            // create new top level folder
            for (BundleConfigV2.SDK pkg : copy) {
                try {
                    File root = new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, pkg.id));
                    if (!root.exists()) {
                        if (!root.mkdir()) {
                            Log.e(TAG, "can not create folder for " + root.getPath());
                            updated.clear();
                            break;
                        }
                    }

                    BundleEntry bundleEntry = new BundleEntry(pkg);
                    bundleEntry.saveMetaData(root);

                    // Appends to an existing list when an earlier SDK in this loop already created
                    // one for the same id. Otherwise it starts a new single-entry list.
                    if(cache != null && cache.size() > 0){
                        List<BundleEntry> list = cache.get(pkg.id);
                        if(list != null && list.size() > 0){
                            list.add(bundleEntry);
                        }
                        else{
                            List<BundleEntry> entries = new LinkedList<>();
                            entries.add(bundleEntry);
                            cache.put(pkg.id, entries);
                        }
                    }
                    else{
                        List<BundleEntry> list = new LinkedList<>();
                        list.add(bundleEntry);
                        cache.put(pkg.id, list);
                    }

                    updated.add(bundleEntry);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        StringBuilder builder = new StringBuilder("onNewConfig:[");
        for (BundleEntry bundleEntry : updated) {
            builder.append(JSON.toJSONString(bundleEntry)).append(",");
        }
        builder.append("]");

        Log.d(TAG, builder.toString());

        return updated;
    }

    /**
     * Like onHitPackageV1, except older versions gathered in expired are only logged: they stay in
     * the list and on disk whatever isRequiredNew says. This lets an SDK module hold several
     * versions for getSDKDetail to choose from.
     */
    private BundleEntry onHitSDKPlugin(List<BundleEntry> list, BundleConfigV2.SDK pkg) {
        boolean obsoleted = false;
        BundleEntry getNewest = null;
        List<BundleEntry> expired = new ArrayList<>();
        for (BundleEntry bundleEntry : list) {
            if (TextUtils.equals(bundleEntry.version, pkg.ver)) {
                obsoleted = true;
                if (!bundleEntry.available()) {
                    getNewest = bundleEntry;
                }
            } else if (VersionTool.compare(pkg.ver, bundleEntry.version)) {
                expired.add(bundleEntry);
            }
        }
        File currentFolder = new File(FileNameTool.createModuleFolderName(BundleProvider.instance().root, pkg.id));

        if (!obsoleted) {
            BundleEntry bundleEntry = new BundleEntry(pkg);
            bundleEntry.saveMetaData(currentFolder);
            list.add(bundleEntry);
            getNewest = bundleEntry;
        }

        ALog.d(TAG, "onHitPackage:" + (null == getNewest ? "null" : JSON.toJSONString(expired)));
        return getNewest;
    }

    /**
     * Attaches downloaded content to entries already in the index. For a non-base module with
     * several versions, the list is cut to just the downloaded entry, dropping the fallback from
     * memory but not from disk. Base modules keep all versions. An entry not found in its module's
     * list is only logged.
     */
    synchronized void onNewCache(Map<BundleEntry, BundleEntry.OCacheFolderEntity> availableCaches) {
        Map<String, List<BundleEntry>> cache = caches;
        for (Map.Entry<BundleEntry, BundleEntry.OCacheFolderEntity> entry : availableCaches.entrySet()) {
            BundleEntry key = entry.getKey();
            BundleEntry.OCacheFolderEntity value = entry.getValue();

            List<BundleEntry> list = cache.get(key.name);
            // contains matches by equals. The key must be an entry from this index, or one equal
            // to it, for its content to be attached.
            if (null != list && !list.isEmpty() && list.contains(key)) {
                if (list.size() > 1) {
                    if (!EntryTool.isBase(key)) {
                        list.clear();
                        list.add(key);
                    }
                }

                key.folderEntity = value;
            } else {
                ALog.e(TAG, "Oh, My God, there is something wrong");
            }
        }
    }

    /**
     * Overwrites any path recorded by init. getPluginConfigFilePath still checks that the file
     * exists and is non-empty before returning it.
     */
    synchronized void updateConfig(String uniqueKey, String configPath) {
        configCache.put(uniqueKey, configPath);
    }

    synchronized SparseArray<String> buildDescription() {
        SparseArray<String> description = new SparseArray<>();

        Map<String, List<BundleEntry>> cache = caches;
        for (Map.Entry<String, List<BundleEntry>> entry : cache.entrySet()) {
            List<BundleEntry> entries = entry.getValue();
            if (!entries.isEmpty()) {
                BundleEntry cache0 = entries.get(0);

                if (cache0.available()) {

                }
            }
        }

        return description;
    }

    // an empty SDK version matches any entry version
    private boolean verCompare(String ver1, String ver2) {
        if (TextUtils.isEmpty(ver1)) {
            return true;
        }
        if (!TextUtils.isEmpty(ver2)) {
            String[] sdkvers = ver1.split("\\.");
            String[] vers = ver2.split("\\.");
            if (sdkvers != null && sdkvers.length > 1 && vers != null && vers.length > 1) {
                if (sdkvers[0].equals(vers[0])) {
                    try {
                        if (Integer.valueOf(sdkvers[1]) <= Integer.valueOf(vers[1])) {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

}
