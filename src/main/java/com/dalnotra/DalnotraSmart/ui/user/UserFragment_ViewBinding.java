// Generated code from Butter Knife. Do not modify!
package com.dalnotra.DalnotraSmart.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.dalnotra.DalnotraSmart.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds UserFragment's profile views and connects five clickable views to goToEditName, goToGroup,
 * logout, goToService and goTojianjie. Three of the five are also kept as fields; tv_service and
 * tv_jianjie only get listeners.
 */
public class UserFragment_ViewBinding implements Unbinder {
  private UserFragment target;

  /**
   * Each of these five fields holds one view that was given a listener, so unbind can remove every
   * listener, including those on the two views not stored on target.
   */
  private View view2131427503;

  private View view2131427505;

  private View view2131427509;

  private View view2131427506;

  private View view2131427507;

  @UiThread
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    // Each clickable view gets one required lookup, and castView checks its type before the field
    // is assigned.
    view = Utils.findRequiredView(source, R.id.ll_nickname, "field 'llNickname' and method 'goToEditName'");
    target.llNickname = Utils.castView(view, R.id.ll_nickname, "field 'llNickname'", LinearLayout.class);
    view2131427503 = view;
    // Debouncing drops a click that lands before the previous click's reset, so a double tap calls
    // goToEditName only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToEditName();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_group, "field 'llGroup' and method 'goToGroup'");
    target.llGroup = Utils.castView(view, R.id.ll_group, "field 'llGroup'", LinearLayout.class);
    view2131427505 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToGroup();
      }
    });
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tvMobile'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'logout'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    view2131427509 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    // tv_service has no field on target; the view is needed only here and in view2131427506 for
    // unbind.
    view = Utils.findRequiredView(source, R.id.tv_service, "method 'goToService'");
    view2131427506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToService();
      }
    });
    // The same applies to tv_jianjie, which is kept only in view2131427507.
    view = Utils.findRequiredView(source, R.id.tv_jianjie, "method 'goTojianjie'");
    view2131427507 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goTojianjie();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFragment target = this.target;
    // A null target means the binding is already unbound, so a second call throws before any view
    // is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Seven fields are cleared here, matching the seven assigned in the constructor.
    target.ivAvatar = null;
    target.llNickname = null;
    target.llGroup = null;
    target.tvNickname = null;
    target.tvMobile = null;
    target.tvVersion = null;
    target.tvLogout = null;

    // Listeners are removed from all five views. Each listener holds target, so leaving one in
    // place would keep the fragment reachable from its view.
    view2131427503.setOnClickListener(null);
    view2131427503 = null;
    view2131427505.setOnClickListener(null);
    view2131427505 = null;
    view2131427509.setOnClickListener(null);
    view2131427509 = null;
    view2131427506.setOnClickListener(null);
    view2131427506 = null;
    view2131427507.setOnClickListener(null);
    view2131427507 = null;
  }
}
