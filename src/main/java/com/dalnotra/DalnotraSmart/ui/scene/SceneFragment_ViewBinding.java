// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.scene;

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
 * Binds SceneFragment's image, status, switch button and background views, and routes clicks on
 * the switch button to switchScene.
 */
public class SceneFragment_ViewBinding implements Unbinder {
  private SceneFragment target;

  /**
   * Holds the clickable view so unbind can remove its listener after the btSwitch field has been
   * cleared.
   */
  private View view2131427500;

  @UiThread
  public SceneFragment_ViewBinding(final SceneFragment target, View source) {
    this.target = target;

    View view;
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    // One lookup serves both the btSwitch field and the listener, and castView then checks that
    // the view is a TextView.
    view = Utils.findRequiredView(source, R.id.bt_switch, "field 'btSwitch' and method 'switchScene'");
    target.btSwitch = Utils.castView(view, R.id.bt_switch, "field 'btSwitch'", TextView.class);
    view2131427500 = view;
    // The debouncing listener ignores a click that arrives before the previous click's reset, so a
    // fast double tap runs switchScene only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchScene();
      }
    });
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SceneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvStatus = null;
    target.btSwitch = null;
    target.ivBackground = null;

    // The listener is removed here because setting btSwitch to null alone would leave the view
    // holding a listener that refers to target.
    view2131427500.setOnClickListener(null);
    view2131427500 = null;
  }
}
