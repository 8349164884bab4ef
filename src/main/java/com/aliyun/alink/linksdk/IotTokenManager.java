/*
 * Holds the IoT token in a static field backed by a private SharedPreferences file, and sends the
 * requests that obtain and release it. refreshSession refreshes the login session, then
 * RefreshSessionCallback calls registerIotToken, whose result RegisterIotTokenCallback saves and
 * broadcasts to the shared callback list plus the caller's own callback. The refreshing flag is
 * set when either flow starts and is cleared by those callbacks when it ends.
 */
package com.aliyun.alink.linksdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.ta.utdid2.device.UTDevice;

import java.util.ArrayList;
import java.util.List;

public class IotTokenManager {

    public static String getIotToken() {
        // Lazy load: an empty in-memory token is filled from preferences when a context exists;
        // with no context or nothing stored, the result stays null or empty.
        if (TextUtils.isEmpty(iotToken) && LinkSDK.getContext() != null) {
            SharedPreferences pre = LinkSDK.getContext().getSharedPreferences(PRE_IOTTOKEN, Context.MODE_PRIVATE);
            if (pre != null) {
                iotToken = pre.getString(KEY_IOTTOKEN, null);
            }
        }
        return iotToken;
    }

    public static boolean isRefreshing() {
        return refreshing;
    }

    static void saveIotToken(final String iotToken) {
        IotTokenManager.iotToken = iotToken;
        if (LinkSDK.getContext() != null) {
            SharedPreferences pre = LinkSDK.getContext().getSharedPreferences(PRE_IOTTOKEN, Context.MODE_PRIVATE);
            if (pre != null) {
                // apply writes to disk in the background, but the field was set first, so
                // getIotToken returns the new value at once.
                pre.edit().putString(KEY_IOTTOKEN, iotToken).apply();
            }
        }
    }

    public static void clearIotToken() {
        iotToken = null;
        // Unlike saveIotToken, this does not check the context, so it needs LinkSDK's context to
        // be set.
        LinkSDK.getContext().getSharedPreferences(PRE_IOTTOKEN, Context.MODE_PRIVATE)
                .edit().putString(KEY_IOTTOKEN, null).apply();
    }

    public static void setCallbackRegistered(IotTokenCallback callback, boolean set) {
        if (callback != null) {
            synchronized (callbacks) {
                if (set) {
                    // ArrayList keeps duplicates: a callback added twice is notified twice per
                    // broadcast, and one remove call drops only one copy.
                    callbacks.add(callback);
                } else {
                    callbacks.remove(callback);
                }
            }
        }
    }

    public static void refreshSession(Context context, int retries, IotTokenCallback callback) {
        ALog.d(logTag, "refreshAccountAndIotToken, type=" + retries);
        // Set before the session refresh; registerIotToken sets it again on success, and it is
        // cleared by RefreshSessionCallback's failure path or by RegisterIotTokenCallback.
        refreshing = true;
        AlinkLoginBusiness.getInstance().refreshSession(context, retries,
                new RefreshSessionCallback(callback));
    }

    public static void registerIotToken(IotTokenCallback callback) {

        ALog.d(logTag, "registerIotToken");
        if (!AlinkLoginBusiness.getInstance().isLogin()) {
            SdkTrackerHelper.trackFailure("TotToken.registerIotToken", -1, "account not login");
            if (callback != null) {
                callback.onFailed(-1, "account not login");
            }
            return;
        }
        // The old token is cleared before the request, so during registration getIotToken finds
        // nothing in memory or in preferences.
        clearIotToken();
        refreshing = true;
        TransitoryRequest request = new TransitoryRequest();

        request.setMethod("mtop.openalink.auth.user.login");

        request.putParam("bizToken", AlinkLoginBusiness.getInstance().getSessionID());
        request.putParam("clientId", UTDevice.getUtdid(null));
        request.putParam("userId", AlinkLoginBusiness.getInstance().getUserID());
        request.putParam("type", AlinkLoginBusiness.getInstance().getAccountType());
        request.putOpts("post", "1");
        request.putOpts("session", "false");
        request.needToken = false;

        AlinkSenderHelper.getInstance().asyncSend(request, new RegisterIotTokenCallback(callback));
    }

    public static void unregisterIotToken(String iotToken, IotTokenCallback callback) {
        ALog.d(logTag, "unregisterIotToken");
        TransitoryRequest request = new TransitoryRequest();

        request.setMethod("mtop.openalink.auth.user.logout");

        request.putOpts("post", "1");
        request.putOpts("session", "false");
        // It releases the given token, even after the session closed or a new login registered
        // another.
        request.putOpts("token", iotToken);
        request.needToken = false;

        // Only the callback passed here learns the result; the shared list and the refreshing flag
        // are not touched.
        AlinkSenderHelper.getInstance().asyncSend(request, new UnregisterIotTokenCallback(callback));

    }

    public interface IotTokenCallback {
        void onFailed(int errorCode, String msg);

        void onSuccess(String iotToken);
    }

    static String logTag = ALog.makeLogTag(IotTokenManager.class);

    static boolean refreshing = false;
    /**
     * Guarded by synchronizing on the list itself; broadcasters copy it under that lock and call
     * the copies outside it.
     */
    static List<IotTokenCallback> callbacks = new ArrayList<IotTokenCallback>();
    private static String iotToken;
    private static final String PRE_IOTTOKEN = "iotTokenPre";
    private static final String KEY_IOTTOKEN = "iotToken";

}
