/*
 * Binds the setup wizard summary screen's views to fields of SetupWizardSummaryActivity and routes
 * the login and back taps to its loginClicked and backClicked methods. The constructor looks up
 * every view in the source tree once and stores it in the activity. It also keeps the two
 * clickable views here, because the back container has no field on the activity. unbind reverses
 * all of this: it nulls the activity's fields, detaches both listeners, and may be called only
 * once.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;

public class SetupWizardSummaryActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value here marks the bindings as already cleared.
   */
  private SetupWizardSummaryActivity target;

  /**
   * Kept only so unbind can detach the login listener.
   */
  private View mNextButtonView;

  /**
   * The back container is bound for its click alone, so this is the only reference to it.
   */
  private View mBackButtonContainerView;

  public SetupWizardSummaryActivity_ViewBinding(SetupWizardSummaryActivity target) {
    // Uses the activity's decor view as the root, so every id below is looked up across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public SetupWizardSummaryActivity_ViewBinding(final SetupWizardSummaryActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or has the wrong type; the quoted text only names the binding in
    // that error.
    target.mMobilePhone = Utils.findRequiredViewAsType(source, R.id.mobile_phone, "field 'mMobilePhone'", TextView.class);
    target.mEmailAddress = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'mEmailAddress'", TextView.class);
    target.mDisarmMethod = Utils.findRequiredViewAsType(source, R.id.disarm_method, "field 'mDisarmMethod'", TextView.class);
    // One view serves both a field and a click handler, so it is found once and then cast
    // separately.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mNextButton' and method 'loginClicked'");
    target.mNextButton = Utils.castView(view, R.id.btn_login, "field 'mNextButton'", CenteredDrawableButton.class);
    mNextButtonView = view;
    // The debouncing listener swallows taps that arrive in quick succession, so a burst of taps
    // runs loginClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClicked();
      }
    });
    target.mLoadingImage = Utils.findRequiredViewAsType(source, R.id.load_icon, "field 'mLoadingImage'", BusySpinner.class);
    target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_button_container, "method 'backClicked'");
    mBackButtonContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SetupWizardSummaryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind reaches the exception above instead of nulling
    // fields twice.
    this.target = null;

    target.mMobilePhone = null;
    target.mEmailAddress = null;
    target.mDisarmMethod = null;
    target.mNextButton = null;
    target.mLoadingImage = null;
    target.mErrorNote = null;

    // Detaching the listeners drops the anonymous classes' references to the activity.
    mNextButtonView.setOnClickListener(null);
    mNextButtonView = null;
    mBackButtonContainerView.setOnClickListener(null);
    mBackButtonContainerView = null;
  }
}
