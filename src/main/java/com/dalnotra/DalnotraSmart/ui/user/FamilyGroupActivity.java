/*
 * Shows the accounts linked to one of the user's devices and lets the user add or remove them. On
 * creation it fetches the user's devices, selects the first one, and loads that device's detail.
 * The detail's related accounts fill mListAccounts, the same list instance the adapter renders.
 * The field position indexes mListDevice and is shared by the add button, the picker dialog, the
 * unbind handler and the result callback, so every request targets the device currently chosen.
 * Changing the device, unbinding an account or returning from the QR screen requests the detail
 * again to refresh the list.
 */
package com.dalnotra.DalnotraSmart.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.adapter.GroupListAdapter;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.RelAccount;
import com.dalnotra.DalnotraSmart.ui.home.QrCodeActivity;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyGroupActivity extends BaseActivity {

    @BindView(R.id.rv_list_group)
    RecyclerView rvListGroup;

    /**
     * Cleared before each refill from the getbyuser response, so it stays empty until a non-empty
     * response arrives.
     */
    List<DeviceData> mListDevice;
    List<RelAccount> mListAccounts;
    GroupListAdapter adapter;
    /**
     * Index of the selected device in mListDevice. It is reset to 0 on every device-list load and
     * otherwise changes only through the picker dialog.
     */
    int position = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_family_group);
        ButterKnife.bind(this);

        // initList must run before getDeviceList, because the network callbacks use mListDevice,
        // mListAccounts and adapter, which initList creates.
        initTitleBar();
        initList();
        getDeviceList();
    }

    private void initTitleBar(){
        title = new CommTitleBar(this);
        title.setRightIcon(R.drawable.ic_titlebar_add, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The button acts only when the index points at a loaded device; with zero devices
                // a click does nothing.
                if (mListDevice.size() > 0 && position >= 0 && position < mListDevice.size()) {
                    Intent intent = new Intent(FamilyGroupActivity.this, QrCodeActivity.class);
                    intent.putExtra("data", mListDevice.get(position));
                    // Request code 111 is matched in onActivityResult to reload the account list.
                    startActivityForResult(intent, 111);
                }
            }
        });
        title.getCenterText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeviceDialog();
            }
        });

        // The add icon starts hidden; getDeviceDetail hides it again whenever the detail's manager
        // flag is not "0".
        title.hideRight();
    }

    AlertDialog deviceDialog;
    void showDeviceDialog(){
        // The dialog is built on the first tap after devices exist, then reused on later taps, so
        // its items are the nicknames present at that first build. With an empty list, nothing is
        // shown.
        if(deviceDialog == null && mListDevice.size() > 0) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < mListDevice.size(); i ++){
                items.add(mListDevice.get(i).getNickName());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择网关")
                    .setItems(items.toArray(new String[mListDevice.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking the device that is already selected only dismisses the
                            // dialog. For example, with position 0, tapping item 0 sends no
                            // request.
                            if (which != position) {
                                position = which;
                                title.setTitle(mListDevice.get(position).getNickName());
                                getDeviceDetail(mListDevice.get(position).getUuid());
                            }
                            dialog.dismiss();
                        }
                    });
            deviceDialog = builder.create();
            deviceDialog.show();
        } else if(mListDevice.size() > 0){
            deviceDialog.show();
        }
    }

    public void getDeviceList(){
        NetManager.request("mtop.openalink.app.core.devices.getbyuser", null, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // The response payload is serialized back to JSON and parsed as a DeviceData list.
                // A null or empty result leaves mListDevice empty, sends no detail request and
                // keeps the current accounts.
                List<DeviceData> temp = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<List<DeviceData>>(){});
                mListDevice.clear();
                if(temp != null && !temp.isEmpty()) {
                    mListDevice.addAll(temp);
                    position = 0;
                    title.setTitle(mListDevice.get(position).getNickName());
                    getDeviceDetail(mListDevice.get(position).getUuid());
                }
            }

            @Override
            public void onFailed(AError aError) {
                ToastUtils.showShort("获取设备列表失败");
            }
        });
    }

    public void getDeviceDetail(String uuid){
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        NetManager.request("mtop.openalink.app.core.device.getdetail", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // The same JSON round trip is used here to turn the payload into a DeviceDetail.
                DeviceDetail deviceDetail = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<DeviceDetail>(){});
                if(deviceDetail != null) {
                    // Only the flag value "0" passes the detail's auid to the adapter and enables
                    // manager mode. Any other value, including null, clears the id and turns
                    // manager mode off.
                    if ("0".equals(deviceDetail.getManagerFlag())) {
                        title.getRight();
                        adapter.setCurrentUserId(deviceDetail.getAuid());
                        adapter.setManager(true);
                    } else {
                        title.hideRight();
                        adapter.setCurrentUserId("");
                        adapter.setManager(false);
                    }

                    mListAccounts.clear();
                    // The list's contents are replaced in place rather than swapped for a new
                    // list, because the adapter holds this exact list instance.
                    mListAccounts.addAll(deviceDetail.getRelAccounts());

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(AError aError) {
                // Emptying the list on failure keeps accounts from a previously selected device
                // from staying on screen.
                mListAccounts.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks the server to detach destAuid from the device uuid. On success it reloads the detail of
     * the device at position, which is the device whose uuid the list passes in.
     */
    public void unbindOther(String uuid, String destAuid){
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("destAuid", destAuid);
        NetManager.request("mtop.openalink.uc.unbind.by.manager", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                getDeviceDetail(mListDevice.get(position).getUuid());
                ToastUtils.showShort("已解绑该用户");
            }

            @Override
            public void onFailed(AError aError) {
                ToastUtils.showShort("解绑失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so a cancelled QR screen also triggers a reload.
        if(requestCode == 111){
            getDeviceDetail(mListDevice.get(position).getUuid());
        }
    }

    private void initList(){
        mListDevice = new ArrayList<>();
        mListAccounts = new ArrayList<>();

        rvListGroup.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.cf0f0f0))
                .sizeResId(R.dimen.dim3)
                .showLastDivider()
                .build());

        // The adapter receives mListAccounts itself, so clearing or refilling that list followed
        // by notifyDataSetChanged updates the rows.
        adapter = new GroupListAdapter(R.layout.item_list_group, mListAccounts);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener(){
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                switch (view.getId()){
                    case R.id.im_delete:
                        // pos indexes the tapped row in mListAccounts, while position selects the
                        // device; together they name which account to detach from which device.
                        unbindOther(mListDevice.get(position).getUuid(), mListAccounts.get(pos).getAuid());
                        break;
                }
            }
        });

        rvListGroup.setAdapter(adapter);
    }
}
