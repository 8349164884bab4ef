/*
 * Shows one smart lock's detail screen: a header with battery, signal, lock state and online
 * state, followed by a list of today's door-open records. Both the lock and device objects arrive
 * as serializable intent extras. The lock state is fetched over the network and is also refreshed
 * by EventBus status events and by a "change" broadcast. The record list is built by a chain of
 * paged requests. Face-open pages are fetched first, then finger-vein pages; once both are
 * complete the records are merged, sorted and the first ten are shown. A pull to refresh or a
 * broadcast resets the page offsets and restarts the same chain together with the state query.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.adapter.LogListAdapter;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.DeviceState;
import com.dalnotra.DalnotraSmart.bean.DeviceStateDataBean;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.OnlineState;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;
import com.dalnotra.DalnotraSmart.bean.StatusChange;
import com.dalnotra.DalnotraSmart.ui.home.EditNameActivity;
import com.dalnotra.DalnotraSmart.utils.DateUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Lock passed in under the "lock" extra; its uuid keys every request and filters incoming
     * status events.
     */
    LockList lockData;
    DeviceData deviceData;
    List<StateDetail2> mListLog;
    TextView btnOpenLock;
    TextView tv_lockstate, tv_status;
    LogListAdapter adapter;
    /**
     * Latest state, written either by the fastjson parse in getState or by a matching StatusChange
     * event, and then read by updateState.
     */
    DeviceState deviceState;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_list_log)
    RecyclerView rvListLog;
    /**
     * Accumulates FaceOpendoor pages across the request chain; cleared only when a page is
     * requested from offset "0".
     */
    private List<StateDetail2> mListOperationAdd;
    /**
     * Accumulates FingerVeinOpenDoor pages in the same way that the face-open list does.
     */
    private List<StateDetail2> mListOperationDelete;
    private List<StateDetail2> mListOperationTotal;
    /**
     * Rows shown by the adapter; it is cleared and refilled in place, never reassigned, before
     * notifyDataSetChanged is called.
     */
    private List<StateDetail2> mListUI;
    final int START_NUM = 0;
    /**
     * Next page offset for each record type. Each one is set to its list's size after a non-empty
     * page, so fetching 200 then 200 moves the offset to 400.
     */
    int start_add = START_NUM;
    int start_delete = START_NUM;

    final String FaceOpendoor = "FaceOpendoor";
    final String FingerVeinOpenDoor = "FingerVeinOpenDoor";
    private mBroadcastReceiver mBroadcastReceiver;
    private DeviceStateDataBean stateDataBean;
    private int pos = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lockdetail);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // If either extra is missing the method returns early, before the list, the header or any
        // request is set up.
        deviceData = (DeviceData)getIntent().getSerializableExtra("device");
        lockData = (LockList)getIntent().getSerializableExtra("lock");
        if(deviceData == null || lockData == null) return;

        swipeRefreshLayout.setOnRefreshListener(this);
        // initList must run before getState, because it inflates the header that assigns
        // tv_lockstate and tv_status, which the state callbacks write to.
        initList();
        getState();
        getTodayOperationLog(start_add+"", FaceOpendoor);
    }

    /**
     * Handles the "change" action with the same reset and reload that onRefresh performs: it shows
     * the spinner, zeroes the offsets and restarts the face-open chain and the state query.
     */
    public class mBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(true);
            start_add = START_NUM;
            start_delete = START_NUM;
            pos = 0;
            start_add = START_NUM;
            getTodayOperationLog(start_add+"", FaceOpendoor);
            getState();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // A new receiver is registered on every resume and removed in onPause, so broadcasts are
        // handled only while the screen is in the foreground.
        mBroadcastReceiver = new mBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("change");
        registerReceiver(mBroadcastReceiver,intentFilter);
    }

    @Override
    public void onPause(){
        super.onPause();

        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Sends ActivateTemporaryPassword with value "99" through the set-status API. On success it
     * shows a toast and, two seconds later, opens OpenLockActivity for the same lock. On failure
     * it shows a retry toast.
     */
    private void openLockPswd() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", lockData.getUuid());
        JSONObject OpenLock = new JSONObject();
        OpenLock.put("value", "99");
        JSONObject setParams = new JSONObject();
        setParams.put("ActivateTemporaryPassword", OpenLock);
        // The set parameters travel as a JSON string inside the request map rather than as a
        // nested map.
        params.put("setParams", setParams.toString());

        NetManager.request("mtop.openalink.app.core.device.set.status", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                Toast.makeText(LockDetailActivity.this,"激活临时密码成功，有效期30s",Toast.LENGTH_SHORT).show();
                btnOpenLock.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent=new Intent(LockDetailActivity.this,OpenLockActivity.class);
                        intent.putExtra("lock",lockData);
                        startActivity(intent);
                    }
                },2000);

            }

            @Override
            public void onFailed(AError aError) {
                ToastUtils.showShort("操作失败，请重试");
            }
        });
    }

    /**
     * Writes deviceState into the header. The lock-state text goes through AliConfig.getLockState.
     * The online flag equal to "on" shows the online label in blue; any other value shows the
     * offline label in a semi-transparent 8-digit ARGB gray. Each part is skipped when its object
     * is null.
     */
    public void updateState(){
        if (deviceState!=null){
            if (deviceState.getLockState()!=null){
                tv_lockstate.setText("门锁当前状态："+ AliConfig.getLockState(deviceState.getLockState().getValue()));
            }
            if (deviceState.getOnlineState()!=null){
                if ("on".equals(deviceState.getOnlineState().getValue())){
                    tv_status.setText("在线");
                    tv_status.setTextColor(Color.parseColor("#76a9fc"));
                }else {
                    tv_status.setText("不在线");
                    tv_status.setTextColor(Color.parseColor("#7f5f7280"));
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the views can be touched directly. Events for other locks,
     * or events without data, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusChange event) {
        if (event!=null&&event.getData()!=null
                &&lockData!=null&&lockData.getUuid().equals(event.getUuid())) {
            deviceState = event.getData();

            updateState();
        }
    }

    private void initList() {
        swipeRefreshLayout.setOnRefreshListener(this);
        mListOperationTotal = new ArrayList<>();
        mListOperationAdd = new ArrayList<>();;
        mListOperationDelete = new ArrayList<>();
        mListUI = new ArrayList<>();
        mListLog = new ArrayList<>();
        // The divider is inset 135 on the left and 60 on the right, giving rows a ruled separator
        // that does not run the full width.
        rvListLog.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.cf0f0f0))
                .sizeResId(R.dimen.dim3)
                .margin(135, 60)
                .build());
        adapter = new LogListAdapter(R.layout.item_list_log,mListUI);
        adapter.addHeaderView(getHeaderView());
        rvListLog.setAdapter(adapter);

    }

    private View getHeaderView(){
        // Inflated against the RecyclerView's parent with attach set to false, so the layout
        // params resolve without adding the view twice. The adapter adds it as a header.
        View view = getLayoutInflater().inflate(R.layout.header_lockdetail,(ViewGroup)rvListLog.getParent(),false);
        TextView tv_power = view.findViewById(R.id.tv_power);
        TextView tv_signal = view.findViewById(R.id.tv_signal);
        TextView tv_operation = view.findViewById(R.id.tv_operation);
        TextView tv_manage = view.findViewById(R.id.tv_manage);
        TextView tv_state = view.findViewById(R.id.tv_state);
        TextView tv_warn = view.findViewById(R.id.tv_warn);
        // These two views are kept as fields because the state callbacks and updateState update
        // them long after the header is built.
        tv_lockstate = view.findViewById(R.id.tv_lockstate);
        tv_status = view.findViewById(R.id.tv_status);
        btnOpenLock = view.findViewById(R.id.btn_open_lock);
        btnOpenLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLockPswd();
            }
        });
        tv_operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockDetailActivity.this,OperationListActivity.class);
                intent.putExtra("lock",lockData);
                // Each header button opens a sub-list activity for the same lock, passing it under
                // the "lock" extra.
                startActivity(intent);
            }
        });

        tv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockDetailActivity.this,ManageListActivity.class);
                intent.putExtra("lock",lockData);
                startActivity(intent);
            }
        });
        tv_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockDetailActivity.this, LockStateListActivity.class);
                intent.putExtra("lock", lockData);
                startActivity(intent);
            }
        });
        tv_warn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockDetailActivity.this,WarnListActivity.class);
                intent.putExtra("lock",lockData);
                startActivity(intent);
            }
        });
        // Scans the lock's attributes by their display name, filling the battery and signal texts.
        // Any other attribute name is ignored, and a later duplicate name overwrites an earlier
        // one.
        List<OnlineState> attrList = lockData.getAttrList();
        if(attrList != null && attrList.size() > 0){
            for(int i = 0; i < attrList.size(); i++){
                if("电量".equals(attrList.get(i).getName())){
                    tv_power.setText(attrList.get(i).getValue());
                }else if("信号".equals(attrList.get(i).getName())){
                    tv_signal.setText(attrList.get(i).getValue());
                }
            }
        }
        title = new CommTitleBar(view,this);
        title.setRightIcon(R.drawable.ic_titlebar_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockDetailActivity.this, EditNameActivity.class);
                intent.putExtra("lock",lockData);
                // Request code 111 is matched in onActivityResult to pick up the edited name.
                startActivityForResult(intent, 111);
            }
        });
        DeviceDetail deviceDetail = lockData.getDeviceDetail();
        if(deviceDetail!=null)
            title.setTitle(deviceDetail.getNickName());

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 111:
                if(resultCode == RESULT_OK && data != null){
                    // The new name comes back under the "data" extra. It updates both the title
                    // and the held lockData, and the activity then reports RESULT_OK to whoever
                    // started it.
                    String newName = data.getStringExtra("data");
                    title.setTitle(newName);
                    if(lockData.getDeviceDetail()!=null)
                        lockData.getDeviceDetail().setNickName(newName);
                    setResult(RESULT_OK);
                }
                break;
        }
    }
    //刷新
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);

        // Both offsets go back to START_NUM, so each chain starts at "0" and clears its list
        // before appending. Without this reset, reloads would append duplicate records.
        start_add = START_NUM;
        start_delete = START_NUM;
        pos = 0;
        start_add = START_NUM;
        getTodayOperationLog(start_add+"",FaceOpendoor);

        getState();

    }

    public void getState(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("uuid",lockData.getUuid());
        NetManager.request("mtop.openalink.app.core.device.get.status", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData mtopResponseData) {
                //        Gson将json转为bean
                Gson gson = new Gson();
                // The same response is parsed twice: once by Gson into DeviceStateDataBean for
                // updateStateHasBean, and once by fastjson into DeviceState for updateState. Both
                // write the same header views, so the later write wins.
                stateDataBean = gson.fromJson(com.alibaba.fastjson.JSON.toJSONString(mtopResponseData.data),DeviceStateDataBean.class);
                updateStateHasBean();

                //FastJson解析
                deviceState = JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(mtopResponseData.data), new TypeReference<DeviceState>(){});
                updateState();
            }

            // A failed state query leaves the header as it was and does not stop the refresh
            // spinner; only the log chain stops it.
            @Override
            public void onFailed(AError aError) {

            }
        });

    }

    private void updateStateHasBean(){
        // Unlike updateState, this also requires a non-null value before the lock-state text is
        // written.
        if (stateDataBean.getLockState()!=null && stateDataBean.getLockState().getValue()!=null){
            tv_lockstate.setText("门锁当前状态："+ AliConfig.getLockState(stateDataBean.getLockState().getValue()));
        }
        if (stateDataBean.getOnlineState()!=null){
            if ("on".equals(stateDataBean.getOnlineState().getValue())){
                tv_status.setText("在线");
                tv_status.setTextColor(Color.parseColor("#76a9fc"));
            }else {
                tv_status.setText("不在线");
                tv_status.setTextColor(Color.parseColor("#7f5f7280"));
            }
        }
    }

    /**
     * Fetches one page, of up to 200 records, of today's records of the given open type, covering
     * midnight up to the current time. The success callback then decides the next request, so the
     * calls form a sequential chain rather than running in parallel.
     */
    public void getTodayOperationLog(String startStr,String openDoorType) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("bizType","SECURITY_SMARTDOOR");
        params.put("scene","QUERY_LOCKCHANGE_DESC");
        int count = 200;
        JSONObject queryMap = new JSONObject();
        queryMap.put("param",openDoorType);
        queryMap.put("startTime",DateUtil.getStringDate("yyyy-MM-dd")+" 00:00:00");
        queryMap.put("endTime",DateUtil.getStringDate("yyyy-MM-dd HH:mm:ss"));
        queryMap.put("uuid",lockData.getUuid());
        queryMap.put("begin",startStr);
        // The key "end" carries the page size, not an end offset; "begin" carries the running
        // offset.
        queryMap.put("end",count);
        params.put("queryMap",queryMap.toString());

        NetManager.request("mtop.openalink.dc.dynamicdata.get", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                Log.i("test", "MTopResponseData.data:"+data);
                List<StateDetail2> temp = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<List<StateDetail2>>(){});
                if (FaceOpendoor.equals(openDoorType)) {
                    // Only the first page, at offset "0", clears the list, so later pages of the
                    // same chain append to it.
                    if ("0".equals(startStr)){
                        mListOperationAdd.clear();
                    }
                    // For face-open results, an empty page or a short page (for example 50 < 200)
                    // switches the chain to finger-vein from start_delete. A full page of 200
                    // requests the next face-open page at the new start_add.
                    if (temp==null||temp.size()<=0){
                        getTodayOperationLog(start_delete+"", FingerVeinOpenDoor);
                    }else {
                        mListOperationAdd.addAll(temp);
                        start_add = mListOperationAdd.size();
                        //判断是否最后一页
                        if (temp.size() < count) {//最后一页
                            getTodayOperationLog(start_delete+"", FingerVeinOpenDoor);
                        } else {//不是最后一页
                            getTodayOperationLog(start_add+"", FaceOpendoor);
                        }
                    }
                } else {
                    if ("0".equals(startStr)){
                        mListOperationDelete.clear();
                    }
                    // For finger-vein results, only an empty page ends the chain; any non-empty
                    // page, even a short one, triggers another request at the updated offset. That
                    // final empty reply is what builds the UI.
                    if (temp==null||temp.size()<=0){
                        //更新ui
                        for (int i = 0; i < mListOperationAdd.size(); i++) {
                            // Marks each record's origin for display: "1" for face-open records
                            // and "2" for finger-vein records. This overwrites whatever value each
                            // record held before.
                            mListOperationAdd.get(i).setValue("1");
                        }
                        for (int i = 0; i < mListOperationDelete.size(); i++) {
                            mListOperationDelete.get(i).setValue("2");
                        }
                        mListOperationTotal.clear();
                        mListOperationTotal.addAll(mListOperationAdd);
                        mListOperationTotal.addAll(mListOperationDelete);
                        //按照时间排序
                        Collections.sort(mListOperationTotal,new DateComparator());
                        swipeRefreshLayout.setRefreshing(false);
                        mListUI.clear();

                        // Only the first ten records are shown. With more than ten,
                        // loadMoreComplete is signalled; with ten or fewer, loadMoreEnd is
                        // signalled. For example, 25 records show 10, while 7 records show all 7.
                        if (mListOperationTotal.size()>AliConfig.PAGE_SIZE){
                            for (int i = 0; i < AliConfig.PAGE_SIZE; i++) {
                                mListUI.add(mListOperationTotal.get(i));
                            }
                            adapter.loadMoreComplete();
                        }else {
                            mListUI.addAll(mListOperationTotal);
                            adapter.loadMoreEnd();
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        mListOperationDelete.addAll(temp);
                        start_delete = mListOperationDelete.size();
                        getTodayOperationLog(start_delete+"", FingerVeinOpenDoor);
                    }
                }
                return;
            }

            @Override
            public void onFailed(AError aError) {
                // A failure at any step stops the spinner and ends the chain, leaving the list as
                // it was before the refresh began.
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the register call in onCreate, so status events stop reaching this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);

    }

}
