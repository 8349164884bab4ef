/*
 * Keeps the account's channel bindings matched to the login state. A persistent-channel bind is
 * sent on init, and per-channel transitory binds are sent for every id/type pair registered in
 * boundChannels. Login registers the IoT token through an IotTokenBindCallback. Logout unbinds the
 * persistent channel and sends an unbind for every registered channel. All requests go through
 * AlinkSenderHelper. The public static call* methods let listener classes in another package run
 * the private bind methods on the singleton.
 */
package com.aliyun.alink.business.helper;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginStatusListener;
import com.aliyun.alink.linksdk.ChannelBindListener;
import com.aliyun.alink.linksdk.ChannelSessionListener;
import com.aliyun.alink.linksdk.IotTokenBindCallback;
import com.aliyun.alink.linksdk.IotTokenManager;
import com.aliyun.alink.linksdk.PersistentBindListener;
import com.aliyun.alink.linksdk.PersistentUnbindListener;
import com.aliyun.alink.linksdk.SdkTrackerHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.INetSessionStateListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.PersistentNet;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

public class ChannelBindHelper implements IAlinkLoginStatusListener {
    /**
     * Exposed through getTag, so listener classes outside this class can log under the same tag.
     */
    private static String TAG = ALog.makeLogTag(ChannelBindHelper.class);
    private INetSessionStateListener sessionStateListener;
    /**
     * Maps each device id to its channel type; each id holds one type, and access is guarded by
     * synchronizing on the map.
     */
    private HashMap<String, String> boundChannels = new HashMap<>();

    public static String getTag() {
        return TAG;
    }

    public static void callBindPersistent(ChannelBindHelper helper) {
        helper.bindPersistent();
    }

    public static void callBindAllChannels(ChannelBindHelper helper, boolean bind) {
        helper.bindAllChannels(bind);
    }

    private ChannelBindHelper() {
    }

    public static ChannelBindHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Registers the login and session listeners before the first bind attempt; bindPersistent does
     * nothing unless the user is already logged in.
     */
    public void init() {
        sessionStateListener = new ChannelSessionListener(this);
        AlinkLoginBusiness.getInstance().registerLoginListener(this, false);
        EventDispatcher.getInstance().registerNetSessionStateListener(sessionStateListener, false);
        bindPersistent();
    }

    /**
     * Only unregisters the listeners; boundChannels and any existing server-side bindings stay as
     * they are.
     */
    public void uninit() {
        AlinkLoginBusiness.getInstance().unregisterLoginListener(this);
        EventDispatcher.getInstance().unregisterNetSessionStateListener(sessionStateListener);
    }

    public void registerChannel(String id, String type, boolean register) {
        Map<String, String> attr = new HashMap<>();
        attr.put("id", id);
        attr.put("type", type);
        attr.put("register", String.valueOf(register));
        // The tracking event is sent on every call, including repeated registrations that return
        // early.
        SdkTrackerHelper.trackEvent("ChannelBind.register", attr);
        synchronized (boundChannels) {
            if (register) {
                // Re-registering the same id with the same type returns before any request is
                // sent; a different type replaces the old one and triggers a bind.
                if (boundChannels.containsKey(id) && boundChannels.get(id).equals(type)) {
                    return;
                }
                boundChannels.put(id, type);
            } else {
                // Removing a channel sends no unbind for it; below, the remaining channels are
                // bound again if the user is logged in.
                boundChannels.remove(id);
            }
        }
        if (AlinkLoginBusiness.getInstance().isLogin()) {
            // Sends a bind for every registered channel, not just the changed one.
            bindAllChannels(true);
        }
    }

    @Override
    public void onLoginChanged(boolean isLogin) {
        ALog.d(TAG, "notifyLoginChanged isLogin: " + isLogin);
        if (isLogin) {
            // Channel binds are not sent here directly; they rely on the IotTokenBindCallback
            // built with this helper.
            IotTokenManager.registerIotToken(new IotTokenBindCallback(this));
        } else {
            // The persistent unbind request is sent first, then one transitory unbind per
            // registered channel.
            unbindPersistent();
            bindAllChannels(false);
        }
    }

    private void bindAllChannels(boolean bind) {
        synchronized (boundChannels) {
            // Requests are dispatched while the lock is held, so registerChannel blocks until
            // every asyncSend call returns.
            for (String deviceId : boundChannels.keySet()) {
                sendTransitoryBind(deviceId, boundChannels.get(deviceId), bind);
            }
        }
    }

    private void sendTransitoryBind(String deviceId, String type, boolean bind) {
        ALog.d(TAG, "doTransitoryBind， isbind=" + bind);
        TransitoryRequest request = new TransitoryRequest();
        // The method already starts with "mtop", so doSend leaves it unprefixed.
        request.setMethod(bind ? "mtop.openalink.user.channel.bind" : "mtop.openalink.user.channel.unbind");
        request.putParam("type", type);
        request.putParam("deviceId", deviceId);
        // Sets the "post" option; doSend also adds "session" and, when needed, "token" before
        // building the request context.
        request.putOpts("post", "1");

        // Each request gets its own ChannelBindListener that carries the type and device id.
        AlinkSenderHelper.getInstance().asyncSend(request, new ChannelBindListener(this, type, deviceId));
    }

    private void bindPersistent() {
        ALog.d(TAG, "doPersistentBind");
        if (AlinkLoginBusiness.getInstance().isLogin()) {
            AlinkSenderHelper.getInstance().asyncSend(buildPersistentRequest(true), new PersistentBindListener(this));
        }
    }

    private void unbindPersistent() {
        ALog.d(TAG, "doUnbind");
        AlinkSenderHelper.getInstance().asyncSend(buildPersistentRequest(false), new PersistentUnbindListener(this));
    }

    private PersistentRequest buildPersistentRequest(boolean bind) {
        ALinkRequest payload = new ALinkRequest(bind ?
                "user.channel.bind" :
                "user.channel.unbind");
        HashMap param = new HashMap();
        // The device is identified by the persistent net's default protocol and the UTDID of the
        // SDK context.
        param.put("type", PersistentNet.getInstance().getDefaultProtocol());
        param.put("deviceId", UTDevice.getUtdid(LinkSDK.getContext()));
        payload.setParams(param);
        PersistentRequest request = new PersistentRequest();
        request.payloadObj = payload;
        request.context = null;
        // No invocation context is attached, and force is false, for both bind and unbind.
        request.force = false;
        // The unbind is sent after the logout, with the IoT token still held.
        request.needLogin = !bind;
        return request;
    }

    static class SingletonHolder {
        private static final ChannelBindHelper instance = new ChannelBindHelper();
    }
}
