// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds eight required views of SensorDetailActivity: five text views, one image view and two
 * linear layouts. All eight are set to null on unbind.
 */
public class SensorDetailActivity_ViewBinding implements Unbinder {
  private SensorDetailActivity target;

  @UiThread
  public SensorDetailActivity_ViewBinding(SensorDetailActivity target) {
    // Passes the decor view on, so all eight ids are searched within the activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SensorDetailActivity_ViewBinding(SensorDetailActivity target, View source) {
    this.target = target;

    // Lookups run in order, and the first missing id throws, which leaves every later field
    // unassigned.
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvWarn = Utils.findRequiredViewAsType(source, R.id.tv_warn, "field 'tvWarn'", TextView.class);
    target.tvTamper = Utils.findRequiredViewAsType(source, R.id.tv_tamper, "field 'tvTamper'", TextView.class);
    target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
    target.tvSignal = Utils.findRequiredViewAsType(source, R.id.tv_signal, "field 'tvSignal'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    // ll_power and ll_rssi must resolve to LinearLayout, or the type check inside the lookup
    // throws.
    target.llPower = Utils.findRequiredViewAsType(source, R.id.ll_power, "field 'llPower'", LinearLayout.class);
    target.llRssi = Utils.findRequiredViewAsType(source, R.id.ll_rssi, "field 'llRssi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorDetailActivity target = this.target;
    // After one unbind target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here. A field added to the constructor must
    // also be set to null here.
    target.tvStatus = null;
    target.tvWarn = null;
    target.tvTamper = null;
    target.tvPower = null;
    target.tvSignal = null;
    target.ivIcon = null;
    target.llPower = null;
    target.llRssi = null;
  }
}
