/*
 * Binds door-opening operation rows with an icon, the formatted time and a content line chosen
 * from the value code.
 */
package com.dalnotra.DalnotraSmart.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.aliyun.alink.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;

import java.util.List;

public class OperationLogListAdapter extends BaseQuickAdapter<StateDetail2, BaseViewHolder> {
    public OperationLogListAdapter(@LayoutRes int layoutResId, @Nullable List<StateDetail2> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StateDetail2 item) {
        helper.setImageResource(R.id.iv_icon, R.drawable.ic_operation_log_blue);
        // Seconds are turned into milliseconds by multiplying by 1000 before formatting.
        helper.setText(R.id.tv_time, TimeUtils.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getWhen()) * 1000));
        String value = item.getValue();
        TextView view = helper.getView(R.id.tv_name);
        TextView tv_content = helper.getView(R.id.tv_content);
        // Value "1" maps to face opening and "2" to finger-vein opening; other values leave the
        // content unset, and a null value throws here.
        if (value.equals("1")) {
            tv_content.setText("用户开门 | 人脸开门");
        } else if (value.equals("2")) {
            tv_content.setText("用户开门 | 指静脉开门");
        }
    }
}
