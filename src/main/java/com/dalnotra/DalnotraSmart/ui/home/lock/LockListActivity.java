/*
 * Shows the devices attached to one gateway, passed in as the "data" extra, as a paged list. Pages
 * of 10 are loaded through the presenter, and each item's detail is then fetched and merged into
 * its row. Adding or deleting a lock first goes through operateDevice. That step makes sure the
 * cached scene is "at home" and the gateway is online before acting, and it may make several
 * network round trips first. The pending action is kept in addOrDelete and deletPos across these
 * asynchronous callbacks until onStatusLoaded carries it out, and every failure path resets both
 * fields to -1.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.adapter.LockListAdapter;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.DeviceState;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.bean.SceneState;
import com.dalnotra.DalnotraSmart.ui.home.AddLockActivity;
import com.dalnotra.DalnotraSmart.utils.DialogUtil;
import com.dalnotra.DalnotraSmart.utils.SPUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 智能门锁列表
 */
public class LockListActivity extends BaseActivity implements LockListContract.View, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Set by LockListPresenter's constructor through setPresenter, so it stays null until onCreate
     * builds the presenter.
     */
    LockListContract.Presenter mPresenter;

    @BindView(R.id.rv_list_lock)
    RecyclerView rvListLock;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter renders mListLock directly, so the list is always changed in place and then
     * followed by a notify call.
     */
    LockListAdapter adapter;
    DeviceData deviceData;
    private List<LockList> mListLock;

    /**
     * pageNo is reset to START on refresh and after a child screen returns, and it grows by one on
     * each load-more.
     */
    final int START = 1;
    int pageNo = START;

    /**
     * Null means the scene has not been fetched yet, and operateDevice then fetches it before
     * doing anything else.
     */
    SceneState sceneState;
    /**
     * The value -1 means no action is pending.
     */
    private int addOrDelete = -1;//1添加锁，2删除锁
    /**
     * Index into mListLock of the row to remove once the gateway is confirmed online.
     */
    private int deletPos = -1;
    /**
     * Rebuilt on every scene switch and then walked by index in setPush.
     */
    ArrayList<String> listUuid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_locklist);
        ButterKnife.bind(this);
        deviceData = (DeviceData) getIntent().getSerializableExtra("data");
        // Without a gateway uuid nothing is set up and the screen stays empty.
        if (deviceData == null || TextUtils.isEmpty(deviceData.getUuid())) {
            return;
        }
        initTitleBar();
        initList();
        swipeRefreshLayout.setOnRefreshListener(this);
        // The constructor calls setPresenter, so mPresenter is non-null by the next line.
        new LockListPresenter(this, this).subscribe();
        mPresenter.getLockList(deviceData.getUuid(), "" + pageNo);
    }

    private void initTitleBar() {
        CommTitleBar titleBar = new CommTitleBar(this);
        titleBar.setTitle(deviceData.getNickName());
        titleBar.setRightIcon(R.drawable.ic_titlebar_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the intent before operateDevice, because the decision is read only later
                // in onStatusLoaded.
                addOrDelete = 1;
                operateDevice();
            }
        });
    }

    private void initList() {
        mListLock = new ArrayList<>();
        rvListLock.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.cf0f0f0)).sizeResId(R.dimen.dim3).showLastDivider().build());
        adapter = new LockListAdapter(R.layout.item_list_lock, mListLock);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_content:
                        Intent intent;
                        // Models containing any of the five sensor substrings open
                        // SensorDetailActivity, and every other model opens LockDetailActivity.
                        // Both screens get the row and the gateway, and request code 110 reloads
                        // the list on RESULT_OK.
                        String model = mListLock.get(position).getModel();
                        if (model.contains("DALNOTRA_SECURITY_SMOKE") ||
                                model.contains("DALNOTRA_SECURITY_GASDETECTOR") ||
                                model.contains("DALNOTRA_SECURITY_MAGNET") ||
                                model.contains("DALNOTRA_SECURITY_IRDETECTOR") ||
                                model.contains("DALNOTRA_SECURITY_WATERDETECTOR")) {
                            intent = new Intent(LockListActivity.this, SensorDetailActivity.class);
                        } else {
                            intent = new Intent(LockListActivity.this, LockDetailActivity.class);
                        }
                        intent.putExtra("lock", mListLock.get(position));
                        intent.putExtra("device", deviceData);
                        startActivityForResult(intent, 110);
                        break;
                    case R.id.im_delete:
                        // The action and position are stored rather than acted on, since the scene
                        // and gateway checks are asynchronous.
                        addOrDelete = 2;
                        deletPos = position;
                        operateDevice();
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(this, rvListLock);
        // Keeps the load-more footer from firing while the first page does not fill the view.
        adapter.disableLoadMoreIfNotFullPage();
        rvListLock.setAdapter(adapter);
    }

    /**
     * Re-entered from the success callbacks of getScene and saveScene, so one tap can pass through
     * here up to three times. The order is fetch scene, switch to home if needed, then query
     * gateway status.
     */
    void operateDevice() {
        if (sceneState == null) {
            getScene();
        } else if (sceneState.isHome()) {
            mPresenter.getStatus(deviceData.getUuid());
        } else {
            DialogUtil.getAlertDialog(this, null, "请切换成在家模式", "确认", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switchSceneAtHome();
                }
            }).show();
        }
    }

    /*
    获取场景状态
    */
    void getScene() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dataKey", "SceneModel");
        NetManager.request("mtop.openalink.uc.privatedata.get", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // Converts data.data by writing it back to a JSON string and parsing that into
                // SceneState.
                sceneState = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<SceneState>() {
                });
                // Re-enters now that sceneState is set, so the next pass takes the home or dialog
                // branch.
                operateDevice();
            }

            @Override
            public void onFailed(AError aError) {
                addOrDelete = -1;
                deletPos = -1;
                ToastUtils.showShort("操作失败，请重试");
            }
        });
    }

    /*
    布撤防，切换在家场景
    */
    void switchSceneAtHome() {
        listUuid = new ArrayList<>();
        // Reads the device list saved under "key_list_device" and scans every gateway's child list
        // for magnet and IR detector models. For example, two gateways each holding one magnet and
        // one smoke sensor give two uuids.
        List<DeviceData> mList = (List<DeviceData>) SPUtil.getObjectFromShare(this, "key_list_device");
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                LockListObject lockList = mList.get(i).getLockList();
                if (lockList != null && lockList.getDeviceList() != null) {
                    for (int j = 0; j < lockList.getDeviceList().size(); j++) {
                        LockList lock = lockList.getDeviceList().get(j);
                        if (lock.getModel().contains("DALNOTRA_SECURITY_MAGNET") || lock.getModel().contains("DALNOTRA_SECURITY_IRDETECTOR")) {
                            listUuid.add(lock.getUuid());
                        }
                    }
                }
            }
        }
        // If there are sensors, their push settings are updated one by one before the scene is
        // saved. If there are none, the scene is saved at once.
        if (listUuid.size() > 0) {
            setPush(0, "1");
        } else {
            saveScene(true);
        }
    }

    /**
     * Each success calls the next index, and when position reaches listUuid.size() the chain ends
     * in saveScene. With two uuids the calls run setPush(0), then (1), then (2), then
     * saveScene(true). The first failure stops the chain and clears the pending action.
     */
    void setPush(final int position, final String isOpen) {
        if (position >= 0 && position < listUuid.size()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uuid", listUuid.get(position));
            params.put("push_disabled", isOpen);
            NetManager.request("mtop.openalink.message.config.set", params, new NetManager.NetCallback() {
                @Override
                public void onSuccess(MTopResponseData data) {
                    setPush(position + 1, isOpen);
                }

                @Override
                public void onFailed(AError aError) {
                    addOrDelete = -1;
                    deletPos = -1;
                    ToastUtils.showShort("切换场景失败，请重试");
                }
            });
        } else {
            saveScene(true);
        }
    }

    /*
    保存场景
     */
    void saveScene(final boolean setHome) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dataKey", "SceneModel");
        // true stores "AtHomeScene" and false stores "LeaveHomeScene", and this screen only ever
        // passes true.
        if (setHome) {
            params.put("dataString", "AtHomeScene");
        } else {
            params.put("dataString", "LeaveHomeScene");
        }
        NetManager.request("mtop.openalink.uc.privatedata.save", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // Updates the cached state so the re-entered operateDevice takes the home branch
                // and moves on to getStatus.
                sceneState.setIsHome(setHome);
                operateDevice();
            }

            @Override
            public void onFailed(AError aError) {
                addOrDelete = -1;
                deletPos = -1;
                ToastUtils.showShort("切换场景失败，请重试");
            }
        });
    }

    /*
    从网关删除锁
    */
    void unBindLock(final int position) {
        // Guards against a deletPos that no longer fits the list.
        if (position >= 0 && position < mListLock.size()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uuid", deviceData.getUuid());
            params.put("service", "RemoveDevice");
            JSONObject args = new JSONObject();
            // The request goes to the gateway uuid with the lock's sn, so the row's detail must
            // already have been filled in by onDetailLoaded.
            DeviceDetail detail = mListLock.get(position).getDeviceDetail();
            if (detail == null) {
                addOrDelete = -1;
                deletPos = -1;
                ToastUtils.showShort("操作失败，请重试");
                return;
            }
            args.put("sn", detail.getSn());
            params.put("args", args.toString());
            NetManager.request("mtop.openalink.app.core.device.requestremoteservice", params, new NetManager.NetCallback() {
                @Override
                public void onSuccess(MTopResponseData data) {
                    // Removes the row locally instead of reloading the page.
                    mListLock.remove(position);
                    adapter.notifyDataSetChanged();
                    ToastUtils.showShort("已解绑");
                }

                @Override
                public void onFailed(AError aError) {
                    addOrDelete = -1;
                    deletPos = -1;
                    ToastUtils.showShort("操作失败，请重试");
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during a refresh so both cannot append into the same list at
        // once.
        adapter.setEnableLoadMore(false);
        pageNo = START;
        mPresenter.getLockList(deviceData.getUuid(), "" + pageNo);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh stays disabled until onListLoaded re-enables it.
        swipeRefreshLayout.setEnabled(false);
        pageNo++;
        mPresenter.getLockList(deviceData.getUuid(), "" + pageNo);
    }

    @Override
    public void onListLoaded(boolean isSuccess, LockListObject lockList, AError aError) {
        //下拉刷新，上拉加载更多
        if (isSuccess && lockList != null) {
            List<LockList> temp = lockList.getDeviceList();
            // A short page marks the end. With 23 devices the pages hold 10, 10 and 3, and the
            // third page calls loadMoreEnd.
            if (temp == null || temp.size() < AliConfig.PAGE_SIZE) {
                //加载完成
                adapter.loadMoreEnd();
            } else {
                //这里的10应当和请求时的pageSize相等
                adapter.setEnableLoadMore(true);
                adapter.loadMoreComplete();
            }
            // The first page replaces the list and later pages append to it, once the load-more
            // state is set while the adapter still holds rows.
            if (pageNo == START) {
                mListLock.clear();
            }
            if (temp != null) {
                mListLock.addAll(lockList.getDeviceList());
            }
            // Detail is requested for every row, not just the new page, and each reply is matched
            // back by uuid in onDetailLoaded.
            for (int i = 0; i < mListLock.size(); i++) {
                mPresenter.getLockDetail(mListLock.get(i).getUuid());
            }
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
            // A failed first page re-enables load-more, while a failed later page shows the
            // adapter's load-more failure state.
            if (pageNo == START) {
                adapter.setEnableLoadMore(true);
            } else {
                pageNo--;
                adapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onDetailLoaded(DeviceDetail deviceDetail) {
        if (deviceDetail == null) {
            return;
        }
        for (int i = 0; i < mListLock.size(); i++) {
            if (mListLock.get(i).getUuid().equals(deviceDetail.getUuid())) {
                // An empty nickname triggers editNickName, whose success fetches the detail again,
                // so this row is updated a second time with the new name.
                if (TextUtils.isEmpty(deviceDetail.getNickName())) {
                    mPresenter.editNickName(deviceDetail);
                }
                mListLock.get(i).setDeviceDetail(deviceDetail);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onStatusLoaded(String uuid, DeviceState deviceState) {
        // Only the gateway's own status acts on the pending action, and it counts as online only
        // when the online state's value is "on".
        if (deviceData.getUuid().equals(uuid)) {//网关状态
            if (deviceState != null && deviceState.getOnlineState() != null && "on".equals(deviceState.getOnlineState().getValue())) {
                if (addOrDelete == 1) {
                    Intent intent = new Intent(this, AddLockActivity.class);
                    intent.putExtra("data", deviceData);
                    // The current rows go to the add screen, and request code 111 reloads the list
                    // on RESULT_OK.
                    intent.putExtra("locklist", (Serializable) mListLock);
                    startActivityForResult(intent, 111);
                } else if (addOrDelete == 2) {
                    unBindLock(deletPos);
                }
            } else {
                ToastUtils.showShort("网关处于离线状态");
                // An offline gateway drops the pending action, so the next tap starts over.
                addOrDelete = -1;
                deletPos = -1;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from either child screen reloads from the first page.
        if ((requestCode == 111 || requestCode == 110) && resultCode == RESULT_OK) {
            pageNo = START;
            mPresenter.getLockList(deviceData.getUuid(), "" + pageNo);
        }
    }

    @Override
    public void setPresenter(LockListContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
