/*
 * Binds the RecyclerView with id rv_list_group into the activity's rvListGroup field, and unbind
 * later sets that field back to null.
 */
package com.dalnotra.DalnotraSmart.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnotra.DalnotraSmart.R;

public class FamilyGroupActivity_ViewBinding implements Unbinder {
  private FamilyGroupActivity target;

  @UiThread
  public FamilyGroupActivity_ViewBinding(FamilyGroupActivity target) {
    // With no root given, lookup starts from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FamilyGroupActivity_ViewBinding(FamilyGroupActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType uses the quoted field name in its error when the view is missing or
    // has the wrong type.
    target.rvListGroup = Utils.findRequiredViewAsType(source, R.id.rv_list_group, "field 'rvListGroup'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyGroupActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvListGroup = null;
  }
}
