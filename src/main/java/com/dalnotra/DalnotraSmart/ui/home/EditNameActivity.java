/*
 * Lets the user rename a device, a lock's device or their own profile, and returns the new name to
 * the caller. onCreate reads the intent extras once and keeps whichever target it finds. That
 * target then picks both the prefilled text and the request sent when the user confirms. The
 * priority order is the same in both places: the device data first, then the profile type, then
 * the lock. On a successful request the screen hides the keyboard, returns the name under "data"
 * with RESULT_OK, and finishes.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.alibaba.OpenAccountAPI;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockList;

import java.util.HashMap;

public class EditNameActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.et_name)
    EditText etName;

    /**
     * Each of these is null unless the caller put the matching extra ("data", "lock", "type").
     * onClick relies on that to choose the request.
     */
    DeviceData deviceData;
    /**
     * Only used when neither "data" nor "type" was supplied, because the if/else chains below
     * check it last.
     */
    LockList lockData;
    /**
     * When type is non-empty the screen edits the account profile. nickname is only the initial
     * text for that case.
     */
    String type, nickname;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_name);
        ButterKnife.bind(this);

        initTitleBar();

        // Any missing extra simply leaves its field null. If nothing was passed, the text box
        // starts empty and confirm sends no request.
        deviceData = (DeviceData) getIntent().getSerializableExtra("data");
        lockData = (LockList) getIntent().getSerializableExtra("lock");
        type = getIntent().getStringExtra("type");
        nickname = getIntent().getStringExtra("nickname");

        if (deviceData != null || !TextUtils.isEmpty(type) || lockData != null) {
            if (deviceData != null) {
                etName.setText(deviceData.getNickName());
            } else if (!TextUtils.isEmpty(type)) {
                etName.setText(nickname);
            } else if (lockData != null) {
                // A lock's name lives on its nested DeviceDetail. The field stays blank when the
                // lock has no detail, because there is nothing to prefill.
                DeviceDetail deviceDetail = lockData.getDeviceDetail();
                if (deviceDetail != null) {
                    etName.setText(deviceDetail.getNickName());
                }
            }
        }
    }

    /**
     * The title field is inherited from BaseActivity. Registering this activity as the listener on
     * both side texts routes cancel and confirm into onClick.
     */
    void initTitleBar() {
        title = new CommTitleBar(this);
        title.setTitle("编辑名称");
        title.setRightText("确认", this);
        title.setLeftText("取消", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel finishes without calling setResult, so the caller gets no result data.
            case R.id.ll_left:
                finish();
                break;
            case R.id.ll_right:
                // The trim is only for this check. "   " is rejected, but "  abc " passes and is
                // sent untrimmed, spaces included, because the later reads do not trim.
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    ToastUtils.showShort("请输入名称");
                    return;
                }

                // The device update call takes uuid and model together with the new nickName. The
                // lock branch below sends the same three keys taken from the lock object.
                if (deviceData != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uuid", deviceData.getUuid());
                    params.put("model", deviceData.getModel());
                    params.put("nickName", etName.getText().toString());
                    NetManager.request("mtop.openalink.app.core.device.update.info", params, new NetManager.NetCallback() {
                        @Override
                        public void onSuccess(MTopResponseData responseData) {
                            KeyboardUtils.hideSoftInput(etName);
                            ToastUtils.showShort("修改成功");
                            Intent intent = new Intent();
                            // The caller gets the name that is in the box when the reply arrives.
                            // It is read again here rather than captured before the request.
                            intent.putExtra("data", etName.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailed(AError error) {
                            ToastUtils.showShort("修改失败");
                        }
                    });
                } else if (!TextUtils.isEmpty(type)) {
                    // The profile branch sends only displayName, through the account profile
                    // update rather than the device update call.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("displayName", etName.getText().toString());
                    OpenAccountAPI.updateProfile(this, params, new LoginCallback() {
                        @Override
                        public void onSuccess(OpenAccountSession openAccountSession) {
                            KeyboardUtils.hideSoftInput(etName);
                            ToastUtils.showShort("修改成功");
                            Intent intent = new Intent();
                            intent.putExtra("data", etName.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            // This branch shows the error text from the callback. The screen
                            // stays open, so the user can edit the name and retry.
                            ToastUtils.showShort("error: " + s);
                        }
                    });
                } else if (lockData != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uuid", lockData.getUuid());
                    params.put("model", lockData.getModel());
                    params.put("nickName", etName.getText().toString());
                    NetManager.request("mtop.openalink.app.core.device.update.info", params, new NetManager.NetCallback() {
                        @Override
                        public void onSuccess(MTopResponseData responseData) {
                            KeyboardUtils.hideSoftInput(etName);
                            ToastUtils.showShort("修改成功");
                            Intent intent = new Intent();
                            intent.putExtra("data", etName.getText().toString());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailed(AError error) {
                            ToastUtils.showShort("修改失败");
                        }
                    });
                }
                break;
        }
    }
}
