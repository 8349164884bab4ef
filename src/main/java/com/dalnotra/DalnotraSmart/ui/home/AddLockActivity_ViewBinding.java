/*
 * Connects AddLockActivity's annotated fields and its click handler to views in the layout. The
 * constructor looks up each view by id under the given root, which defaults to the window's decor
 * view, and wires btn_next to goNextStep. unbind reverses all of this and may be called only once.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnotra.DalnotraSmart.R;

public class AddLockActivity_ViewBinding implements Unbinder {
  private AddLockActivity target;

  private View btnNextView;

  @UiThread
  public AddLockActivity_ViewBinding(AddLockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddLockActivity_ViewBinding(final AddLockActivity target, View source) {
    this.target = target;

    target.llStep1 = Utils.findRequiredViewAsType(source, R.id.ll_step1, "field 'llStep1'", LinearLayout.class);
    target.rvListType = Utils.findRequiredViewAsType(source, R.id.rv_list_type, "field 'rvListType'", RecyclerView.class);
    View view;
    // btn_next is kept in btnNextView so unbind can remove its listener. The debouncing listener
    // ignores clicks that arrive in quick succession, so a double tap cannot send PermitJoin
    // twice.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'goNextStep'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", TextView.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNextStep();
      }
    });
    target.llStep2 = Utils.findRequiredViewAsType(source, R.id.ll_step2, "field 'llStep2'", LinearLayout.class);
    target.tvConnect = Utils.findRequiredViewAsType(source, R.id.tv_connect, "field 'tvConnect'", TextView.class);
    target.imLine2 = Utils.findRequiredViewAsType(source, R.id.im_line2, "field 'imLine2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddLockActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llStep1 = null;
    target.rvListType = null;
    target.btnNext = null;
    target.llStep2 = null;
    target.tvConnect = null;
    target.imLine2 = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
