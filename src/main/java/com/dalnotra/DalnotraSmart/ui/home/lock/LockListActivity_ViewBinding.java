// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds the lock list and its refresh layout from the activity window and clears both on unbind.
 * After that, this binding cannot be reused.
 */
public class LockListActivity_ViewBinding implements Unbinder {
  private LockListActivity target;

  @UiThread
  public LockListActivity_ViewBinding(LockListActivity target) {
    // The decor view is the root of the lookup, so both ids must already be in the activity's
    // layout when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockListActivity_ViewBinding(LockListActivity target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field when its id is missing or the view
    // is of another type.
    target.rvListLock = Utils.findRequiredViewAsType(source, R.id.rv_list_lock, "field 'rvListLock'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockListActivity target = this.target;
    // Stops a second unbind from running.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvListLock = null;
    target.swipeRefreshLayout = null;
  }
}
