// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Fills DeviceDetailActivity's name, picture, time, manager and lock count views and its lock list
 * button, and routes that button's click to goToLockList. unbind clears all six fields and the
 * listener.
 */
public class DeviceDetailActivity_ViewBinding implements Unbinder {
  private DeviceDetailActivity target;

  private View view2131427468;

  @UiThread
  public DeviceDetailActivity_ViewBinding(DeviceDetailActivity target) {
    // Looks views up from the window's decor view, so the activity's content view has to be set
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceDetailActivity_ViewBinding(final DeviceDetailActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not a TextView; the quoted text appears in that
    // error.
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvTimeAdd = Utils.findRequiredViewAsType(source, R.id.tv_time_add, "field 'tvTimeAdd'", TextView.class);
    target.tvManagerDesc = Utils.findRequiredViewAsType(source, R.id.tv_manager_desc, "field 'tvManagerDesc'", TextView.class);
    target.tvLockNum = Utils.findRequiredViewAsType(source, R.id.tv_lock_num, "field 'tvLockNum'", TextView.class);
    // btn_lock_list is both stored in btnLockList and given the click handler, so it is looked up
    // once and then cast separately.
    view = Utils.findRequiredView(source, R.id.btn_lock_list, "field 'btnLockList' and method 'goToLockList'");
    target.btnLockList = Utils.castView(view, R.id.btn_lock_list, "field 'btnLockList'", TextView.class);
    view2131427468 = view;
    // Debounced, so repeated taps before the next frame call goToLockList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLockList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceName = null;
    target.ivPic = null;
    target.tvTimeAdd = null;
    target.tvManagerDesc = null;
    target.tvLockNum = null;
    target.btnLockList = null;

    // Clearing the listener drops the anonymous listener's reference to the activity.
    view2131427468.setOnClickListener(null);
    view2131427468 = null;
  }
}
