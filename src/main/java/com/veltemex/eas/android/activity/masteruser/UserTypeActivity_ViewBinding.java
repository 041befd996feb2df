/*
 * Binds UserTypeActivity's views by id within a source view, writing them straight into the
 * activity's package-visible fields. It also attaches debounced click listeners: both role rows
 * call selectUserType with the clicked view, and the back container calls backPressed. Each lookup
 * is required, so the layout must contain all these ids. unbind nulls every field, detaches the
 * three listeners and clears its own references, and calling it twice throws
 * IllegalStateException.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class UserTypeActivity_ViewBinding implements Unbinder {
  private UserTypeActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View fingerprintContainerView;

  private View noAuthContainerView;

  private View backContainerView;

  @UiThread
  public UserTypeActivity_ViewBinding(UserTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserTypeActivity_ViewBinding(final UserTypeActivity target, View source) {
    this.target = target;

    View view;
    // Plain findRequiredView is used where the field is declared as View. The typed lookups also
    // check the view's class.
    target.mHelpContainer = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
    target.mToolBarTitleTv = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarTitleTv'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mMasterUserIv = Utils.findRequiredViewAsType(source, R.id.no_auth_image, "field 'mMasterUserIv'", ImageView.class);
    target.mMasterUserTv = Utils.findRequiredViewAsType(source, R.id.row_text_1, "field 'mMasterUserTv'", TextView.class);
    target.mMasterUserCheckbox = Utils.findRequiredViewAsType(source, R.id.check_box1, "field 'mMasterUserCheckbox'", ImageView.class);
    target.mUserIv = Utils.findRequiredViewAsType(source, R.id.fingerprint_image, "field 'mUserIv'", ImageView.class);
    target.mUserTv = Utils.findRequiredViewAsType(source, R.id.row_text_2, "field 'mUserTv'", TextView.class);
    target.mUserCheckbox = Utils.findRequiredViewAsType(source, R.id.check_box2, "field 'mUserCheckbox'", ImageView.class);
    target.mRow3Container = Utils.findRequiredView(source, R.id.container_pin_code, "field 'mRow3Container'");
    target.mRow3Separator = Utils.findRequiredView(source, R.id.separator_3, "field 'mRow3Separator'");
    view = Utils.findRequiredView(source, R.id.container_fingerprint, "method 'selectUserType'");
    fingerprintContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, because selectUserType serves both rows and tells them
        // apart by id.
        target.selectUserType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_no_auth, "method 'selectUserType'");
    noAuthContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectUserType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'backPressed'");
    backContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This runs the activity's own backPressed, which may start a network request instead of
        // closing.
        target.backPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserTypeActivity target = this.target;
    // The target is cleared before the fields, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHelpContainer = null;
    target.mToolBarTitleTv = null;
    target.mSubtitle = null;
    target.mMasterUserIv = null;
    target.mMasterUserTv = null;
    target.mMasterUserCheckbox = null;
    target.mUserIv = null;
    target.mUserTv = null;
    target.mUserCheckbox = null;
    target.mRow3Container = null;
    target.mRow3Separator = null;

    // Listeners are detached before the references are dropped, so the views no longer call into
    // the activity.
    fingerprintContainerView.setOnClickListener(null);
    fingerprintContainerView = null;
    noAuthContainerView.setOnClickListener(null);
    noAuthContainerView = null;
    backContainerView.setOnClickListener(null);
    backContainerView = null;
  }
}
