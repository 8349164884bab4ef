/*
 * Connects MainActivity's four bottom menu icons to its fields and its switchTo click methods.
 * The constructor looks up each view, casts it into the activity's field and sets a debounced
 * click listener. It keeps each view so that unbind can later remove the listeners. unbind clears
 * the activity's fields and these views, and it can run only once.
 */
package com.dalnotra.DalnotraSmart.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnotra.DalnotraSmart.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  private View homeMenuView;

  private View newsMenuView;

  private View sceneMenuView;

  private View userMenuView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Looks up the views in the window's decor view, so the content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the text names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.im_menu_home, "field 'imMenuHome' and method 'switchToHome'");
    target.imMenuHome = Utils.castView(view, R.id.im_menu_home, "field 'imMenuHome'", ImageView.class);
    homeMenuView = view;
    // The debouncing listener drops taps that arrive while a previous click is still being
    // handled, so double taps do not run setFragmentSelected twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_menu_news, "field 'imMenuNews' and method 'switchToNews'");
    target.imMenuNews = Utils.castView(view, R.id.im_menu_news, "field 'imMenuNews'", ImageView.class);
    newsMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToNews();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_menu_scene, "field 'imMenuScene' and method 'switchToScene'");
    target.imMenuScene = Utils.castView(view, R.id.im_menu_scene, "field 'imMenuScene'", ImageView.class);
    sceneMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToScene();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_menu_user, "field 'imMenuUser' and method 'switchToUser'");
    target.imMenuUser = Utils.castView(view, R.id.im_menu_user, "field 'imMenuUser'", ImageView.class);
    userMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchToUser();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws rather than acting on views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imMenuHome = null;
    target.imMenuNews = null;
    target.imMenuScene = null;
    target.imMenuUser = null;

    // Removes the listeners so the views no longer hold on to the activity through them.
    homeMenuView.setOnClickListener(null);
    homeMenuView = null;
    newsMenuView.setOnClickListener(null);
    newsMenuView = null;
    sceneMenuView.setOnClickListener(null);
    sceneMenuView = null;
    userMenuView.setOnClickListener(null);
    userMenuView = null;
  }
}
