/*
 * Binds door-opening log rows with the time, a fixed user label and the opening method taken from
 * the value code.
 */
package com.dalnotra.DalnotraSmart.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.TextView;

import com.aliyun.alink.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;

import java.util.List;

public class LogListAdapter extends BaseQuickAdapter<StateDetail2, BaseViewHolder> {
    public LogListAdapter(@LayoutRes int layoutResId, @Nullable List<StateDetail2> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StateDetail2 item) {
        // Seconds are turned into milliseconds before TimeUtils.formatTime formats them.
        helper.setText(R.id.tv_time, TimeUtils.formatTime(Long.parseLong(item.getWhen()) * 1000));
        String value = item.getValue();
        Log.e("value_test", value);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_operation = helper.getView(R.id.tv_operation);
        tv_name.setText("正常用户");

        // Value "1" shows face unlocking and "2" finger-vein unlocking. For other values the
        // operation text is not set and keeps whatever the reused view held. value must be
        // non-null here, since both this check and the log call above need it.
        if (value.equals("1")) {
            tv_operation.setText("人脸开门");
        } else if (value.equals("2")) {
            tv_operation.setText("指静脉开门");
        }
    }
}
