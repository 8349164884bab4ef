/*
 * Exposes the login business singleton to the JS bridge. login, logout and isLogin call
 * AlinkLoginBusiness, and getAccountInfo gathers avatar, user ID and nickname. Each method answers
 * through its BoneCallback with a JSON object, and sends failure code 4201 only when building that
 * object throws JSONException.
 */
package com.aliyun.alink.sdk.bone.plugins.useraccount;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import org.json.JSONException;
import org.json.JSONObject;

public class BoneUserAccount extends BaseBonePlugin {
    public static final String API_NAME = "BoneUserAccount";

    @MethodExported
    public void login(BoneCallback boneCallback) {
        try {
            // login is called with null arguments and result true is sent as soon as it returns,
            // without checking the login state.
            AlinkLoginBusiness.getInstance().login(null, null);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result",true);
            boneCallback.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            boneCallback.failed("4201", "INVOKE_UNKNOW");
        }
    }

    @MethodExported
    public void logout(BoneCallback boneCallback) {
        try {
            // As with login, result true is sent without checking the state afterwards.
            AlinkLoginBusiness.getInstance().logout(null, null);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result",true);
            boneCallback.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            boneCallback.failed("4201", "INVOKE_UNKNOW");
        }
    }

    @MethodExported
    public void isLogin(BoneCallback boneCallback) {
        try {
            boolean isLogin = AlinkLoginBusiness.getInstance().isLogin();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result",isLogin);
            boneCallback.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            boneCallback.failed("4201", "INVOKE_UNKNOW");
        }
    }

    @MethodExported
    public void getAccountInfo(BoneCallback boneCallback) {
        // auid is always reported as an empty string, since aliid starts as "" and is never
        // reassigned.
        String aliid = "";
        String avatarUrl = AlinkLoginBusiness.getInstance().getAvatarUrl();
        String tbid = AlinkLoginBusiness.getInstance().getUserID();
        String nickname = AlinkLoginBusiness.getInstance().getNickName();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auid", (aliid == null ? "" : aliid));
            // JSONObject.put with a null value removes the key instead of storing it, so a null
            // user ID, avatar or nickname is absent from the result.
            jsonObject.put("tbid", tbid);
            jsonObject.put("avatarUrl",avatarUrl);
            jsonObject.put("nickName",nickname);
            boneCallback.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            boneCallback.failed("4201", "INVOKE_UNKNOW");
        }
    }
}
