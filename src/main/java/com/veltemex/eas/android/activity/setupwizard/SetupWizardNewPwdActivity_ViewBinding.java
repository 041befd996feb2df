/*
 * Connects SetupWizardNewPwdActivity to its layout. The constructor looks up every annotated view
 * by id, stores each one in the activity's field, and wires the Next button and the back container
 * to next() and backPressed() through debouncing click listeners. unbind reverses this by clearing
 * the fields and both listeners, and it may run only once.
 */
package com.veltemex.eas.android.activity.setupwizard;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;

public class SetupWizardNewPwdActivity_ViewBinding implements Unbinder {
  private SetupWizardNewPwdActivity target;

  /**
   * The two clickable views are kept so that unbind can detach their listeners.
   */
  private View view7f0800e2;

  private View view7f0800b1;

  public SetupWizardNewPwdActivity_ViewBinding(SetupWizardNewPwdActivity target) {
    // Binding an activity searches its whole window through the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SetupWizardNewPwdActivity_ViewBinding(final SetupWizardNewPwdActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup is required: ButterKnife throws if the id is missing or the view has the wrong
    // type, and the quoted text names the field in that error.
    target.mStep = Utils.findRequiredViewAsType(source, R.id.step, "field 'mStep'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.title_icon, "field 'mTitleIcon'", ImageView.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordEdit'", EditText.class);
    target.mTextView1 = Utils.findRequiredViewAsType(source, R.id.rule_length, "field 'mTextView1'", TextView.class);
    target.mTextView2 = Utils.findRequiredViewAsType(source, R.id.rule_lowercase, "field 'mTextView2'", TextView.class);
    target.mTextView3 = Utils.findRequiredViewAsType(source, R.id.rule_uppercase, "field 'mTextView3'", TextView.class);
    target.mTextView4 = Utils.findRequiredViewAsType(source, R.id.rule_symbol, "field 'mTextView4'", TextView.class);
    target.mCheckbox1 = Utils.findRequiredViewAsType(source, R.id.checkbox_length, "field 'mCheckbox1'", ImageView.class);
    target.mCheckbox2 = Utils.findRequiredViewAsType(source, R.id.checkbox_lowercase, "field 'mCheckbox2'", ImageView.class);
    target.mCheckbox3 = Utils.findRequiredViewAsType(source, R.id.checkbox_uppercase, "field 'mCheckbox3'", ImageView.class);
    target.mCheckbox4 = Utils.findRequiredViewAsType(source, R.id.checkbox_symbol, "field 'mCheckbox4'", ImageView.class);
    // The Next button is looked up once and used both as the mNextButton field and as the click
    // target.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'next'");
    target.mNextButton = Utils.castView(view, R.id.btn_next, "field 'mNextButton'", CenteredDrawableButton.class);
    view7f0800e2 = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap calls next() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button_container, "method 'backPressed'");
    view7f0800b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SetupWizardNewPwdActivity target = this.target;
    // A second unbind fails at once instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStep = null;
    target.mTitle = null;
    target.mTitleIcon = null;
    target.mPasswordEdit = null;
    target.mTextView1 = null;
    target.mTextView2 = null;
    target.mTextView3 = null;
    target.mTextView4 = null;
    target.mCheckbox1 = null;
    target.mCheckbox2 = null;
    target.mCheckbox3 = null;
    target.mCheckbox4 = null;
    target.mNextButton = null;

    // Removing the listeners drops their references to the activity.
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
    view7f0800b1.setOnClickListener(null);
    view7f0800b1 = null;
  }
}
