// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds the name and tip text views of OpenLockActivity and clears them on unbind.
 */
public class OpenLockActivity_ViewBinding implements Unbinder {
  private OpenLockActivity target;

  @UiThread
  public OpenLockActivity_ViewBinding(OpenLockActivity target) {
    // Binds against the decor view of the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenLockActivity_ViewBinding(OpenLockActivity target, View source) {
    this.target = target;

    // Both lookups are required. A missing tv_name throws before tvTip is ever assigned.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenLockActivity target = this.target;
    // A binding that is already cleared throws instead of setting the fields to null twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvTip = null;
  }
}
