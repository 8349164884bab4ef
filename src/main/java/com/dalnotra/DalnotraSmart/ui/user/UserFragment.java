/*
 * Shows the signed-in account's mobile number and display name plus the app version, and routes
 * taps to name editing, the family group, service and intro screens, and logout. updateView reads
 * the account session anew on each call. It runs when the activity is created, when the name
 * editor returns RESULT_OK for request 111, and whenever the fragment is shown again after being
 * hidden, so the displayed name follows edits.
 */
package com.dalnotra.DalnotraSmart.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.User;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.OpenAccountAPI;
import com.dalnotra.DalnotraSmart.base.BaseFragment;
import com.dalnotra.DalnotraSmart.ui.home.EditNameActivity;
import com.dalnotra.DalnotraSmart.ui.main.LoadingActivity;

import java.util.HashMap;
import java.util.Map;

public class UserFragment extends BaseFragment {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @BindView(R.id.ll_nickname)
    LinearLayout llNickname;

    @BindView(R.id.ll_group)
    LinearLayout llGroup;

    @BindView(R.id.tv_nickname)
    TextView tvNickname;

    @BindView(R.id.tv_mobile)
    TextView tvMobile;

    @BindView(R.id.tv_version)
    TextView tvVersion;

    @BindView(R.id.tv_logout)
    TextView tvLogout;

    public UserFragment(){
        super(R.layout.frag_user);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateView();

        String version = AppUtils.getAppVersionName();
        // An empty or null version name falls back to "1.0.0" and is displayed as "V1.0.0".
        if(TextUtils.isEmpty(version))
            version = "1.0.0";
        tvVersion.setText("V" + version);
    }

    void updateView(){
        OpenAccountSession accountSession = OpenAccountAPI.getAccountSession();
        // The views change only when both the user and the other-info map are present; otherwise
        // they keep their previous text.
        User user = accountSession.getUser();

        Map<String, Object> otherInfo = accountSession.getOtherInfo();
        if(user != null && otherInfo != null){
            tvMobile.setText(user.mobile);
            // The display name comes from a nested map stored under "openaccount_other_info" with
            // key "displayName". The cast requires that value to be a HashMap.
            HashMap<String,Object> accountInfo = (HashMap<String, Object>)otherInfo.get("openaccount_other_info");
            if(accountInfo != null){
                tvNickname.setText((String)accountInfo.get("displayName"));
            }
        }
    }

    @OnClick(R.id.ll_nickname)
    void goToEditName(){
        Intent intent = new Intent(getActivity(), EditNameActivity.class);
        // The current label text is passed as the starting value for the editor, tagged with type
        // "user".
        intent.putExtra("nickname", tvNickname.getText().toString());
        intent.putExtra("type", "user");
        startActivityForResult(intent, 111);
    }

    @OnClick(R.id.ll_group)
    void goToGroup(){
        Intent intent = new Intent(getActivity(), FamilyGroupActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_service)
    void goToService(){
        Intent intent = new Intent(getActivity(), ZxServiceActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_jianjie)
    void goTojianjie(){
        Intent intent = new Intent(getActivity(), JianjieActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_logout)
    void logout(){
        // On success, LoadingActivity is opened with "data" set to "logout" and the host activity
        // finishes. On failure only a toast appears, and "" + s shows "null" when the message is
        // null.
        AlinkLoginBusiness.getInstance().logout(getActivity(), new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort("注销登录成功");
                Intent intent = new Intent(getActivity(), LoadingActivity.class);
                intent.putExtra("data", "logout");
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onFailure(int i, String s) {
                ToastUtils.showShort("" + s);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled edit, leave the displayed values
        // unchanged.
        if(requestCode == 111 && resultCode == Activity.RESULT_OK)
            updateView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show transactions keep the fragment's views without recreating them, so
        // updating here refreshes data that may have changed while the fragment was hidden.
        if(!hidden)
            updateView();
    }
}
