/*
 * Binds group member rows with the name, a delete button and a manager badge. The owning screen
 * sets isManager and currentUserId before binding, and clicks on the delete button reach the
 * adapter's child-click listener.
 */
package com.dalnotra.DalnotraSmart.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.RelAccount;

import java.util.List;

public class GroupListAdapter extends BaseQuickAdapter<RelAccount, BaseViewHolder> {
    String currentUserId = "";
    boolean isManager = false;

    public GroupListAdapter(@LayoutRes int layoutResId, @Nullable List<RelAccount> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RelAccount item) {
        helper.setText(R.id.tv_name, item.getName()).addOnClickListener(R.id.im_delete);
        // setGone(id, true) makes a view visible and false hides it, so the delete button shows
        // only when the viewer is a manager and the row belongs to someone other than the current
        // user.
        if (!isManager) {
            helper.setGone(R.id.im_delete, false);
        } else {
            if (item.getAuid().equals(currentUserId)) {
                helper.setGone(R.id.im_delete, false);
            } else {
                helper.setGone(R.id.im_delete, true);
            }
        }
        // The manager badge shows when the row's managerFlag is "0" and hides for any other value,
        // including null.
        if ("0".equals(item.getManagerFlag())) {
            helper.setGone(R.id.tv_manager, true);
        } else {
            helper.setGone(R.id.tv_manager, false);
        }

    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }
}
