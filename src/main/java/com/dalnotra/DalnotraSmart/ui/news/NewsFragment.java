/*
 * Shows the account's message history as a paged list with pull-to-refresh and load-more. getList
 * fetches records in batches of 100 and chains itself while batches come back full, collecting
 * them in mListTotalBefore. When the chain stops, entries with the same message and time are
 * dropped into mListTotal, and the first PAGE_SIZE of those are copied into mListNewsUI, the list
 * the adapter shows. onLoadMoreRequested then moves further PAGE_SIZE slices from mListTotal into
 * mListNewsUI, with pos marking how far it has got.
 */
package com.dalnotra.DalnotraSmart.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.adapter.NewsListAdapter;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;
import com.dalnotra.DalnotraSmart.base.BaseFragment;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.NewsBean;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private CommTitleBar titleBar;
    @BindView(R.id.rv_news)
    RecyclerView rvNews;
    NewsListAdapter adapter;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw records from every batch of the current load, in arrival order and possibly with
     * repeats.
     */
    List<NewsBean> mListTotal;
    /**
     * Only the order of fetching records matters here; offset in getList is derived from this
     * list's size.
     */
    List<NewsBean> mListTotalBefore;

    /**
     * Handed to the adapter at creation and afterwards only cleared or appended in place, never
     * reassigned.
     */
    List<NewsBean> mListNewsUI;
    private int offset = 0;
    /**
     * Index into mListTotal of the last item copied to mListNewsUI, or -1 when nothing is shown.
     */
    private int pos = 0;

    public NewsFragment() {
        super(R.layout.frag_news);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar = new CommTitleBar(rootView, getActivity());
        titleBar.hideLeft();
        titleBar.setTitle("记录查询");

        swipeRefreshLayout.setOnRefreshListener(this);

        mListTotal = new ArrayList<>();
        mListTotalBefore = new ArrayList<>();

        mListNewsUI = new ArrayList<>();

        rvNews.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getResources().getColor(R.color.cf0f0f0))
                .sizeResId(R.dimen.dim3)
                .build());

        adapter = new NewsListAdapter(R.layout.item_list_news, mListNewsUI);
        adapter.setOnLoadMoreListener(this, rvNews);
        rvNews.setAdapter(adapter);
        // The spinner is turned on by hand for the first load; the getList callbacks switch it
        // off.
        swipeRefreshLayout.setRefreshing(true);
        getList(offset + "");
    }


    @Override
    public void onRefresh() {
        // Stops load-more before restarting at offset "0", whose success branch clears all three
        // lists.
        adapter.loadMoreEnd();
        offset = 0;
        pos = 0;
        getList(offset + "");
    }


    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is turned off while items are appended and turned back on at the end of
        // this method.
        swipeRefreshLayout.setEnabled(false);
        // pos is the index of the last item already shown
        if (mListTotal.size() - (pos + 1) > AliConfig.PAGE_SIZE) {
            for (int i = pos + 1; i <= pos + AliConfig.PAGE_SIZE; i++) {
                mListNewsUI.add(mListTotal.get(i));
            }
            adapter.loadMoreComplete();
        } else {
            // The else branch starts at mListNewsUI.size(), so it copies everything left,
            // including the case where exactly PAGE_SIZE items remain, and then ends load-more.
            for (int i = mListNewsUI.size(); i < mListTotal.size(); i++) {
                mListNewsUI.add(mListTotal.get(i));
            }
            adapter.loadMoreEnd();
        }
        pos = mListNewsUI.size() - 1;
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
    }

    void getList(final String offsetStr) {
        HashMap<String, Object> params = new HashMap<>();
        // The limit of 100 matches the temp.size() >= 100 check that decides whether to fetch
        // another batch.
        params.put("limit", "100");
        params.put("offset", offsetStr);
        NetManager.request("mtop.openalink.message.history.list", params,
                new NetManager.NetCallback() {
                    @Override
                    public void onSuccess(MTopResponseData data) {
                        swipeRefreshLayout.setRefreshing(false);
                        List<NewsBean> temp = JSON.parseObject(JSON.toJSONString(data.data), new TypeReference<List<NewsBean>>() {
                        });
                        Log.e("test", JSON.toJSONString(data.data).toString());
                        // Only a load starting at offset "0" clears the lists, so chained batches
                        // add to what earlier batches collected.
                        if ("0".equals(offsetStr)) {
                            mListTotalBefore.clear();
                            mListTotal.clear();
                            mListNewsUI.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (temp != null && temp.size() > 0) {
                            Log.e("test","nickname:"+temp.get(0).getNickName());
                            // a first entry without nickname means the page holds no real records
                            if (temp.get(0).getNickName() == null) {
                                Log.e("test", "ok");
                                temp = null;
                            }
                        }
                        if (temp != null && temp.size() > 0) {
                            mListTotalBefore.addAll(temp);
                            // After a first batch of 100, offset becomes 99 and the next request
                            // sends "99"; the 999 bound stops the chain after about ten batches.
                            offset = mListTotalBefore.size() - 1;
                            if (temp.size() >= 100 && offset < 999) {
                                getList(offset + "");
                            } else {
                                // drop entries with the same message and time
                                mListTotal.clear();
                                // Quadratic scan that keeps the first entry of each
                                // message-and-time pair, in arrival order.
                                for (int i = 0; i < mListTotalBefore.size(); i++) {
                                    boolean canAdd = true;
                                    for (int j = 0; j < mListTotal.size(); j++) {
                                        if (mListTotalBefore.get(i).getMsg().equals(mListTotal.get(j).getMsg()) && mListTotalBefore.get(i).getTime().equals(mListTotal.get(j).getTime())) {
                                            canAdd = false;
                                            break;
                                        }
                                    }
                                    if (canAdd) {
                                        mListTotal.add(mListTotalBefore.get(i));
                                    }
                                }
                                pos = 0;
                                mListNewsUI.clear();
                                // Only the first page is copied here; later pages come from
                                // onLoadMoreRequested.
                                if (mListTotal.size() > AliConfig.PAGE_SIZE) {
                                    for (int i = pos; i < AliConfig.PAGE_SIZE; i++) {
                                        mListNewsUI.add(mListTotal.get(i));
                                    }
                                    adapter.loadMoreComplete();
                                } else {
                                    mListNewsUI.addAll(mListTotal);
                                    adapter.loadMoreEnd();
                                }
                                pos = mListNewsUI.size() - 1;
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Reached when the batch is empty, null or was cleared by the nickname
                            // check; after an offset "0" load this leaves an empty list on screen.
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.loadMoreEnd();
                        }

                    }

                    @Override
                    public void onFailed(AError aError) {
                        // On a failed request, any records from earlier batches stay in
                        // mListTotalBefore without being shown.
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.loadMoreEnd();
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each time the fragment is shown again it reloads everything from offset 0.
        if (hidden == false) {
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
