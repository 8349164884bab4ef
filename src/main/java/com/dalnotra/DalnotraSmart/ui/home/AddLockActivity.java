/*
 * Walks the user through adding a lock under a gateway: step one lists product types, and step two
 * asks the gateway to accept a new device and watches for it to appear. After the user picks a
 * type and presses next, lockConnect sends a PermitJoin request. On success it reveals step two
 * and starts two timers that share the isConnecting flag. A five-second timer polls the gateway's
 * device list and restarts itself until a uuid absent from the list passed in at launch shows up.
 * A two-minute timer makes one last check and ends the screen either way, and leaving while
 * connecting first asks the gateway to stop accepting devices.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.adapter.DeviceTypeListAdapter;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceType;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.bean.StatusChange;
import com.dalnotra.DalnotraSmart.utils.DialogUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddLockActivity extends BaseActivity {
    @BindView(R.id.ll_step1)
    LinearLayout llStep1;
    @BindView(R.id.rv_list_type)
    RecyclerView rvListType;
    @BindView(R.id.btn_next)
    TextView btnNext;
    @BindView(R.id.ll_step2)
    LinearLayout llStep2;
    @BindView(R.id.tv_connect)
    TextView tvConnect;
    @BindView(R.id.im_line2)
    ImageView imLine2;
    DeviceTypeListAdapter adapter;
    /**
     * Product types shown in step one and shared with the adapter, so any change here must be
     * followed by a notify call; at most one entry is checked at a time.
     */
    List<DeviceType> mListType;
    DeviceData deviceData;
    /**
     * Devices under the gateway before this screen opened, taken from the "locklist" extra; a
     * device counts as newly added only if its uuid is absent here.
     */
    List<LockList> oldListLock;
    /**
     * Latest device list fetched by either check; it is overwritten on every successful fetch.
     */
    private List<LockList> newListLock;

    /**
     * Runs for 120 seconds, the same duration sent in the PermitJoin request. Ticks are ignored,
     * and only onFinish matters: it makes the final, one-shot check.
     */
    CountDownTimer timer = new CountDownTimer(120 * 1000,60*1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // isConnecting is already false if the user confirmed an exit, so no result check
            // follows in that case.
            if(isConnecting){
                HashMap<String,Object> params=new HashMap<>();
                params.put("uuid",deviceData.getUuid());
                params.put("pageNo","1");
                // A single page of up to 500 entries is fetched, so a device beyond that count is
                // not seen by the comparison.
                params.put("pageSize","500");
                NetManager.request("mtop.openalink.home.device.infolist", params, new NetManager.NetCallback() {
                    @Override
                    public void onSuccess(MTopResponseData data) {
                        LockListObject lockList = JSON.parseObject(JSON.toJSONString(data.data),new TypeReference<LockListObject>(){});
                        if(lockList!=null){
                            newListLock=lockList.getDeviceList();
                            if(newListLock!=null&&newListLock.size()!=0){
                                //比较我的列表提高旧的列表进行比较，判读设备是否添加成功
                                boolean isSuccess=false;
                                // Success means at least one fetched uuid has no match in
                                // oldListLock. Example: old A,B and new A,B,C leaves C unmatched,
                                // so success; new A,B alone gives failure.
                                for(int i=0;i<newListLock.size();i++){
                                    boolean isSucc=true;
                                    for(int j=0;j<oldListLock.size();j++){
                                        if(newListLock.get(i).getUuid().equals(oldListLock.get(j).getUuid())){
                                            isSucc=false;
                                            break;
                                        }
                                    }
                                    if(isSucc){
                                        isSuccess=true;
                                        break;
                                    }
                                }
                                // Unlike getListCompare, every outcome here finishes the activity,
                                // because the 120-second joining window has run out.
                                if(isSuccess){
                                    ToastUtils.showShort("添加成功");
                                    setResult(RESULT_OK);
                                    finish();
                                }else{
                                    ToastUtils.showShort("添加失败，请重试");
                                    finish();
                                }
                            }
                            else{
                                ToastUtils.showShort("添加失败，请重试");
                                finish();
                            }
                        }else{
                            ToastUtils.showShort("添加失败，请重试");
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(AError aError) {
                        ToastUtils.showShort("添加失败，请重试");
                        finish();
                    }
                });
                // Cleared once the request is issued, so the back button and title arrow finish
                // directly instead of prompting.
                isConnecting=false;
            }
        }
    };

    //用来监测是否添加成功
    CountDownTimer fiveTimer=new CountDownTimer(5000,5000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            getListCompare();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_lock);
        ButterKnife.bind(this);
        // Registered before the null check and unregistered in onDestroy, so the pair always
        // matches.
        EventBus.getDefault().register(this);
        deviceData = (DeviceData) getIntent().getSerializableExtra("data");
       oldListLock= (List<LockList>) getIntent().getSerializableExtra("locklist");
        // When the "data" extra is missing, the title bar, list and product request are all
        // skipped.
        if(deviceData!=null){
            initTitleBar();
            initList();
            getTypeList();
        }
    }

    //是否正在连接中
    private boolean isConnecting=false;

    private void initTitleBar(){
        CommTitleBar titleBar=new CommTitleBar(this);
        titleBar.setTitle("连接设备");
        titleBar.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While connecting, leaving goes through the dialog that closes joining on the
                // gateway.
                if(isConnecting){
                    exitActivity();
                }
                else{
                    finish();
                }
            }
        });
    }


    /**
     * Confirming sends PermitJoin with enable and duration set to zero. The activity finishes only
     * if that request succeeds; otherwise the dialog closes, a toast appears and the user stays
     * and can retry.
     */
    void exitActivity(){
        DialogUtil.getAlertDialog(this, null,
                "正在连接设备，是否确认退出？", "退出",
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String,Object> paramsService=new HashMap<>();
                        paramsService.put("uuid",deviceData.getUuid());
                        paramsService.put("service","PermitJoin");
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("enable","0");//关闭配网
                        jsonObject.put("duration","0");
                        jsonObject.put("shortModel","ffffffff");
                        paramsService.put("args",jsonObject.toString());
                        NetManager.request("mtop.openalink.app.core.device.requestremoteservice", paramsService, new NetManager.NetCallback() {
                            @Override
                            public void onSuccess(MTopResponseData data) {
                                // Stopping the two-minute timer keeps its onFinish from checking
                                // and toasting after the screen closes; fiveTimer is cancelled
                                // later in onDestroy.
                                timer.cancel();
                                isConnecting=false;
                                AddLockActivity.this.finish();
                            }

                            @Override
                            public void onFailed(AError aError) {
                                dialog.dismiss();
                                ToastUtils.showShort("退出失败，请重试");
                            }
                        });
                    }
                }).show();
    }


    private void initList(){
        mListType=new ArrayList<>();
        // Divider is inset 90 on the left and 0 on the right.
        rvListType.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.cf0f0f0)).sizeResId(R.dimen.dim3).margin(90,0)
                .build());
        adapter=new DeviceTypeListAdapter(R.layout.item_list_device_type,mListType);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing every entry before checking the tapped one keeps the selection single,
                // which lockConnect relies on to send one shortModel.
                for(int i=0;i<mListType.size();i++){
                    mListType.get(i).setCheck(false);
                }
                mListType.get(position).setCheck(true);
                adapter.notifyDataSetChanged();
            }
        });
        rvListType.setAdapter(adapter);
    }

    /**
     * Compares the fetched list with oldListLock the same way the two-minute timer does. A new
     * uuid reports RESULT_OK and finishes; an empty reply, a parse miss or a network failure just
     * restarts fiveTimer to try again in five seconds.
     */
    private void getListCompare(){
        HashMap<String,Object> params=new HashMap<>();
        params.put("uuid",deviceData.getUuid());
        params.put("pageNo","1");
        params.put("pageSize","500");
        NetManager.request("mtop.openalink.home.device.infolist", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                if(!isConnecting){
                    return;
                }
                LockListObject lockList = JSON.parseObject(JSON.toJSONString(data.data),new TypeReference<LockListObject>(){});
                if(lockList!=null){
                    newListLock=lockList.getDeviceList();
                    if(newListLock!=null&&newListLock.size()!=0){
                        //比较我的列表提高旧的列表进行比较，判读设备是否添加成功
                        boolean isSuccess=false;
                        for(int i=0;i<newListLock.size();i++){
                            boolean isSucc=true;
                            for(int j=0;j<oldListLock.size();j++){
                                if(newListLock.get(i).getUuid().equals(oldListLock.get(j).getUuid())){
                                    isSucc=false;
                                    break;
                                }
                            }
                            if(isSucc){
                                isSuccess=true;
                                break;
                            }
                        }
                        if(isSuccess){
                            ToastUtils.showShort("添加成功");
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            fiveTimer.start();
                        }
                    }
                    else{
                        fiveTimer.start();
                    }
                }else{
                    fiveTimer.start();
                }
            }

            @Override
            public void onFailed(AError aError) {
                if(isConnecting){
                    fiveTimer.start();
                }
            }
        });
    }

    //或缺产品列表
    private void getTypeList(){
        HashMap<String,Object> params=new HashMap<>();
        params.put("sourceCloudProduct","sds");
        NetManager.request("mtop.openalink.app.product.list", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                List<DeviceType> deviceTypeList = JSON.parseObject(JSON.toJSONString(data.data),new TypeReference<List<DeviceType>>(){});
                if(deviceTypeList!=null){
                    for(int i=0;i<deviceTypeList.size();i++){
                        if(deviceTypeList.get(i).getShortModel()!=null&&!"".equals(deviceTypeList.get(i).getShortModel())){
                            mListType.add(deviceTypeList.get(i));
                        }
                    }
                    if(mListType.size()>0){
                        mListType.get(0).setCheck(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(AError aError) {

            }
        });
    }


    /**
     * Asks the gateway to accept devices for 120 seconds for the checked product's shortModel. If
     * several were checked the last one wins, and if none, args carry no shortModel. Only on
     * success does the UI move to step two and both timers start; on failure the user stays on
     * step one.
     */
    private void lockConnect(){
        HashMap<String,Object> params=new HashMap<>();
        params.put("uuid",deviceData.getUuid());
        params.put("service","PermitJoin");
        JSONObject object=new JSONObject();
        object.put("enable","1");
        object.put("duration","120");
        for(int i=0;i<mListType.size();i++){
            if(mListType.get(i).isCheck()){
                object.put("shortModel",mListType.get(i).getShortModel());
            }
        }
        params.put("args",object.toString());
        NetManager.request("mtop.openalink.app.core.device.requestremoteservice", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                if(isFinishing()){
                    return;
                }
                llStep1.setVisibility(View.GONE);
                llStep2.setVisibility(View.VISIBLE);
                tvConnect.setTextColor(Color.WHITE);
                tvConnect.setSelected(true);
                imLine2.setSelected(true);
                isConnecting=true;
                timer.start();
                fiveTimer.start();
                ToastUtils.showShort("请按说明操作设备，等待连接");
            }

            @Override
            public void onFailed(AError aError) {
                ToastUtils.showShort("操作失败，请重试");
            }
        });
    }

    @OnClick(R.id.btn_next)
    void goNextStep(){
        lockConnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusChange event) {
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title bar's back arrow.
        if(isConnecting){
            exitActivity();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling both timers keeps polling and the final check from running after the activity
        // is gone.
        isConnecting=false;
        fiveTimer.cancel();
        timer.cancel();
    }
}
