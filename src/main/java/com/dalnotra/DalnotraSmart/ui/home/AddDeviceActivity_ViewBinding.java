/*
 * Connects AddDeviceActivity's annotated fields and click handlers to the views in its layout, and
 * releases them again. The constructor looks up each view by id, casts it to the field's type and
 * assigns it. It also wires the eye icon and the next button to setPswdVisible and goNextStep.
 * unbind must be called exactly once, after which the activity's view fields are null.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnotra.DalnotraSmart.R;

public class AddDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks bindings that have already been released.
   */
  private AddDeviceActivity target;

  /**
   * Kept only so unbind can detach the click listener set on it.
   */
  private View ivEyeView;

  private View btnNextView;

  @UiThread
  public AddDeviceActivity_ViewBinding(AddDeviceActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.tvFirst = Utils.findRequiredViewAsType(source, R.id.tv_first, "field 'tvFirst'", TextView.class);
    target.imLine1 = Utils.findRequiredViewAsType(source, R.id.im_line1, "field 'imLine1'", ImageView.class);
    target.tvSecond = Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'tvSecond'", TextView.class);
    target.imLine2 = Utils.findRequiredViewAsType(source, R.id.im_line2, "field 'imLine2'", ImageView.class);
    target.imLine3 = Utils.findRequiredViewAsType(source, R.id.im_line3, "field 'imLine3'", ImageView.class);
    target.tvThird = Utils.findRequiredViewAsType(source, R.id.tv_third, "field 'tvThird'", TextView.class);
    target.tvWifi = Utils.findRequiredViewAsType(source, R.id.tv_wifi, "field 'tvWifi'", TextView.class);
    target.etPswd = Utils.findRequiredViewAsType(source, R.id.et_pswd, "field 'etPswd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_eye, "field 'ivEye' and method 'setPswdVisible'");
    target.ivEye = Utils.castView(view, R.id.iv_eye, "field 'ivEye'", ImageView.class);
    ivEyeView = view;
    // The debouncing listener ignores a click that follows another too closely, which keeps a
    // double tap from calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswdVisible();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'goNextStep'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", TextView.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNextStep();
      }
    });
    target.llStep1 = Utils.findRequiredViewAsType(source, R.id.ll_step1, "field 'llStep1'", LinearLayout.class);
    target.llStep2 = Utils.findRequiredViewAsType(source, R.id.ll_step2, "field 'llStep2'", LinearLayout.class);
    target.llStep3 = Utils.findRequiredViewAsType(source, R.id.ll_step3, "field 'llStep3'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceActivity target = this.target;
    // A second call fails fast instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFirst = null;
    target.imLine1 = null;
    target.tvSecond = null;
    target.imLine2 = null;
    target.imLine3 = null;
    target.tvThird = null;
    target.tvWifi = null;
    target.etPswd = null;
    target.ivEye = null;
    target.btnNext = null;
    target.llStep1 = null;
    target.llStep2 = null;
    target.llStep3 = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    ivEyeView.setOnClickListener(null);
    ivEyeView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
