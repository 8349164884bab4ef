// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds the cancel and confirm TextViews of DialogActivity and routes their clicks to cancelDialog
 * and confirmDialog; unbind reverses both.
 */
public class DialogActivity_ViewBinding implements Unbinder {
  private DialogActivity target;

  /**
   * Kept so that unbind can clear the click listener on this view.
   */
  private View view2131427483;

  private View view2131427484;

  @UiThread
  public DialogActivity_ViewBinding(DialogActivity target) {
    // Searches the whole window through its decor view, so this has to run after the content view
    // is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogActivity_ViewBinding(final DialogActivity target, View source) {
    this.target = target;

    View view;
    // Throws if tv_cancel is missing from the layout; the quoted text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'cancelDialog'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    view2131427483 = view;
    // The debouncing listener drops further clicks until the next frame, so a quick double tap
    // calls cancelDialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'confirmDialog'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    view2131427484 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogActivity target = this.target;
    // A second unbind fails here instead of clearing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancel = null;
    target.tvConfirm = null;

    view2131427483.setOnClickListener(null);
    view2131427483 = null;
    view2131427484.setOnClickListener(null);
    view2131427484 = null;
  }
}
