/*
 * Shows one gateway's name, picture, bind time, admin status and lock count from the DeviceData
 * passed in the "data" extra. The count is refreshed from the server on every onResume and cached
 * back into that same object. The title bar's edit icon opens a rename screen whose result updates
 * the shown name and marks this screen's result as OK. The lock list button passes the current
 * DeviceData onward.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.bumptech.glide.Glide;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.ui.home.lock.LockListActivity;

import java.util.HashMap;

public class DeviceDetailActivity extends BaseActivity {
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_time_add)
    TextView tvTimeAdd;
    @BindView(R.id.tv_manager_desc)
    TextView tvManagerDesc;
    @BindView(R.id.tv_lock_num)
    TextView tvLockNum;
    @BindView(R.id.btn_lock_list)
    TextView btnLockList;
    /**
     * Shared state for every method here; requests store fresh detail and lock lists into it, so
     * later renders and the lock list screen see them.
     */
    DeviceData deviceData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_detail);
        ButterKnife.bind(this);
        // The title bar is set up before the extra is read, so the edit icon exists even when
        // deviceData is null.
        initTitleBar();
        deviceData = (DeviceData) getIntent().getSerializableExtra("data");
        if (deviceData != null) {
            updateView();
        }
    }


    /**
     * Renders from deviceData alone, with no request. The detail and lock-list parts are skipped
     * when absent, leaving the layout's defaults in place.
     */
    void updateView() {
        tvDeviceName.setText(deviceData.getNickName());
        DeviceDetail detail = deviceData.getDeviceDetail();
        if (detail != null) {
            // replaceAll takes a regex, so the dot is escaped; a value such as 1.2.3 becomes
            // 1-2-3.
            tvTimeAdd.setText(detail.getBindTime().replaceAll("\\.", "-"));
            // Only the string "0" marks an admin; any other value, null included, shows the
            // non-admin text.
            if ("0".equals(detail.getManagerFlag())) {
                tvManagerDesc.setText("管理员");
            } else {
                tvManagerDesc.setText("您不是管理员");
            }
        }
        LockListObject lockList = deviceData.getLockList();
        if (lockList != null && lockList.getDeviceList() != null) {
            tvLockNum.setText(lockList.getDeviceList().size()+"");
        }
        Glide.with(this).load(deviceData.getThumbnail()).crossFade().into(ivPic);
    }

    private void initTitleBar() {
        CommTitleBar titleBar = new CommTitleBar(this);
        titleBar.setTitle("网关详情");
        titleBar.setRightIcon(R.drawable.ic_titlebar_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceDetailActivity.this, EditNameActivity.class);
                intent.putExtra("data", deviceData);
                startActivityForResult(intent, 111);
            }
        });
    }


    /**
     * Fetches full detail, stores it in deviceData and re-renders the whole view; a failure leaves
     * the screen as it was.
     */
    void getDetail() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", deviceData.getUuid());
        NetManager.request("mtop.openalink.app.core.device.getdetail", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                DeviceDetail deviceDetail = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<DeviceDetail>() {
                });
                if (deviceDetail != null) {
                    deviceData.setDeviceDetail(deviceDetail);
                    updateView();
                }
            }

            @Override
            public void onFailed(AError aError) {

            }
        });
    }

    void getLockList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", deviceData.getUuid());
        params.put("pageNo", "1");
        // Up to 1000 entries come back in one page, and the size of that page becomes the count
        // shown; a failure keeps the previous count.
        params.put("pageSize", "1000");
        NetManager.request("mtop.openalink.home.device.infolist", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                LockListObject list = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<LockListObject>() {
                });
                if (list != null && list.getDeviceList() != null) {
                    deviceData.setLockList(list);
                    tvLockNum.setText(list.getDeviceList().size()+"");
                }
            }

            @Override
            public void onFailed(AError aError) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 matches the request code used by the edit icon; the new name comes back in the
        // "data" string extra.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            String newName = data.getStringExtra("data");
            tvDeviceName.setText(newName);
            deviceData.setNickName(newName);
            // Passes RESULT_OK on so the launching screen knows the name changed.
            setResult(RESULT_OK);
        }
    }

    @OnClick(R.id.btn_lock_list)
    void goToLockList() {
        Intent intent = new Intent(this, LockListActivity.class);
        intent.putExtra("data", deviceData);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Refreshing here also updates the count after returning from the lock list screen.
        super.onResume();
        if (deviceData != null) {
            getLockList();
        }
    }
}
