/*
 * Shows today's door-opening log for the lock passed in the "lock" intent extra.
 * getTodayOperationLog pages through the dynamic data service 200 records at a time, first with
 * the FaceOpendoor parameter and then with FingerVeinOpenDoor. Each success callback issues the
 * next request, so the requests run strictly one after another. When a FingerVeinOpenDoor page
 * comes back empty, both result lists are tagged, merged, sorted with DateComparator, and the
 * first 10 go into mListUI for the adapter. Pull-to-refresh resets the offsets and restarts the
 * chain, and load-more appends further rows from mListOperationTotal into mListUI using pos.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.adapter.OperationLogListAdapter;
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

/**
 * 实时推送
 */
public class OperationListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Lock from the intent. Its uuid goes into every query, and when it is null nothing is
     * initialised or loaded.
     */
    LockList lockData;
    @BindView(R.id.rv_list_lock)
    RecyclerView rvListLock;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    OperationLogListAdapter adapter;

    /**
     * Backing list the adapter was built on. Updates mutate this same object and then call
     * notifyDataSetChanged, so it must not be replaced by a new list.
     */
    private List<StateDetail2> mListUI;

    /**
     * Records gathered from all pages of the FaceOpendoor query (Add) and the FingerVeinOpenDoor
     * query (Delete). Their sizes become the next begin offsets.
     */
    private List<StateDetail2> mListOperationAdd;
    private List<StateDetail2> mListOperationDelete;
    List<StateDetail2> mListLog;

    /**
     * Merged and sorted result of both queries, rebuilt from scratch at the end of each fetch
     * chain.
     */
    private List<StateDetail2> mListOperationTotal;
    private List<StateDetail2> mListTotal;

    /**
     * Offset of the first page. Because the callback compares startStr with "0", a request at this
     * offset clears the matching accumulated list instead of appending to it.
     */
    final int START_NUM = 0;
    int start_add = START_NUM;
    int start_delete = START_NUM;

    /**
     * Sent as the query "param" and compared again in the callback to choose which list a page
     * belongs to.
     */
    final String FaceOpendoor = "FaceOpendoor";
    final String FingerVeinOpenDoor = "FingerVeinOpenDoor";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_locklist);
        ButterKnife.bind(this);
        initTitle("实时推送");
        lockData = (LockList) getIntent().getSerializableExtra("lock");
        if (lockData != null) {
            initList();
            // The spinner stays on for the whole request chain until the final merge or a failure
            // turns it off.
            swipeRefreshLayout.setRefreshing(true);
            getTodayOperationLog(start_add + "", FaceOpendoor);
        }
    }

    private void initList() {
        swipeRefreshLayout.setOnRefreshListener(this);
        mListOperationTotal = new ArrayList<>();
        mListOperationAdd = new ArrayList<>();
        mListOperationDelete = new ArrayList<>();
        mListLog = new ArrayList<>();

        swipeRefreshLayout.setOnRefreshListener(this);
        mListUI = new ArrayList<>();
        mListTotal = new ArrayList<>();
        rvListLock.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.cf0f0f0)).sizeResId(R.dimen.dim3).showLastDivider().build());
        // The adapter receives mListUI here, so initList must run before any request result
        // arrives.
        adapter = new OperationLogListAdapter(R.layout.item_list_log_total, mListUI);
        adapter.setOnLoadMoreListener(this, rvListLock);
        rvListLock.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Keeps pos on the last shown row and resets both offsets so the restarted chain begins at
        // "0" and clears the old results rather than appending to them.
        pos = mListUI.size() - 1;
        start_add = START_NUM;
        start_delete = START_NUM;
        start_add = START_NUM;
        getTodayOperationLog(start_add + "", FaceOpendoor);
    }

    /**
     * Index of the last row currently in mListUI, recomputed after every load-more.
     */
    private int pos = 0;

    @Override
    public void onLoadMoreRequested() {
        swipeRefreshLayout.setEnabled(false);
        // More than 10 rows must remain past pos to serve a full page. For example, with 25 total
        // and pos 9, 25 - 10 = 15 > 10, so indices 10 to 19 are added. Otherwise the rest is added
        // and load-more is ended.
        if ((mListOperationTotal.size() - (pos + 1)) > AliConfig.PAGE_SIZE) {//还够10条，显示下一页
            for (int i = pos + 1; i < (pos + 11); i++) {
                mListUI.add(mListOperationTotal.get(i));
            }
            adapter.loadMoreComplete();
        } else {
            for (int i = pos + 1; i < mListOperationTotal.size(); i++) {
                mListUI.add(mListOperationTotal.get(i));
            }
            adapter.loadMoreEnd();
        }
        // pos records the last shown index for the next load-more call.
        pos = mListUI.size() - 1;
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);

    }


    /**
     * startStr is the record offset as text, and openDoorType selects both the query parameter and
     * the callback branch. The time window runs from midnight today to the current time, both
     * formatted by DateUtil.
     */
    void getTodayOperationLog(final String startStr, final String openDoorType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bizType", "SECURITY_SMARTDOOR");
        params.put("scene", "QUERY_LOCKCHANGE_DESC");
        JSONObject queryMap = new JSONObject();
        queryMap.put("param", openDoorType);
        queryMap.put("startTime", DateUtil.getStringDate("yyyy-MM-dd") + " 00:00:00");
        queryMap.put("endTime", DateUtil.getStringDate("yyyy-MM-dd HH:mm:ss"));
        queryMap.put("uuid", lockData.getUuid());
        queryMap.put("begin", startStr);
        // Page size. The FaceOpendoor branch treats a page shorter than 200 as the last one.
        queryMap.put("end", 200);
        params.put("queryMap", queryMap.toString());
        NetManager.request("mtop.openalink.dc.dynamicdata.get", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                // The response data is serialised back to JSON and parsed into StateDetail2
                // records. It may yield null, which the branches below handle like an empty page.
                List<StateDetail2> temp = com.alibaba.fastjson.JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<List<StateDetail2>>() {
                });
                if (openDoorType.equals(FaceOpendoor)) {
                    if ("0".equals(startStr)) {
                        mListOperationAdd.clear();
                    }
                    if (temp != null && temp.size() > 0) {
                        mListOperationAdd.addAll(temp);
                        // The next offset equals the number of records collected so far. For
                        // example, after one full page start_add becomes 200.
                        start_add = mListOperationAdd.size();
                        Log.e("test", "start_add" + start_add);
                        // A short or empty face page ends the face query, and the chain moves on
                        // to finger-vein records starting at start_delete.
                        if (temp.size() < 200) {//数据只有不足200，获取另外一组数据
                            getTodayOperationLog(start_delete + "", FingerVeinOpenDoor);
                        } else {
                            getTodayOperationLog(start_add + "", FaceOpendoor);
                        }
                    } else {
                        getTodayOperationLog(start_delete + "", FingerVeinOpenDoor);
                    }
                } else {
                    if ("0".equals(startStr)) {
                        mListOperationDelete.clear();
                    }
                    if (temp != null && temp.size() > 0) {
                        mListOperationDelete.addAll(temp);
                        start_delete = mListOperationDelete.size();
                        Log.e("test", "start_delete" + start_delete);
                        // The finger-vein query keeps paging until it gets an empty page, so the
                        // chain only ends through the else branch below.
                        getTodayOperationLog(start_delete + "", FingerVeinOpenDoor);
                    } else {
                        // Final step of the chain. Each record is tagged "1" or "2" by its source
                        // query so the merged list still tells the two kinds apart.
                        for (int i = 0; i < mListOperationAdd.size(); i++) {
                            mListOperationAdd.get(i).setValue("1");
                        }
                        for (int i = 0; i < mListOperationDelete.size(); i++) {
                            mListOperationDelete.get(i).setValue("2");
                        }
                        mListOperationTotal.clear();
                        mListOperationTotal.addAll(mListOperationAdd);
                        mListOperationTotal.addAll(mListOperationDelete);
                        // Combined records are ordered by DateComparator before paging.
                        Collections.sort(mListOperationTotal, new DateComparator());
                        Log.e("test", mListOperationTotal.toString());
                        swipeRefreshLayout.setRefreshing(true);
                        mListUI.clear();
                        // First page of up to 10 rows. With 23 records, 10 are shown and load-more
                        // stays available. With 7, all are shown and load-more is ended.
                        if (mListOperationTotal.size() > AliConfig.PAGE_SIZE) {
                            for (int i = 0; i < AliConfig.PAGE_SIZE; i++) {
                                mListUI.add(mListOperationTotal.get(i));
                            }
                            adapter.loadMoreComplete();
                        } else {
                            mListUI.addAll(mListOperationTotal);
                            adapter.loadMoreEnd();
                        }
                        pos = mListUI.size() - 1;
                        adapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailed(AError aError) {
                // A failed request stops the chain. The lists keep whatever they held, and the
                // spinner and load-more are shut off.
                swipeRefreshLayout.setRefreshing(false);
                adapter.loadMoreEnd();
            }
        });

    }
}
