/*
 * Binds UserListActivity's grid, filtered-users layout, scroll view and toolbar title fields to
 * views found by id inside a source view. It also routes clicks on the back container to onBack
 * through a debouncing listener. unbind reverses this by clearing the target's fields and
 * detaching the listener. Every lookup is required, so the layout holding these ids must already
 * be in place when the binding is built.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.DeviceGridView;

public class UserListActivity_ViewBinding implements Unbinder {
  private UserListActivity target;

  /**
   * Kept only so unbind can detach the click listener it set.
   */
  private View backContainerView;

  @UiThread
  public UserListActivity_ViewBinding(UserListActivity target) {
    // Searches the activity's whole window by using the decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserListActivity_ViewBinding(final UserListActivity target, View source) {
    this.target = target;

    View view;
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview_users, "field 'mGridView'", DeviceGridView.class);
    target.mLinerLayout = Utils.findRequiredViewAsType(source, R.id.filtered_users, "field 'mLinerLayout'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mToolBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'onBack'");
    backContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserListActivity target = this.target;
    // The target is cleared before the fields, so a second unbind call fails here instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.mLinerLayout = null;
    target.mScrollView = null;
    target.mToolBarText = null;

    backContainerView.setOnClickListener(null);
    backContainerView = null;
  }
}
