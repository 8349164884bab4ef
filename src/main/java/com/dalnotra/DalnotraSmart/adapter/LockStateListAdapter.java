/*
 * Binds lock-state history rows, each with the same lock name, the event time and the state text
 * that AliConfig.getLockState returns for the item's value.
 */
package com.dalnotra.DalnotraSmart.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.aliyun.alink.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;

import java.util.List;

public class LockStateListAdapter extends BaseQuickAdapter<StateDetail2, BaseViewHolder> {
    private String lockName;

    public LockStateListAdapter(@LayoutRes int layoutResId, @Nullable List<StateDetail2> data, String lockName) {
        super(layoutResId, data);
        this.lockName = lockName;
    }

    @Override
    protected void convert(BaseViewHolder helper, StateDetail2 item) {
        helper.setImageResource(R.id.iv_icon, R.drawable.ic_lock_state_blue);
        // getWhen holds seconds as a decimal string; times 1000 gives milliseconds, e.g.
        // "1500000000" becomes 1500000000000. A non-numeric value makes parseLong throw.
        helper.setText(R.id.tv_time, TimeUtils.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getWhen()) * 1000));
        helper.setText(R.id.tv_name, lockName);
        TextView tv_content = helper.getView(R.id.tv_content);
        tv_content.setText(AliConfig.getLockState(item.getValue()));
    }
}
