/*
 * Shows the lock-state change history of one lock passed in the intent under "lock".
 * getOperationLog pulls records from the server in pages of 200, starting at offset start. It
 * keeps chaining requests until a short page arrives or about 1000 records are held. It then sorts
 * everything in mListTotal and copies the first 10 into mListUI, the list the adapter renders.
 * Pull-to-refresh restarts from offset 0, while scrolling to the end calls onLoadMoreRequested,
 * which copies further slices of mListTotal into mListUI without any network call.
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
import com.dalnotra.DalnotraSmart.adapter.LockStateListAdapter;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;
import com.dalnotra.DalnotraSmart.utils.DateUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LockStateListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_list_lock)
    RecyclerView rvListLock;
    /**
     * Slice of mListTotal currently handed to the adapter; the adapter holds this same list
     * object, so it is always changed in place and followed by notifyDataSetChanged.
     */
    private List<StateDetail2> mListUI;
    /**
     * Every record fetched so far across all pages, sorted once the last page has arrived.
     */
    private List<StateDetail2> mListTotal;
    LockStateListAdapter adapter;

    LockList lockData;

    final int START_NUM = 0;                //请求数据的开始id
    /**
     * Offset for the next request; after each page it becomes mListTotal.size(), so it equals the
     * number of records already received.
     */
    int start = START_NUM;
    /**
     * Index of the last item copied into mListUI, used by onLoadMoreRequested to choose where the
     * next slice starts.
     */
    private int pos = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_locklist);
        ButterKnife.bind(this);
        initTitle("门锁状态");

        lockData = (LockList) getIntent().getSerializableExtra("lock");
        // Without the lock extra nothing is set up: the lists stay null and no request is made.
        if (lockData != null) {
            initList();

            // The spinner is shown by hand because this first load does not come from a swipe
            // gesture.
            swipeRefreshLayout.setRefreshing(true);
            getOperationLog("" + start);
        }
    }

    private void initList() {
        swipeRefreshLayout.setOnRefreshListener(this);
        mListUI = new ArrayList<>();
        mListTotal = new ArrayList<>();

        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.cf0f0f0)).sizeResId(R.dimen.dim3).showLastDivider().build();
        rvListLock.addItemDecoration(divider);
        // The device detail may be absent here, in which case the adapter gets an empty lock name.
        DeviceDetail deviceDetail = lockData.getDeviceDetail();
        String lockName = "";
        if (deviceDetail != null) {
            lockName = deviceDetail.getNickName();
        }
        adapter = new LockStateListAdapter(R.layout.item_list_log_total, mListUI, lockName);
        adapter.setOnLoadMoreListener(this, rvListLock);
        rvListLock.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Offset 0 also makes the success callback clear both lists, so the refreshed result
        // replaces the old one instead of being appended.
        pos = mListUI.size()-1;
        start = START_NUM;
        getOperationLog("" + start);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swiping is disabled while slices are copied, so a refresh cannot clear the lists in the
        // middle of the loop.
        swipeRefreshLayout.setEnabled(false);
        // If more than 10 records follow pos, the ten after pos are copied and load-more stays
        // on; otherwise the rest is copied and the adapter is told nothing more remains.
        if ((mListTotal.size()-(pos+1))>AliConfig.PAGE_SIZE){
            for (int i=pos+1;i<(pos+11);i++){
                mListUI.add(mListTotal.get(i));
            }
            adapter.loadMoreComplete();
        }else {
            for (int i=pos+1;i<mListTotal.size();i++){
                mListUI.add(mListTotal.get(i));
            }
            adapter.loadMoreEnd();
        }
        pos=mListUI.size()-1;
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
    }

    void getOperationLog(final String startStr){
        HashMap<String,Object> params=new HashMap<>();
        params.put("bizType","SECURITY_SMARTDOOR");
        params.put("scene","QUERY_LOCKCHANGE_DESC");
        final JSONObject queryMap = new JSONObject();
        queryMap.put("uuid",lockData.getUuid());
        queryMap.put("param","LockState");
        // The stored bind time uses dots as separators; they become dashes so it parses as
        // yyyy-MM-dd, and it is re-emitted as yyyy-MM-dd HH:mm:ss, so the query covers bind time
        // to now.
        DeviceDetail detail = lockData.getDeviceDetail();
        if (detail == null) {
            swipeRefreshLayout.setRefreshing(false);
            adapter.loadMoreEnd();
            return;
        }
        String time = DateUtil.format(detail.getBindTime().replaceAll("\\.","-"),"yyyy-MM-dd","yyyy-MM-dd HH:mm:ss");
        queryMap.put("startTime",time);
        queryMap.put("endTime",DateUtil.getStringDate("yyyy-MM-dd HH:mm:ss"));

        // begin is the paging offset, and end is sent as 200, the page size tested against below.
        queryMap.put("begin",startStr);
        queryMap.put("end",200);
        params.put("queryMap",queryMap.toString());
        NetManager.request("mtop.openalink.dc.dynamicdata.get",params,
                new NetManager.NetCallback() {
                    @Override
                    public void onSuccess(MTopResponseData data) {
                        List<StateDetail2> temp = JSON.parseObject(JSON.toJSONString(data.data),
                                new TypeReference<List<StateDetail2>>() {
                                });
                        // Only a request from offset 0 starts over; follow-up pages in the chain
                        // append.
                        if("0".equals(startStr)){
                            mListTotal.clear();
                            mListUI.clear();
                        }
                        if(temp!=null&&temp.size()>0){
                            mListTotal.addAll(temp);
                            start = mListTotal.size();
                            // A full page of 200 means more records may remain on the server.
                            if(temp.size()>=200){
                                // This caps the chain near 1000 records. Pages of 200 bring start
                                // to 200, 400, 600 and 800, and each of these fetches again. At
                                // 1000, 1001 >= 1000 ends the loop, and the records held are
                                // shown.
                                if((start+1)>=1000){
                                    showTotal();
                                }else {
                                    getOperationLog("" +start);
                                }
                            }else {
                                // A short page is the last one, so the complete set is sorted and
                                // shown the same way.
                                showTotal();
                            }
                        }else {
                            // An empty or null page ends the chain, so whatever is held is sorted
                            // and shown.
                            showTotal();
                        }
                    }

                    @Override
                    public void onFailed(AError aError) {
                        // On failure the spinner stops and load-more is closed, leaving the lists
                        // as they were; records already fetched by an earlier page are shown.
                        if (!"0".equals(startStr)) {
                            showTotal();
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.loadMoreEnd();
                    }
                });

    }

    private void showTotal() {
        Collections.sort(mListTotal, new DateComparator());
        swipeRefreshLayout.setRefreshing(false);
        mListUI.clear();
        // At first only the 10 newest-sorted records are displayed; load-more is left open only
        // when more exist.
        if (mListTotal.size()>AliConfig.PAGE_SIZE){
            for (int i=0;i<AliConfig.PAGE_SIZE;i++){
                mListUI.add(mListTotal.get(i));
            }
            adapter.loadMoreComplete();
        }else {
            mListUI.addAll(mListTotal);
            adapter.loadMoreEnd();
        }
        pos=mListUI.size()-1;
        adapter.notifyDataSetChanged();
    }

}
