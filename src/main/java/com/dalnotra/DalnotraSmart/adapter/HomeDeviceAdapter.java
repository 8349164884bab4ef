/*
 * Binds the home-screen device cards: name, online status, manager badge and share button, lock
 * count and thumbnail. Clicks on share, delete and the card body are registered as child clicks
 * for the hosting screen to handle.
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
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.DeviceDetail;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.bean.OnlineState;

import java.util.List;

public class HomeDeviceAdapter extends BaseQuickAdapter<DeviceData, BaseViewHolder> {
    public HomeDeviceAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceData item) {
        helper.setText(R.id.tv_name, item.getNickName()).addOnClickListener(R.id.im_share).addOnClickListener(R.id.im_delete).addOnClickListener(R.id.ll_content);
        OnlineState onlineState = item.getOnlineState();
        // Only a state whose value is exactly "on" counts as online; a null state or any other
        // value gets the offline text and colours. The offline text colour #7f5f7280 is in
        // AARRGGBB form, so it draws at about half opacity.
        if (onlineState != null && "on".equals(onlineState.getValue())) {
            helper.setText(R.id.tv_status, "状态：在线");
            helper.setTextColor(R.id.tv_status, Color.parseColor("#76a9fc"));
            helper.setBackgroundColor(R.id.ll_content, Color.parseColor("#f8f8f8"));
        } else {
            helper.setText(R.id.tv_status, "状态：不在线");
            helper.setTextColor(R.id.tv_status, Color.parseColor("#7f5f7280"));
            helper.setBackgroundColor(R.id.ll_content, Color.parseColor("#f2f2f2"));
        }

        DeviceDetail deviceDetail = item.getDeviceDetail();
        // As in the group list, managerFlag "0" shows the badge and the share button; when the
        // detail is null neither view is touched, so both keep what the reused row last set.
        if (deviceDetail != null) {
            if ("0".equals(deviceDetail.getManagerFlag())) {
                helper.setGone(R.id.tv_manager, true);
                helper.setGone(R.id.im_share, true);
            } else {
                helper.setGone(R.id.tv_manager, false);
                helper.setGone(R.id.im_share, false);
            }
        }

        LockListObject lockList = item.getLockList();
        // The count is the size of the nested device list; without a lock list the text keeps its
        // previous content.
        if (lockList != null && lockList.getDeviceList() != null) {
            helper.setText(R.id.tv_device, "设备数量：" + lockList.getDeviceList().size());
        }

        // Glide loads the thumbnail asynchronously and cross-fades it into the image view.
        Glide.with(mContext).load(item.getThumbnail()).crossFade().into((ImageView) helper.getView(R.id.im_pic));
    }
}
