/*
 * Binds message rows with the sender nickname and text, a title built from AliConfig.getNewsType
 * plus 消息 (message), and the time.
 */
package com.dalnotra.DalnotraSmart.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.aliyun.alink.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.bean.NewsBean;

import java.util.List;

public class NewsListAdapter extends BaseQuickAdapter<NewsBean, BaseViewHolder> {
    public NewsListAdapter(@LayoutRes int layoutResId, @Nullable List<NewsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsBean item) {
        helper.setText(R.id.tv_content, item.getNickName() + "：" + item.getMsg());
        helper.setText(R.id.tv_title, AliConfig.getNewsType(item.getType()) + "消息");
        // Unlike the state adapters, getTime is parsed as milliseconds already, with no
        // multiplication by 1000.
        helper.setText(R.id.tv_time, TimeUtils.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getTime())));
    }
}
