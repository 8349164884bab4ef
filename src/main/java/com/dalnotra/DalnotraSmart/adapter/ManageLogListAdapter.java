/*
 * Binds user-management log rows with the time, a fixed user label, and a content line that joins
 * the action taken from userType with the kind of user taken from value.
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

public class ManageLogListAdapter extends BaseQuickAdapter<StateDetail2, BaseViewHolder> {
    public ManageLogListAdapter(@LayoutRes int layoutResId, @Nullable List<StateDetail2> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StateDetail2 item) {
        helper.setImageResource(R.id.iv_icon, R.drawable.ic_manage_log_blue);
        helper.setText(R.id.tv_time, TimeUtils.format("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getWhen()) * 1000));
        String value = item.getValue();
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_content = helper.getView(R.id.tv_content);
        tv_name.setText("正常使用用户");
        // userType "1" means add user and "2" means delete user; any other type leaves the action
        // empty, so the line starts with the separator.
        String userAction = "";
        if ("1".equals(item.getUserType())) {
            userAction = "增加用户";
        } else if ("2".equals(item.getUserType())) {
            userAction = "删除用户";
        }
        // Here value "2" labels a face user and "1" a finger-vein user, the reverse of the
        // opening-log adapters. For other values the content text is left unset.
        if ("2".equals(value)) {
            tv_content.setText(userAction + "|人脸用户");
        } else if ("1".equals(value)) {
            tv_content.setText(userAction + "| 指静脉用户");
        }
    }
}
