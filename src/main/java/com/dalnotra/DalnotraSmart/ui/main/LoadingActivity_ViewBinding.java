// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds LoadingActivity's single rlLaoding relative layout and clears it on unbind.
 */
public class LoadingActivity_ViewBinding implements Unbinder {
  private LoadingActivity target;

  @UiThread
  public LoadingActivity_ViewBinding(LoadingActivity target) {
    // Searches the decor view, so rl_laoding must be in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a RelativeLayout.
    target.rlLaoding = Utils.findRequiredViewAsType(source, R.id.rl_laoding, "field 'rlLaoding'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadingActivity target = this.target;
    // Unbind may run once; any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlLaoding = null;
  }
}
