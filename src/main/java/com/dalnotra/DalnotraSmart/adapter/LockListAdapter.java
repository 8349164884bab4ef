/*
 * Binds lock rows with nickname, bind time, thumbnail and a background that depends on the online
 * state. Delete and card clicks go to the hosting screen as child clicks.
 */
package com.dalnotra.DalnotraSmart.adapter;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockList;

import java.util.List;

public class LockListAdapter extends BaseQuickAdapter<LockList, BaseViewHolder> {
    public LockListAdapter(@LayoutRes int layoutResId, @Nullable List<LockList> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LockList item) {
        helper.addOnClickListener(R.id.im_delete).addOnClickListener(R.id.ll_content);
        DeviceDetail deviceDetail = item.getDeviceDetail();
        if (deviceDetail != null) {
            helper.setText(R.id.tv_name, deviceDetail.getNickName());
            // replaceAll takes a regex, hence the escaped dot; every dot becomes a dash, so a
            // value written as yyyy.MM.dd shows as yyyy-MM-dd.
            helper.setText(R.id.tv_time, "添加时间：" + deviceDetail.getBindTime().replaceAll("\\.", "-"));
            Glide.with(mContext).load(deviceDetail.getThumbnail()).crossFade().into((ImageView) helper.getView(R.id.im_pic));
        }
        // Here the online state is a plain string and "1" means online, unlike the "on" value
        // checked by the home cards.
        if ("1".equals(item.getOnlineState())) {
            helper.setBackgroundColor(R.id.ll_content, Color.parseColor("#f8f8f8"));
        } else {
            helper.setBackgroundColor(R.id.ll_content, Color.parseColor("#f2f2f2"));
        }
    }
}
