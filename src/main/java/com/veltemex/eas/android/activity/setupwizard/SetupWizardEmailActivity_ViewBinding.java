/*
 * Binds SetupWizardEmailActivity's fields to the views of its layout and sends clicks on the back
 * button and the next button to the activity's onClick. Views are looked up under a root view, and
 * lookup fails when an id is missing or a view has the wrong type. The two views given listeners
 * are kept in fields, so unbind can detach them after clearing every bound field on the activity.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.BusySpinner;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.EmailAddressEditor;

public class SetupWizardEmailActivity_ViewBinding implements Unbinder {
  private SetupWizardEmailActivity target;

  private View view7f0800b1;

  private View view7f0800e2;

  public SetupWizardEmailActivity_ViewBinding(SetupWizardEmailActivity target) {
    // The decor view serves as root, so the content view must be set before binding, as onCreate
    // does.
    this(target, target.getWindow().getDecorView());
  }

  public SetupWizardEmailActivity_ViewBinding(final SetupWizardEmailActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.title_icon, "field 'mTitleIcon'", ImageView.class);
    // The back button is both stored in mBackButton and given a listener, so it is fetched once
    // with findRequiredView.
    view = Utils.findRequiredView(source, R.id.back_button_container, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = view;
    view7f0800b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.enter_email_text, "field 'mSubTitle'", TextView.class);
    // The editor bound to mEmailEdit has the id R.id.password in this layout.
    target.mEmailEdit = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEmailEdit'", EmailAddressEditor.class);
    target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
    target.mLoadingImage = Utils.findRequiredViewAsType(source, R.id.image_logining, "field 'mLoadingImage'", BusySpinner.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'onClick'");
    // castView checks that the found view is a CenteredDrawableButton and fails with the named
    // field otherwise; the uncast view is still kept for unbinding.
    target.mNextButton = Utils.castView(view, R.id.btn_next, "field 'mNextButton'", CenteredDrawableButton.class);
    view7f0800e2 = view;
    // Debouncing limits how often rapid repeated taps on next reach onClick and start a submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mStep = Utils.findRequiredViewAsType(source, R.id.step, "field 'mStep'", TextView.class);
  }

  @Override
  public void unbind() {
    SetupWizardEmailActivity target = this.target;
    // Unbinding twice throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTitleIcon = null;
    target.mBackButton = null;
    target.mSubTitle = null;
    target.mEmailEdit = null;
    target.mErrorNote = null;
    target.mLoadingImage = null;
    target.mNextButton = null;
    target.mStep = null;

    // Removing the listeners drops their references to the activity, so a view that outlives it
    // does not keep it reachable.
    view7f0800b1.setOnClickListener(null);
    view7f0800b1 = null;
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
  }
}
