// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds only the et_name EditText of EditNameActivity. With no click handlers, no views are kept
 * here and unbind just clears etName.
 */
public class EditNameActivity_ViewBinding implements Unbinder {
  private EditNameActivity target;

  @UiThread
  public EditNameActivity_ViewBinding(EditNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditNameActivity_ViewBinding(EditNameActivity target, View source) {
    this.target = target;

    // Fails with an error naming etName if the id is absent or the view is not an EditText.
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditNameActivity target = this.target;
    // Calling unbind twice throws instead of clearing a field that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
  }
}
