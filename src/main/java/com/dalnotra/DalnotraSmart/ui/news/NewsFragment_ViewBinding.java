// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.news;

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
 * Binds NewsFragment's news list and refresh layout from a view passed in by the caller, and
 * clears them on unbind.
 */
public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  /**
   * There is no one-argument form because a fragment has no window of its own, so the caller must
   * pass the root view to search.
   */
  @UiThread
  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    target.rvNews = Utils.findRequiredViewAsType(source, R.id.rv_news, "field 'rvNews'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null removes the fragment's references into this view tree.
    target.rvNews = null;
    target.swipeRefreshLayout = null;
  }
}
