/*
 * Fills SetupWizardMainActivity's annotated view fields from a root view and sends clicks on the
 * Next button and login link to nextButtonPressed and gotoLogin through debouncing listeners. The
 * Utils lookups throw if a view is missing or has the wrong type. unbind reverses all of this and
 * may run only once.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.hbb20.CountryCodePicker;

public class SetupWizardMainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private SetupWizardMainActivity target;

  /**
   * Kept only so unbind can detach the Next button's click listener; view7f0801c7 does the same
   * for the login link.
   */
  private View view7f0800e2;

  private View view7f0801c7;

  @UiThread
  public SetupWizardMainActivity_ViewBinding(SetupWizardMainActivity target) {
    // Searches from the window's decor view, so every bound id must be in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupWizardMainActivity_ViewBinding(final SetupWizardMainActivity target, View source) {
    this.target = target;

    View view;
    target.mCountryCodePicker = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'mCountryCodePicker'", CountryCodePicker.class);
    target.mMobileNumberEdit = Utils.findRequiredViewAsType(source, R.id.mobile_number_edit, "field 'mMobileNumberEdit'", EditText.class);
    target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'nextButtonPressed'");
    target.mNextButton = Utils.castView(view, R.id.btn_next, "field 'mNextButton'", CenteredDrawableButton.class);
    view7f0800e2 = view;
    // The debouncing listener ignores further clicks until the main looper runs again, so a double
    // tap calls nextButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextButtonPressed();
      }
    });
    target.mLoadingImage = Utils.findRequiredViewAsType(source, R.id.spinner_iv, "field 'mLoadingImage'", BusySpinner.class);
    view = Utils.findRequiredView(source, R.id.goto_login_tv, "field 'mGotoLogin' and method 'gotoLogin'");
    target.mGotoLogin = Utils.castView(view, R.id.goto_login_tv, "field 'mGotoLogin'", TextView.class);
    view7f0801c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupWizardMainActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCountryCodePicker = null;
    target.mMobileNumberEdit = null;
    target.mErrorNote = null;
    target.mNextButton = null;
    target.mLoadingImage = null;
    target.mGotoLogin = null;

    // Removing the listeners stops the views from holding anonymous classes that still reference
    // the activity.
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
    view7f0801c7.setOnClickListener(null);
    view7f0801c7 = null;
  }
}
