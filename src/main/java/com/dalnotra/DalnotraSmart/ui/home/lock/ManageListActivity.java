/*
 * Shows the management log of one lock by fetching two separate record streams, "User_Add" and
 * "User_Delete", and merging them. getManageLog runs a chain of requests. It pages through add
 * records in pages of 200 until a short or empty page arrives, then switches to delete records and
 * pages through those until an empty page arrives. Only then are both lists tagged with a user
 * type, concatenated into mListOperationTotal and sorted, and the first 10 are copied into mListUI
 * for the adapter. Refresh restarts the chain at offset 0 for both types, and onLoadMoreRequested
 * copies further slices of the merged list without another request.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.adapter.ManageLogListAdapter;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;
import com.dalnotra.DalnotraSmart.utils.DateUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ManageListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_list_lock)
    RecyclerView rvListLock;
    /**
     * Add-type records collected across pages; cleared only when an add request starts from offset
     * 0.
     */
    private List<StateDetail2> mListOperationAdd;
    /**
     * Delete-type records collected across pages; cleared only when a delete request starts from
     * offset 0.
     */
    private List<StateDetail2> mListOperationDelete;
    /**
     * Merged and sorted add and delete records; the source of every slice shown.
     */
    private List<StateDetail2> mListOperationTotal;

    private List<StateDetail2> mListTotal;
    /**
     * Slice handed to the adapter; the adapter holds this same list object, so it is only changed
     * in place.
     */
    private List<StateDetail2> mListUI;

    ManageLogListAdapter adapter;

    LockList lockData;
    final int START_NUM = 0;                //请求数据的开始id
    /**
     * Next offset for each stream, equal to the number of records of that type already received.
     */
    int start_add = START_NUM;
    int start_delete = START_NUM;
    /**
     * These values are sent as the query's param and also identify which stream a response belongs
     * to.
     */
    final String userAdd = "User_Add";
    final String userDelete = "User_Delete";

    /**
     * Index of the last item copied into mListUI, where the next load-more slice starts.
     */
    private int pos = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_locklist);
        ButterKnife.bind(this);
        initTitle("管理日志");

        lockData = (LockList) getIntent().getSerializableExtra("lock");
        if (lockData != null) {
            initList();

            swipeRefreshLayout.setRefreshing(true);
            // The chain always begins with adds; delete requests are issued only from inside the
            // callbacks.
            getManageLog(""+start_add,userAdd);
        }

    }

    private void initList() {
        swipeRefreshLayout.setOnRefreshListener(this);
        mListOperationTotal = new ArrayList<>();
        mListOperationAdd = new ArrayList<>();
        mListOperationDelete = new ArrayList<>();
        mListUI = new ArrayList<>();

        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.cf0f0f0)).sizeResId(R.dimen.dim3).showLastDivider().build();
        rvListLock.addItemDecoration(divider);
        adapter = new ManageLogListAdapter(R.layout.item_list_log_total, mListUI);
        adapter.setOnLoadMoreListener(this, rvListLock);
        rvListLock.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        // Both offsets are reset. The add request at offset 0 clears the add list, and the delete
        // request that later follows at offset 0 clears the delete list.
        start_add=START_NUM;
        start_delete = START_NUM;
        pos = mListUI.size()-1;
        start_add = START_NUM;
        getManageLog(""+start_add,userAdd);
    }

    @Override
    public void onLoadMoreRequested() {
        swipeRefreshLayout.setEnabled(false);

        // If more than 10 merged records follow pos, the next ten are copied and load-more stays
        // on; otherwise the remainder is copied and load-more is ended.
        if ((mListOperationTotal.size()-(pos+1))>AliConfig.PAGE_SIZE){
            for (int i=pos+1;i<(pos+11);i++){
                mListUI.add(mListOperationTotal.get(i));
            }
            adapter.loadMoreComplete();
        }else {
            for (int i=pos+1;i<mListOperationTotal.size();i++){
                mListUI.add(mListOperationTotal.get(i));
            }
            adapter.loadMoreEnd();
        }

        pos=mListUI.size()-1;
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);

    }

    void getManageLog(final String start, final String userType){
        HashMap<String,Object> params=new HashMap<>();
        params.put("bizType","SECURITY_SMARTDOOR");
        params.put("scene","QUERY_LOCKCHANGE_DESC");
        final JSONObject queryMap = new JSONObject();
        queryMap.put("param",userType);
        if (lockData.getDeviceDetail() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Dots in the bind time become dashes so it parses as yyyy-MM-dd; it is then re-emitted as
        // yyyy-MM-dd HH:mm:ss, so the query spans bind time to now.
        String time = DateUtil.format(lockData.getDeviceDetail().getBindTime().replaceAll("\\.","-"),"yyyy-MM-dd","yyyy-MM-dd HH:mm:ss");
        queryMap.put("startTime",time);
        queryMap.put("endTime", DateUtil.getStringDate("yyyy-MM-dd HH:mm:ss"));
        queryMap.put("uuid",lockData.getUuid());
        queryMap.put("begin",start);
        queryMap.put("end",200);
        params.put("queryMap",queryMap.toString());
        NetManager.request("mtop.openalink.dc.dynamicdata.get",params,
                new NetManager.NetCallback() {
                    @Override
                    public void onSuccess(MTopResponseData data) {
                        List<StateDetail2> temp = JSON.parseObject(JSON.toJSONString(data.data),
                                new TypeReference<List<StateDetail2>>() {
                                });
                        // Responses are routed by the type they were requested with, captured in
                        // userType rather than read from the reply.
                        if (userAdd.equals(userType)){
                            if("0".equals(start)){
                                mListOperationAdd.clear();
                            }
                            if(temp!=null&&temp.size()>0){
                                mListOperationAdd.addAll(temp);
                                start_add = mListOperationAdd.size();
                                // A short add page ends the add stream and starts the delete
                                // stream at its current offset; a full page requests the next add
                                // page.
                                if(temp.size()<200){
                                    getManageLog(""+start_delete,userDelete);
                                }else {
                                    getManageLog(""+start_add,userAdd);
                                }
                            }else {
                                // An empty or null add page also moves on to the delete stream.
                                getManageLog(""+start_delete,userDelete);
                            }
                        }else {
                            if("0".equals(start)){
                                mListOperationDelete.clear();
                            }
                            // Every non-empty delete page triggers another request, so this stream
                            // ends only on an empty or null page: 150 records take one page of 150
                            // and then an empty one.
                            if(temp!=null&&temp.size()>0){
                                mListOperationDelete.addAll(temp);
                                start_delete = mListOperationDelete.size();
                                getManageLog(""+start_delete,userDelete);
                            }else {
                                // The tags keep each record's origin after merging: "1" for added
                                // users and "2" for deleted users.
                                for(int i=0;i<mListOperationAdd.size();i++){
                                    mListOperationAdd.get(i).setUserType("1");
                                }
                                for(int i=0;i<mListOperationDelete.size();i++){
                                    mListOperationDelete.get(i).setUserType("2");
                                }
                                // The merged list is rebuilt from scratch, so repeated refreshes
                                // do not duplicate entries.
                                mListOperationTotal.clear();
                                mListOperationTotal.addAll(mListOperationAdd);
                                mListOperationTotal.addAll(mListOperationDelete);
                                Collections.sort(mListOperationTotal, new DateComparator());
                                swipeRefreshLayout.setRefreshing(false);
                                mListUI.clear();
                                // At first only the first 10 sorted records are displayed;
                                // load-more is left open only when more exist.
                                if (mListOperationTotal.size()>AliConfig.PAGE_SIZE){
                                    for (int i = 0;i<AliConfig.PAGE_SIZE;i++){
                                        mListUI.add(mListOperationTotal.get(i));
                                    }
                                    adapter.loadMoreComplete();
                                }else {
                                    mListUI.addAll(mListOperationTotal);
                                    adapter.loadMoreEnd();
                                }
                                pos=mListUI.size()-1;
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public void onFailed(AError aError) {
                        // A failure anywhere in the chain stops it before the merge, so the
                        // previously shown list stays unchanged.
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.loadMoreEnd();
                    }
                });

    }

}
