/*
 * Shows a lock's alarm history as a list that can be pulled down to refresh and loads more as the
 * user scrolls. getList fetches pages from the cloud into mListTotalBefore and keeps requesting
 * until a short page or the record cap is reached. It then removes records that have the same
 * value and time into mListTotal and copies the first ten into mListNewsUI, which backs the
 * adapter. onLoadMoreRequested later moves ten more from mListTotal into mListNewsUI, using pos to
 * track the last one shown. A refresh resets offset and starts over from zero.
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
import com.dalnotra.DalnotraSmart.adapter.WarnStateListAdapter;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;
import com.dalnotra.DalnotraSmart.utils.DateUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WarnListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.rv_news)
    RecyclerView rvNews;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Receives mListNewsUI by reference, so adding to or clearing that list and then calling
     * notifyDataSetChanged is how the view is updated.
     */
    WarnStateListAdapter adapter;
    /**
     * Only the part of mListTotal shown so far, filled ten records at a time.
     */
    List<StateDetail2> mListNewsUI;
    List<StateDetail2> mListTotal;
    /**
     * Raw records from every page of the current fetch, repeats included; it is cleared only when
     * a request starts from offset 0.
     */
    List<StateDetail2> mListTotalBefore;
    final int START_NUM = 0;
    /**
     * Passed to the server as "begin"; after each page it is set to the index of the last record
     * held.
     */
    int offset = 0;
    private int pos = 0;
    LockList lockData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_news);
        ButterKnife.bind(this);
        initTitle("实时报警");
        // Without the "lock" extra nothing is set up and no request is made, so the list stays
        // empty.
        lockData = (LockList) getIntent().getSerializableExtra("lock");
        if (lockData != null) {
            initList();
            getList(offset + "");
        }
    }

    private void initList() {
        swipeRefreshLayout.setOnRefreshListener(this);
        mListNewsUI = new ArrayList<>();
        mListTotal = new ArrayList<>();
        mListTotalBefore = new ArrayList<>();
        rvNews.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.cf0f0f0))
                .sizeResId(R.dimen.dim3)
                .build());
        String lockName = "";
        DeviceDetail deviceDetail = lockData.getDeviceDetail();
        if (deviceDetail != null) {
            lockName = deviceDetail.getNickName();
        }
        // The lock's nickname goes to the adapter and is empty when the lock has no device detail.
        adapter = new WarnStateListAdapter(R.layout.item_list_log_total, mListNewsUI, lockName);

        adapter.setOnLoadMoreListener(this, rvNews);
        rvNews.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Starting from START_NUM (0) makes the success handler clear all three lists before new
        // records are added.
        offset = START_NUM;
        pos = mListNewsUI.size() - 1;
        getList(offset + "");
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is off while rows are appended, so a refresh cannot clear the lists
        // during the loop.
        swipeRefreshLayout.setEnabled(false);
        // pos is the index of the last item already shown
        if ((mListTotal.size() - (pos + 1)) > AliConfig.PAGE_SIZE) {
            for (int i = pos + 1; i < pos + 11; i++) {
                mListNewsUI.add(mListTotal.get(i));
            }
            adapter.loadMoreComplete();
        } else {
            for (int i = pos + 1; i < mListTotal.size(); i++) {
                mListNewsUI.add(mListTotal.get(i));
            }
            adapter.loadMoreEnd();
        }
        pos = mListNewsUI.size() - 1;
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
    }

    void getList(String offsetStr) {
        // With no uuid, the method returns before any request is sent.
        if (lockData.getUuid() == null || lockData.getUuid().isEmpty()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("bizType", "SECURITY_SMARTDOOR");
        params.put("scene", "QUERY_LOCKCHANGE_DESC");
        JSONObject queryMap = new JSONObject();
        queryMap.put("uuid", lockData.getUuid());
        queryMap.put("param", "LockAlarm");

        // The bind time has its dots turned into hyphens and is reformatted with DateUtil, so the
        // query covers everything from binding up to the current time.
        if (lockData.getDeviceDetail() == null || lockData.getDeviceDetail().getBindTime() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        queryMap.put("startTime", DateUtil.format(lockData.getDeviceDetail().getBindTime().replaceAll("\\.", "-"), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"));
        queryMap.put("endTime", DateUtil.getStringDate("yyyy-MM-dd HH:mm:ss"));
        queryMap.put("begin", offsetStr);
        // Sent as "end" on every request, whatever the value of begin.
        queryMap.put("end", 200);
        params.put("queryMap", queryMap.toString());
        NetManager.request("mtop.openalink.dc.dynamicdata.get", params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                List<StateDetail2> temp = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<List<StateDetail2>>() {
                });
                // Only the first request of a fetch clears the lists. The recursive page requests
                // keep adding to mListTotalBefore.
                if ("0".equals(offsetStr)) {
                    mListTotalBefore.clear();
                    mListTotal.clear();
                    mListNewsUI.clear();
                }
                if (temp == null || temp.size() <= 0) {
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreEnd();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    mListTotalBefore.addAll(temp);
                    // This is the index of the last record held, so the next page begins at that
                    // record and it can come back again. The pass that removes repeats drops it.
                    offset = mListTotalBefore.size() - 1;
                    // keep fetching pages until a short page or the record cap is reached
                    if ((temp.size() >= 100) && (offset < 1999)) {
                        getList(offset + "");
                        return;
                    } else {
                        // drop records with the same value and time
                        mListTotal.clear();
                        // Keeps the first record for each value and time pair and preserves order.
                        // It compares each record with every one kept so far, so it takes
                        // quadratic time.
                        for (int i = 0; i < mListTotalBefore.size(); i++) {
                            boolean isCanAdd = true;
                            for (int j = 0; j < mListTotal.size(); j++) {
                                if (mListTotalBefore.get(i).getValue().equals(mListTotal.get(j).getValue()) &&
                                        mListTotalBefore.get(i).getWhen().equals(mListTotal.get(j).getWhen())) {
                                    isCanAdd = false;
                                    break;
                                }
                            }
                            if (isCanAdd) {
                                mListTotal.add(mListTotalBefore.get(i));
                            }
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        pos = START_NUM;
                        mListNewsUI.clear();
                        // Shows at most ten rows at first. If ten or fewer remain, they all go in
                        // and load-more is ended straight away.
                        if (mListTotal.size() > AliConfig.PAGE_SIZE) {
                            for (int i = pos; i < AliConfig.PAGE_SIZE; i++) {
                                mListNewsUI.add(mListTotal.get(i));
                            }
                            adapter.loadMoreComplete();
                        } else {
                            mListNewsUI.addAll(mListTotal);
                            adapter.loadMoreEnd();
                        }
                        // pos becomes 9 after a full first page, or size-1 for a short list. That
                        // is -1 when no record survives.
                        pos = mListNewsUI.size() - 1;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(AError aError) {
                // On failure the spinner stops and load-more ends; the lists are left as they
                // were.
                swipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                adapter.loadMoreEnd();
            }
        });
    }
}
