/*
 * Connects SetupWizardDisarmSettingActivity to its layout. It finds the required views under a
 * root view, stores the fingerprint button and label in the activity's fields, and attaches
 * debouncing click listeners that call buttonClicked or backClicked. Each view given a listener is
 * kept in a field, so unbind can detach it and clear the activity's references.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class SetupWizardDisarmSettingActivity_ViewBinding implements Unbinder {
  private SetupWizardDisarmSettingActivity target;

  private View view7f0800d9;

  private View view7f0800e3;

  private View view7f0800ee;

  private View view7f0800b1;

  public SetupWizardDisarmSettingActivity_ViewBinding(
      SetupWizardDisarmSettingActivity target) {
    // Uses the window's decor view as the root, so the activity must set its content view before
    // binding, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public SetupWizardDisarmSettingActivity_ViewBinding(
      final SetupWizardDisarmSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout; the text names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.btn_fingerprint, "field 'mFingerprintButton' and method 'buttonClicked'");
    target.mFingerprintButton = view;
    view7f0800d9 = view;
    // The clicked view is passed on so buttonClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    target.mFingerprintTextView = Utils.findRequiredView(source, R.id.fingerprint_tv, "field 'mFingerprintTextView'");
    view = Utils.findRequiredView(source, R.id.btn_no_auth, "method 'buttonClicked'");
    view7f0800e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pincode, "method 'buttonClicked'");
    view7f0800ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button_container, "method 'backClicked'");
    view7f0800b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SetupWizardDisarmSettingActivity target = this.target;
    // Unbinding a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFingerprintButton = null;
    target.mFingerprintTextView = null;

    // Removing each listener drops the references to the activity held by the anonymous listeners.
    view7f0800d9.setOnClickListener(null);
    view7f0800d9 = null;
    view7f0800e3.setOnClickListener(null);
    view7f0800e3 = null;
    view7f0800ee.setOnClickListener(null);
    view7f0800ee = null;
    view7f0800b1.setOnClickListener(null);
    view7f0800b1 = null;
  }
}
