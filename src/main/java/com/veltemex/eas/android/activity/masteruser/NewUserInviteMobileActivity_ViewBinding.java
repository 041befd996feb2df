/*
 * Binds NewUserInviteMobileActivity's views to its fields and attaches click handlers for next,
 * setup and back. unbind clears those fields, removes the listeners and refuses to run a second
 * time.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.hbb20.CountryCodePicker;

public class NewUserInviteMobileActivity_ViewBinding implements Unbinder {
  private NewUserInviteMobileActivity target;

  /**
   * The clickable views are kept in these three fields so unbind can remove their listeners later.
   */
  private View view7f0800e2;

  private View view7f0800f4;

  private View view7f0800b0;

  public NewUserInviteMobileActivity_ViewBinding(NewUserInviteMobileActivity target) {
    // The window's decor view is used as the root, so view lookups search the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public NewUserInviteMobileActivity_ViewBinding(final NewUserInviteMobileActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout. The description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mButtonNext' and method 'nextButtonPressed'");
    target.mButtonNext = Utils.castView(view, R.id.btn_next, "field 'mButtonNext'", CenteredDrawableButton.class);
    view7f0800e2 = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the first one has been
    // handled. This keeps a quick double tap from starting nextButtonPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setup, "field 'mButtonSetup' and method 'setupButtonPressed'");
    target.mButtonSetup = Utils.castView(view, R.id.btn_setup, "field 'mButtonSetup'", CenteredDrawableButton.class);
    view7f0800f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setupButtonPressed();
      }
    });
    target.mCountryCodePicker = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'mCountryCodePicker'", CountryCodePicker.class);
    target.mMobileEdit = Utils.findRequiredViewAsType(source, R.id.mobile_number_edit, "field 'mMobileEdit'", EditText.class);
    // The help container is stored as a plain View, so no cast is needed.
    target.mHelpContainer = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitle'", TextView.class);
    // backContainer only needs a click handler and is not kept in any activity field.
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'backButtonPressed'");
    view7f0800b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    NewUserInviteMobileActivity target = this.target;
    // A second unbind call throws instead of doing nothing, because target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonNext = null;
    target.mButtonSetup = null;
    target.mCountryCodePicker = null;
    target.mMobileEdit = null;
    target.mHelpContainer = null;
    target.mTitle = null;

    // Removing the listeners means the views no longer reference the activity through these
    // handlers.
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
    view7f0800f4.setOnClickListener(null);
    view7f0800f4 = null;
    view7f0800b0.setOnClickListener(null);
    view7f0800b0 = null;
  }
}
