/*
 * Front end for the offline resource package cache. instance() lazily wraps BundleProvider in a
 * CacheProxy, which checks BundleManagerConfig.enable, forwards each lookup to the provider and
 * reports the outcome as an offlinePackage_hit UT event plus a log line. Listener and ticket
 * proxies adapt the provider's callback and ticket types to this package's interfaces, adding the
 * same reporting to async results. When disabled, sync lookups return null, async ones answer the
 * listener at once with null or onFailed and hand back a no-op ticket. The proxy is kept in a
 * static field shared by every caller.
 */
package com.aliyun.alink.business.acache;

import android.content.Context;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.ocache.BundleProvider;
import com.aliyun.alink.business.acache.ocache.bean.BundleEntry;
import com.aliyun.alink.business.acache.ocache.bean.Result;
import com.aliyun.alink.business.ut.UTBusiness;
import com.aliyun.alink.utils.ALog;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * 资源包读取模块
 */
public class BundleManager {

    public static final String TAG = "BundleManager";
    /**
     * Shared proxy returned by instance(); null until the first call.
     */
    private static CacheProxy proxy;

    /**
     * 获取资源包读取模块实例对象
     * @param context Context对象
     * @return 返回IBundleManager对象
     */
    public static IBundleManager instance(Context context) {
        // Only the first call's context reaches BundleProvider.instance; later calls return the
        // same proxy whatever context they pass.
        if (proxy == null) {
            proxy = new CacheProxy(BundleProvider.instance(context));
        }
        return proxy;
    }

    /**
     * 通知更新
     * 
     * @param config 更新配置
     */
    public void notifyUpdate(String config) {
        // These instance methods go straight to BundleProvider.instance(null) and do not consult
        // BundleManagerConfig.enable, unlike CacheProxy's lookups.
        BundleProvider.instance(null).notifyUpdate(config);
    }

    //更新状态信息
    public String getUpdateStatus() {
        return BundleProvider.instance(null).getUpdateStatus();
    }

    //快照
    public List<BundleEntry> snapshot() {
        return BundleProvider.instance(null).snapshot();
    }

    //描述
    public SparseArray<String> getDescription() {
        return BundleProvider.instance(null).getDescription();
    }

    //销毁
    public void destroy() {
        BundleProvider.instance(null).destroy();
    }

    //将状态回调转发给IBundleManagerStatusListener
    private static class BundleStatusListenerProxy implements BundleProvider.ICacheStatusListener {
        IBundleManagerStatusListener listener;

        BundleStatusListenerProxy(IBundleManagerStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStatusChanged(int oldStatus, int newStatus) {
            // Only status changes are forwarded; onDownloadProgress of the wrapped listener is
            // never called through this adapter.
            listener.onStatusChanged(oldStatus, newStatus);
        }
    }

    //将流结果转发给IBundleStreamListener，并进行ut打点
    private static class BundleStreamListenerProxy implements BundleProvider.IStreamResultListener {
        IBundleStreamListener listener;

        BundleStreamListenerProxy(IBundleStreamListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(Result<InputStream> result) {
            // A null stream counts as a miss and goes to onFailed. The listener runs before the UT
            // event is built, so an exception thrown by it skips the reporting.
            if (result.result == null) {
                listener.onFailed();
            } else {
                listener.onSuccess(result.result);
            }

            // Payload always carries the result code and h5Env; url and errMsg are added only when
            // the result has them, and the whole set is serialized to JSON by fastjson.
            Properties property = new Properties();
            property.setProperty("result", result.code);
            property.setProperty("env", BundleManagerConfig.h5Env);


            if (result.url != null) {
                property.setProperty("url", result.url);
            }

            if (result.message != null) {
                property.setProperty("errMsg", result.message);
            }
            // Every async stream result, hit or miss, produces one offlinePackage_hit event.
            UTBusiness.sendUTEvent("offlinePackage_hit", null, null, JSON.toJSONString(property));
        }
    }

    //将结果转发给IResultListener，并进行ut打点
    private static class BundleListenerProxy implements BundleProvider.IResultListener {
        IResultListener listener;

        BundleListenerProxy(IResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(Result<String> result) {
            //回调IResultListener方法
            if (result.result == null) {
                // The listener receives the result string as is, so a miss reaches it as null.
                listener.onResult(null);
            } else {
                listener.onResult(result.result);
            }
            //ut打点，以及日志
            ALog.i(TAG, "BundleManager result code = " + result.code);
            ALog.i(TAG, "BundleManager result msg = " + result.message);

            Properties property = new Properties();
            property.setProperty("result", result.code);
            property.setProperty("env", BundleManagerConfig.h5Env);

            if (result.url != null) {
                property.setProperty("url", result.url);
            }

            if (result.message != null) {
                property.setProperty("errMsg", result.message);
            }
            UTBusiness.sendUTEvent("offlinePackage_hit", null, null, JSON.toJSONString(property));
        }
    }

    //离线包未启用时返回的空实现
    private static class BundleManagerTicketFake implements IBundleManagerTicket {

        @Override
        public IBundleManagerTicket setOnStatusListener(IBundleManagerStatusListener listener) {
            // Returns itself so chained calls still work when offline packages are disabled; the
            // listener is dropped and cancel does nothing.
            return this;
        }

        @Override
        public IBundleManagerTicket cancel() {
            return this;
        }
    }

    //包装BundleProvider.ICacheTicket
    private static class BundleManagerTicketProxy implements IBundleManagerTicket {

        BundleProvider.ICacheTicket ticket;

        BundleManagerTicketProxy(BundleProvider.ICacheTicket ticket) {
            this.ticket = ticket;
        }

        @Override
        public IBundleManagerTicket setOnStatusListener(IBundleManagerStatusListener listener) {
            // A null provider ticket makes both calls no-ops while still returning this for
            // chaining.
            if (ticket != null) {
                // Each call wraps the listener in a fresh adapter, so only the provider decides
                // whether an earlier listener is replaced.
                ticket.setOnStatusListener(new BundleStatusListenerProxy(listener));
            }
            return this;
        }

        @Override
        public IBundleManagerTicket cancel() {
            if (ticket != null) {
                ticket.cancel();
            }
            return this;
        }
    }

    /**
     * IBundleManager的代理实现：转发到BundleProvider并进行ut打点
     */
    private static class CacheProxy implements IBundleManager {

        /**
         * Provider passed in by instance(); every lookup below is forwarded to it.
         */
        BundleProvider mProvider;

        CacheProxy(BundleProvider provider) {
            this.mProvider=provider;
        }

        @Override
        public InputStream get(String url) {
            //添加默认值，InputStream为null
            InputStream inputStream = null;
            // When disabled, the provider is not called and no event is sent; the null default is
            // returned as a miss.
            if (BundleManagerConfig.enable) {
                Result<InputStream> result = mProvider.get(url);
                Properties property = new Properties();
                // Unlike the async adapters, url is always recorded here, taken from the argument
                // rather than from the result.
                property.setProperty("result", result.code);
                property.setProperty("env", BundleManagerConfig.h5Env);
                property.setProperty("url", url);
                if (result.message != null) {
                    property.setProperty("errMsg", result.message);
                }
                UTBusiness.sendUTEvent("offlinePackage_hit", null, null, JSON.toJSONString(property));

                // Logs hit as true when a stream came back, e.g. "BundleManager get
                // hit:false@<url>" on a miss.
                ALog.d(TAG, "BundleManager get hit:" + (result.result != null) + "@" + url);
                inputStream = result.result;
            }
            return inputStream;
        }

        @Override
        public InputStream get(String halfUrl, String query) {

            InputStream inputStream = null;
            if (BundleManagerConfig.enable) {

                Result<InputStream> result = mProvider.get(halfUrl, query);
                Properties property = new Properties();
                property.setProperty("result", result.code);
                property.setProperty("env", BundleManagerConfig.h5Env);
                // The two-part key is recorded as halfUrl/query, so "pkg" and "index.html" become
                // "pkg/index.html"; the log line below joins them with a colon instead.
                property.setProperty("url", halfUrl + "/" + query);
                if (result.message != null) {
                    property.setProperty("errMsg", result.message);
                }
                UTBusiness.sendUTEvent("offlinePackage_hit", null, null, JSON.toJSONString(property));

                ALog.d(TAG, "BundleManager get hit:" + (result.result != null) + "@" + halfUrl + ":" + query);
                inputStream = result.result;
            }
            return inputStream;
        }

        @Override
        public IBundleManagerTicket getAsync(String halfUrl, String query, IResultListener listener) {
            IBundleManagerTicket returnT;
            // When disabled, the listener is called synchronously with null before getAsync
            // returns, so callers cannot assume the callback arrives afterwards.
            if (!BundleManagerConfig.enable) {
                listener.onResult(null);
                returnT= new BundleManagerTicketFake();
            } else {
                //包装结果监听器
                returnT = new BundleManagerTicketProxy(mProvider.getAsync(halfUrl, query, new BundleListenerProxy(listener)));
            }
            // Callers always get a non-null ticket, real or no-op, so cancel and
            // setOnStatusListener can be chained without a null check.
            return returnT;
        }

        /**
         * 通过给定url地址找到文件，然后返回那个文件的路径
         *
         * @param url 资源地址
         */
        @Override
        public String getFilePath(String url) {
            String res = null;
            //如果BundleManagerConfig.enable=true，才执行
            if (BundleManagerConfig.enable) {
                // Same gating and reporting as get(url), but the provider answers with a file path
                // string; null means nothing was found or the feature is off.
                Result<String> result = mProvider.getFilePath(url);

                //日志以及UT数据上传
                Properties property = new Properties();
                property.setProperty("result", result.code);
                property.setProperty("env", BundleManagerConfig.h5Env);
                property.setProperty("url", url);
                if (result.message != null) {
                    property.setProperty("errMsg", result.message);
                }
                UTBusiness.sendUTEvent("offlinePackage_hit", null, null, JSON.toJSONString(property));
                ALog.d(TAG, "BundleManager getFilePath hit:" + (result.result != null) + "@" + url);

                //返回文件路径
                res = result.result;
            }
            return res;
        }

        /**
         * 查找资源对应的文件路径
         * @param halfUrl 资源key
         * @param query 资源路径
         * @return 文件路径
         */
        @Override
        public String getFilePath(String halfUrl, String query) {
            String res = null;
            if (BundleManagerConfig.enable) {

                // The key is recorded as halfUrl/query, the same as in get(halfUrl, query).
                Result<String> result = mProvider.getFilePath(halfUrl, query);

                Properties property = new Properties();
                property.setProperty("result", result.code);
                property.setProperty("env", BundleManagerConfig.h5Env);
                property.setProperty("url", halfUrl + "/" + query);

                if (result.message != null) {
                    property.setProperty("errMsg", result.message);
                }
                UTBusiness.sendUTEvent("offlinePackage_hit", null, null, JSON.toJSONString(property));
                ALog.d(TAG, "BundleManager getFilePath hit:" + (result.result != null) + "@" + halfUrl + ":" + query);
                res = result.result;
            }
            return res;
        }

        @Override
        public String getSDKInfo(String halfUrl, String query, IResultListener listener) {
            // When disabled, null is returned and the listener is never called, unlike getAsync;
            // otherwise the provider's return value passes through and its async result is
            // reported via BundleListenerProxy.
            if (!BundleManagerConfig.enable) {
                return null;
            } else {
                return mProvider.getSDKInfo(halfUrl, query, new BundleListenerProxy(listener));
            }
        }

        @Override
        public String getBundleInfo(String pluginId, IResultListener listener) {
            // No enable check here: plugin details are requested from the provider even when
            // offline packages are disabled.
            return mProvider.getPluginDetail(pluginId, new BundleListenerProxy(listener));
        }

        @Override
        public IBundleManagerTicket getStreamAsync(String halfUrl, String query, IBundleStreamListener listener) {
            IBundleManagerTicket returnT;
            //如果BundleManagerConfig.enable=true，才执行
            if (!BundleManagerConfig.enable) {
                // When disabled, onFailed fires synchronously and a no-op ticket is returned.
                listener.onFailed();
                returnT=  new BundleManagerTicketFake();
            } else {
                returnT=  new BundleManagerTicketProxy(mProvider.getStreamAsync(halfUrl, query, new BundleStreamListenerProxy(listener)));
            }
            return  returnT;
        }
    }

}
