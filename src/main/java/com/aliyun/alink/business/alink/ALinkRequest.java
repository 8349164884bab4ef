/*
 * Builds one JSON-RPC style request envelope (method, params, id, a "system" map and a "request"
 * map) and serializes it with fastjson. The constructor and parse both run prepareSystem and
 * prepareRequest to fill protocol fields, the API key, a server-adjusted timestamp and the login
 * credentials. generateRequest then assigns a new id, refreshes the account, signs the sorted
 * request entries and caches the JSON text. Every setter and add* method clears that cache, so the
 * next toString rebuilds the payload instead of returning stale text.
 */
package com.aliyun.alink.business.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ALinkRequest implements Serializable {
    private static final String TAG = "ALinkRequest";

    /**
     * Shared by all instances, so ids are unique and increasing within the process, starting at 1.
     */
    private static AtomicLong atomicLong = new AtomicLong();

    private String method = null;
    private Object params = null;
    private long id;
    private Map<String, Object> system = null;
    private Map<String, Object> request = null;
    private Map<String, Object> requestContext = null;

    public transient boolean force = false;
    private transient Object context = null;//request context
    /**
     * Cached output of generateRequest; null means the payload must be rebuilt.
     */
    private String requestPayloadResult = null;//content result

    public ALinkRequest() {
        this(null);
    }

    public ALinkRequest(String method) {
        super();

        this.method = method;

        init();
    }

    /**
     * Each call takes a fresh id, so calling this twice on the same object produces two payloads
     * with different ids and, through sign, possibly different timestamps.
     */
    public String generateRequest() {
        id = atomicLong.incrementAndGet();

        // A missing params object is serialized as an empty map rather than null.
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        if (requestContext == null) {
            requestContext = new HashMap<String, Object>();
        }

        //set account
        if (request != null) {
            String account = AlinkLoginBusiness.getInstance().getUserID();
            account = TextUtils.isEmpty(account)? "" : account;

            request.put("account", account);
        }

        //sign
        if (system != null) {
            String sign = sign();

            system.put("sign", sign);
        }

        requestPayloadResult = JSON.toJSONString(this);

        ALog.d(TAG, "generateRequest(): return: " + requestPayloadResult);

        return requestPayloadResult;
    }

    @Override
    public String toString() {
        // Lazily builds the payload, so the first toString after any change also advances the id
        // counter.
        if (requestPayloadResult == null) {
             return generateRequest();
        }

        return requestPayloadResult;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public Map<String, Object> addRequestParam(String key, Object value) {
        if (request == null) {
            request = new HashMap<String, Object>();
        }

        // An empty or null key is ignored, but the cache is still cleared.
        if (!TextUtils.isEmpty(key)) {
            request.put(key, value);
        }

        requestPayloadResult = null;

        return request;
    }

    public Map<String, Object> addSystemParam(String key, Object value) {
        if (system == null) {
            system = new HashMap<String, Object>();
        }

        if (!TextUtils.isEmpty(key)) {
            system.put(key, value);
        }

        requestPayloadResult = null;

        return system;
    }

    /**
     * Returns null for empty text or on any deserialization error. After parsing, the defaults are
     * re-applied, so account, token, host, version, key and time are replaced with local values,
     * while target and msgPriority survive if present.
     */
    public static ALinkRequest parse(String textRequest) {
        ALinkRequest request = null;
        if (!TextUtils.isEmpty(textRequest)) {
            try {
                request = JSON.parseObject(textRequest, ALinkRequest.class);
                if (request != null) {
                    //prepare system param
                    request.prepareSystem();

                    //prepare request param
                    request.prepareRequest();
                }
            } catch (Exception e) {
                request = null;
                ALog.e(TAG, "parse()", e);
            }
        }

        return request;
    }

    public long getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public Object getParams() {
        return params;
    }

    public Map<String, Object> getSystem() {
        return system;
    }

    public Map<String, Object> getRequest() {
        return request;
    }

    public Map<String, Object> getRequestContext() {
        return requestContext;
    }


    public Object getContext() {
        return context;
    }

    public void setMethod(String method) {
        this.method = method;

        requestPayloadResult = null;
    }

    public void setParams(Object params) {
        this.params = params;

        requestPayloadResult = null;
    }

    public void setSystemParams(Map<String, Object> system) {
        this.system = system;

        requestPayloadResult = null;
    }

    public void setRequestParams(Map<String, Object> request) {
        this.request = request;

        requestPayloadResult = null;
    }

    public void setRequestContext(Map<String, Object> requestContext) {
        this.requestContext = requestContext;

        requestPayloadResult = null;
    }

    private void init() {
        prepareSystem();
        prepareRequest();
    }

    /**
     * Builds "key:value," for each request entry in sorted key order, then appends "time:<t>". For
     * example, {token:"x", account:""} with t=100 yields "account:,token:x,time:100". The result
     * is either signed by the security component or MD5-hashed with ",secret:<secret>" appended.
     */
    private String sign() {
        String requestPart = "";
        List<String> keys = new ArrayList<String>();
        keys.addAll(request.keySet());
        Collections.sort(keys);//sort key
        for (String key : keys) {
            Object v = request.get(key);
            requestPart = ALinkRequest.appendStrs(requestPart, key, ":", v, ",");
        }

        if (system == null) {
            prepareSystem();
        }

        // The timestamp is recomputed and written back to system, so the sent "time" always
        // matches the signed one.
        Long ltime = System.currentTimeMillis() / 1000 + ALinkConfigure.utcDiffWithServerTime;
        system.put("time", ltime + "");

        String data = appendStrs(requestPart, "time:", ltime + "");

        String signResult = null;
        if (ALinkConfigure.isSecurityGuard) {
            signResult = signBySecurityGuard(data);
        } else {
            // Both values must be non-empty, otherwise the returned signature is null and
            // generateRequest stores a null "sign".
            if (!TextUtils.isEmpty(ALinkConfigure.alinkSecurity) && !TextUtils.isEmpty(ALinkConfigure.alinkKey)) {
                String signData = appendStrs(data, ",secret:", ALinkConfigure.alinkSecurity);
                signResult = md5(signData).toLowerCase(Locale.ENGLISH);
            } else {
                ALog.d(TAG, "sign: alinkkey or alinkSecurity is empty");
            }
        }

        return signResult;
    }

    private String signBySecurityGuard(String data) {

        // Returns null without setting "signType" when no appkey is configured. It also returns
        // null if the manager cannot be obtained or signRequest throws.
        if (TextUtils.isEmpty(ALinkConfigure.appkey)) {
            ALog.d(TAG, "signBySecurityGuard: appkey id empty");
            return null;
        }

        system.put("signType", "SG_OPEN");

        SecurityGuardManager securityGuardManager = null;
        try {
            securityGuardManager = SecurityGuardManager.getInstance(LinkSDK.getContext());
        } catch (SecException e) {
            e.printStackTrace();
            return null;
        }
        ISecureSignatureComponent signatureComp = securityGuardManager.getSecureSignatureComp();
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The whole signed string is passed under the single "INPUT" entry.
        paramsMap.put("INPUT", data);


        String signResult = null;
        SecurityGuardParamContext sgContext = new SecurityGuardParamContext();
        sgContext.appKey = ALinkConfigure.appkey;
        sgContext.paramMap = paramsMap;


        sgContext.requestType = 4;
        try {
            signResult = signatureComp.signRequest(sgContext, "");
        } catch (SecException e) {
            e.printStackTrace();
        }

        if (signResult != null) {
            ALog.d(TAG, signResult);
        }

        return signResult;
    }

    /**
     * Overwrites the protocol fields on every call. The "key" is the appkey in security-guard mode
     * and alinkKey otherwise, matching the signing path chosen in sign.
     */
    private void prepareSystem() {
        if (system == null) {
            system = new HashMap<String, Object>();
        }

        system.put("alink", "1.0");
        system.put("jsonrpc", "2.0");
        system.put("lang", "en");
        system.put("key", ALinkConfigure.isSecurityGuard ? ALinkConfigure.appkey : ALinkConfigure.alinkKey);

        // Converts to whole seconds and adds the configured server offset; for example, 12345678
        // ms with an offset of 3 gives "12348".
        Long time = System.currentTimeMillis() / 1000 + ALinkConfigure.utcDiffWithServerTime;
        system.put("time", time + "");
    }

    /**
     * Login fields and host data are always overwritten, with missing values stored as "". target
     * and msgPriority only receive defaults ("" and "40") when no value is already present.
     */
    private void prepareRequest() {
        if (request == null) {
            request = new HashMap<String, Object>();
        }

        String token = AlinkLoginBusiness.getInstance().getSessionID();
        String account = AlinkLoginBusiness.getInstance().getUserID();
        account = TextUtils.isEmpty(account)? "" : account;
        token = TextUtils.isEmpty(token)? "" : token;

        request.put("account", account);
        request.put("token", token);
        request.put("host", ALinkConfigure.alinkHost);
        request.put("hostType", "app");
        request.put("version", ALinkConfigure.appVersion + "@Android");

        //target
        if (!request.containsKey("target")) {
            request.put("target", "");
        }

        //msgPriority
        if (!request.containsKey("msgPriority")) {
            request.put("msgPriority", "40");
        }
    }

    /**
     * Concatenates the string form of each argument, with null becoming "", so appendStrs("a",
     * null, 1) gives "a1". No arguments give "".
     */
    private static String appendStrs(Object... args) {
        String retStr = "";
        if (args != null && args.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (Object v : args) {
                String s = v != null ? v.toString() : "";
                sb.append(s);
            }

            retStr = sb.toString();
        }

        return retStr;
    }



    /**
     * Returns an empty string if hashing fails.
     */
    private static String md5(String input) {
        byte[] byteCypher = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byteCypher = md.digest(input.getBytes("UTF-8"));
        } catch (Exception e) {
            ALog.e(TAG, "md5(): Exception: " + e.getMessage());
        }

        if (byteCypher == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(byteCypher.length * 2);

        for (byte b : byteCypher) {
            // Pads single-digit bytes so every byte takes two hex characters; for example, 0x0A
            // becomes "0a" rather than "a".
            if ((b & 0x000000FF) < 0x10) {
                sb.append("0");
            }

            sb.append(Integer.toHexString(b & 0xFF));
        }

        return sb.toString();
    }
}
