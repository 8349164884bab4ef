/*
 * Acts as a facade over the pluggable IAlinkLoginAdaptor, which must be set with init before any
 * login, session or account call; otherwise checkAdaptor throws. login and logout wrap the
 * caller's callback in LoginChangedTrueCallback and LoginChangedFalseCallback. notifyLoginChanged
 * sends the new state to every registered IAlinkLoginStatusListener on a ThreadTools task. The
 * listener map is created lazily, and registration, removal and notification all lock on the class
 * object, so they never overlap.
 */
package com.aliyun.alink.business.login;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.linksdk.LoginChangedFalseCallback;
import com.aliyun.alink.linksdk.LoginChangedTrueCallback;
import com.aliyun.alink.linksdk.SdkTrackerHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlinkLoginBusiness {
    private static String TAG = ALog.makeLogTag(AlinkLoginBusiness.class);

    private AlinkLoginBusiness() {
    }

    public static AlinkLoginBusiness getInstance() {
        return AlinkLoginBusiness.SingletonHolder.instance;
    }

    static class SingletonHolder {
        private static final AlinkLoginBusiness instance = new AlinkLoginBusiness();
    }

    private IAlinkLoginAdaptor mAdaptor = null;
    /**
     * Keys are the listeners; the Boolean value from registerLoginListener is stored but not read
     * in this class.
     */
    private ConcurrentHashMap<IAlinkLoginStatusListener, Boolean> mLoginListeners = null;

    public void init(IAlinkLoginAdaptor adaptor) {
        if (adaptor == null) {
            ALog.e(TAG, "adaptor is null");
            SdkTrackerHelper.trackFailure("loginbusiness.init", -1, "adaptor is null");
            // A null adaptor is rejected without replacing any adaptor set earlier.
            throw new IllegalArgumentException("adaptor is null");
        } else {
            mAdaptor = adaptor;
        }
    }

    public IAlinkLoginAdaptor getLoginAdaptor() {
        return mAdaptor;
    }

    public void login(Context context, final IAlinkLoginCallback callback) {
        checkAdaptor();
        if (context == null) {
            // A null context falls back to the SDK-wide context, and logout does the same;
            // refreshSession passes null through unchanged.
            context = LinkSDK.getContext();
        }

        // The adaptor receives a wrapper built with this instance and the caller's callback, not
        // the callback itself.
        mAdaptor.login(context, new LoginChangedTrueCallback(this, callback));
    }

    public void logout(Context context, IAlinkLoginCallback callback) {
        checkAdaptor();
        if (context == null) {
            context = LinkSDK.getContext();
        }

        mAdaptor.logout(context, new LoginChangedFalseCallback(this, callback));
    }

    public void refreshSession() {
        // The no-argument form passes a null context, AUTO_REFRESH_SESSION and no callback.
        refreshSession(null, IAlinkLoginAdaptor.AUTO_REFRESH_SESSION, null);
    }

    public void refreshSession(Context context, int type, IAlinkLoginCallback cb) {
        checkAdaptor();
        mAdaptor.refreshSession(context, type, cb);
    }

    public String getSessionID() {
        checkAdaptor();
        String ret = mAdaptor.getSessionID();
        // An empty session id from the adaptor is normalised to null.
        if (TextUtils.isEmpty(ret)) {
            ALog.i(TAG, "session ID is null");
            ret = null;
        } else if (ALinkConfigure.alinkEnv == ALinkEnv.Sandbox) {
            String sandboxPrefix = "sandbox_";
            // Sandbox ids are decorated only once. For example, "abc" with user id "42" and nick
            // "bob" becomes "sandbox_abc_42_bob", while "sandbox_abc" is returned unchanged.
            if (!ret.startsWith(sandboxPrefix)) {
                ret = sandboxPrefix + ret + "_" + getUserID() + "_" + getNickName();
            }
        }
        return ret;
    }

    public String getUserID() {
        checkAdaptor();
        return mAdaptor.getUserID();
    }

    public String getNickName() {
        checkAdaptor();
        return mAdaptor.getNickName();
    }

    public String getAvatarUrl() {
        checkAdaptor();
        return mAdaptor.getAvatarUrl();
    }

    public boolean isLogin() {
        checkAdaptor();
        return mAdaptor.isLogin();
    }

    public String getAccountType() {
        checkAdaptor();
        return mAdaptor.getAccountType();
    }

    public void registerLoginListener(IAlinkLoginStatusListener listener, Boolean isDistributed) {
        // Locks on the class object rather than the instance, the same lock NotifyLoginTask holds
        // while iterating.
        synchronized (AlinkLoginBusiness.class) {
            if (mLoginListeners == null) {
                mLoginListeners = new ConcurrentHashMap<>();
            }
            // Registering the same listener again only overwrites its flag, so each listener is
            // notified once.
            mLoginListeners.put(listener, isDistributed);
        }
    }

    public void unregisterLoginListener(IAlinkLoginStatusListener listener) {
        synchronized (AlinkLoginBusiness.class) {
            if (mLoginListeners == null || mLoginListeners.isEmpty()) {
                return;
            }
            mLoginListeners.remove(listener);
        }
    }

    /**
     * Every adaptor-backed method calls this first, so using the class before init fails with a
     * RuntimeException instead of a NullPointerException.
     */
    private void checkAdaptor() {
        if (mAdaptor == null) {
            ALog.e(TAG, "mAdaptor is null, AlinkLoginBusiness.init(...) is not called.");
            SdkTrackerHelper.trackFailure("loginbusiness.checkAdaptor", -1, "adaptor is null");
            throw new RuntimeException("mAdaptor is null, AlinkLoginBusiness.init(...) is not called.");
        }
    }

    public final void notifyLoginChanged(boolean loginState) {
        Map<String, String> attr = new HashMap<>();
        attr.put("state", String.valueOf(loginState));
        SdkTrackerHelper.trackEvent("loginbusiness.Changed", attr);
        // Listeners run later on a ThreadTools task, not on the caller's thread; the tracking
        // event is sent before that.
        ThreadTools.submitTask(new NotifyLoginTask(loginState), false);
    }

    class NotifyLoginTask implements Runnable {
        boolean loginState = false;

        public NotifyLoginTask(boolean loginState) {
            this.loginState = loginState;
        }

        @Override
        public void run() {
            // Holding the class lock blocks register and unregister calls until every listener has
            // run.
            synchronized (AlinkLoginBusiness.class) {
                if (mLoginListeners == null || mLoginListeners.isEmpty()) {
                    return;
                }
                try {
                    // The try wraps the whole loop, so an exception from one listener skips every
                    // listener after it for this notification.
                    for (IAlinkLoginStatusListener l : mLoginListeners.keySet()) {
                        l.onLoginChanged(loginState);
                    }
                } catch (Exception e) {
                    ALog.e(TAG, "NotifyLoginTask:" + e.getMessage());
                    SdkTrackerHelper.trackFailure("loginbusiness.ChangedNotify", -1, e.getMessage());
                }
            }
        }
    }


}
