/*
 * Binds each DeviceType row in a list, showing its name and a check mark when the item is marked
 * as checked.
 */
package com.dalnotra.DalnotraSmart.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.DeviceType;

import java.util.List;

public class DeviceTypeListAdapter extends BaseQuickAdapter<DeviceType, BaseViewHolder> {
    public DeviceTypeListAdapter(@LayoutRes int layoutResId, @Nullable List<DeviceType> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceType item) {
        helper.setText(R.id.tv_type, item.getDeviceName());
        // Both branches set visibility explicitly because a recycled row keeps the state of the
        // item it showed before.
        if (item.isCheck()) {
            ((ImageView) helper.getView(R.id.iv_check)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) helper.getView(R.id.iv_check)).setVisibility(View.GONE);
        }
    }
}
