// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds HomeFragment's search field, search bar, device list and refresh layout, and sends clicks
 * on iv_x to swithSearch.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View view2131427494;

  /**
   * Only the two-argument form exists because a fragment has no window; source is the fragment's
   * inflated view.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.rvListDevice = Utils.findRequiredViewAsType(source, R.id.rv_list_device, "field 'rvListDevice'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // iv_x is looked up only for its click, and no field on HomeFragment receives it, so it is
    // stored here for unbind.
    view = Utils.findRequiredView(source, R.id.iv_x, "method 'swithSearch'");
    view2131427494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs through the debouncer, so taps before the next frame produce one call.
        target.swithSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A null target means unbind already ran, and that raises an error instead of clearing a
    // second time.
    this.target = null;

    target.etSearch = null;
    target.llSearch = null;
    target.rvListDevice = null;
    target.swipeRefreshLayout = null;

    view2131427494.setOnClickListener(null);
    view2131427494 = null;
  }
}
