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
 * Binds this activity's refresh layout and lock list by id and drops both references when unbind
 * is called.
 */
public class ManageListActivity_ViewBinding implements Unbinder {
  private ManageListActivity target;

  @UiThread
  public ManageListActivity_ViewBinding(ManageListActivity target) {
    // Starts the search at the window's decor view; the two-argument constructor below does the
    // actual lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManageListActivity_ViewBinding(ManageListActivity target, View source) {
    this.target = target;

    // Throws at bind time if the layout has no swipe_refresh_layout or that view is not a
    // SwipeRefreshLayout.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rvListLock = Utils.findRequiredViewAsType(source, R.id.rv_list_lock, "field 'rvListLock'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageListActivity target = this.target;
    // Unbind works once; calling it again reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.rvListLock = null;
  }
}
