/*
 * View binder for NewSystemDisarmSettingActivity. It looks up the activity's required views,
 * stores the fingerprint button and label in its fields, and wires four clickable views to
 * buttonClicked or backClicked through debouncing listeners. Each clicked view is also held here
 * so unbind can detach its listener. unbind clears both the activity fields and the listeners and
 * may run only once.
 */
package com.veltemex.eas.android.activity.newsystem;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class NewSystemDisarmSettingActivity_ViewBinding implements Unbinder {
  private NewSystemDisarmSettingActivity target;

  private View btnFingerprint;

  private View btnNoAuth;

  private View btnPincode;

  private View backButtonContainer;

  public NewSystemDisarmSettingActivity_ViewBinding(NewSystemDisarmSettingActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public NewSystemDisarmSettingActivity_ViewBinding(final NewSystemDisarmSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. The description string names
    // the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.btn_fingerprint, "field 'mFingerprintButton' and method 'buttonClicked'");
    target.mFingerprintButton = view;
    btnFingerprint = view;
    // The debouncing listener drops clicks that arrive before the previous one has been handled,
    // so a rapid double tap does not call buttonClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    target.mFingerprintTextView = Utils.findRequiredView(source, R.id.fingerprint_tv, "field 'mFingerprintTextView'");
    view = Utils.findRequiredView(source, R.id.btn_no_auth, "method 'buttonClicked'");
    btnNoAuth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pincode, "method 'buttonClicked'");
    btnPincode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button_container, "method 'backClicked'");
    backButtonContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NewSystemDisarmSettingActivity target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFingerprintButton = null;
    target.mFingerprintTextView = null;

    btnFingerprint.setOnClickListener(null);
    btnFingerprint = null;
    // Each stored view exists only so its listener can be removed here; the listeners reach the
    // activity through target.
    btnNoAuth.setOnClickListener(null);
    btnNoAuth = null;
    btnPincode.setOnClickListener(null);
    btnPincode = null;
    backButtonContainer.setOnClickListener(null);
    backButtonContainer = null;
  }
}
