/*
 * Wires PasswordSettingEnterNewActivity to its layout in the ButterKnife binding form. The
 * constructor looks up each annotated view by id and assigns it into the activity's
 * package-private fields. It also attaches click listeners that call next, showHelp and
 * backPressed. unbind reverses this, nulling the fields and detaching the listeners, so views are
 * no longer reachable through the activity after it runs.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;

/**
 * Found and instantiated by ButterKnife.bind(this) in the activity's onCreate. Holds the target
 * and the clickable views so unbind can detach them later.
 */
public class PasswordSettingEnterNewActivity_ViewBinding implements Unbinder {
  private PasswordSettingEnterNewActivity target;

  private View viewNextButton;
  private View viewHelpContainer;
  private View viewBackContainer;

  public PasswordSettingEnterNewActivity_ViewBinding(PasswordSettingEnterNewActivity target) {
    // Binds against the window's decor view, so any id in the activity's content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public PasswordSettingEnterNewActivity_ViewBinding(final PasswordSettingEnterNewActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong class. The
    // quoted text names the field in that error message.
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordEdit'", EditText.class);
    target.mTextView1 = Utils.findRequiredViewAsType(source, R.id.rule_length, "field 'mTextView1'", TextView.class);
    target.mTextView2 = Utils.findRequiredViewAsType(source, R.id.rule_lowercase, "field 'mTextView2'", TextView.class);
    target.mTextView3 = Utils.findRequiredViewAsType(source, R.id.rule_uppercase, "field 'mTextView3'", TextView.class);
    target.mTextView4 = Utils.findRequiredViewAsType(source, R.id.rule_symbol, "field 'mTextView4'", TextView.class);
    target.mTextView5 = Utils.findRequiredViewAsType(source, R.id.rule_same_password, "field 'mTextView5'", TextView.class);
    target.mCheckbox1 = Utils.findRequiredViewAsType(source, R.id.checkbox_length, "field 'mCheckbox1'", ImageView.class);
    target.mCheckbox2 = Utils.findRequiredViewAsType(source, R.id.checkbox_lowercase, "field 'mCheckbox2'", ImageView.class);
    target.mCheckbox3 = Utils.findRequiredViewAsType(source, R.id.checkbox_uppercase, "field 'mCheckbox3'", ImageView.class);
    target.mCheckbox4 = Utils.findRequiredViewAsType(source, R.id.checkbox_symbol, "field 'mCheckbox4'", ImageView.class);
    target.mCheckbox5 = Utils.findRequiredViewAsType(source, R.id.checkbox_same_password, "field 'mCheckbox5'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'next'");
    // One lookup serves both the field and the click handler. The view is kept in viewNextButton
    // so unbind can clear its listener.
    target.mNextButton = Utils.castView(view, R.id.btn_next, "field 'mNextButton'", CenteredDrawableButton.class);
    viewNextButton = view;
    // DebouncingOnClickListener drops clicks that arrive too close to the last one, so a double
    // tap does not call next twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.mToolBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_container, "method 'showHelp'");
    viewHelpContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'backPressed'");
    viewBackContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    PasswordSettingEnterNewActivity target = this.target;
    // A second unbind finds target already null and throws, rather than clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasswordEdit = null;
    target.mTextView1 = null;
    target.mTextView2 = null;
    target.mTextView3 = null;
    target.mTextView4 = null;
    target.mTextView5 = null;
    target.mCheckbox1 = null;
    target.mCheckbox2 = null;
    target.mCheckbox3 = null;
    target.mCheckbox4 = null;
    target.mCheckbox5 = null;
    target.mNextButton = null;
    target.mToolBarText = null;

    // Clearing the listeners drops the anonymous classes, which hold the activity, so the views no
    // longer reference it.
    viewNextButton.setOnClickListener(null);
    viewNextButton = null;
    viewHelpContainer.setOnClickListener(null);
    viewHelpContainer = null;
    viewBackContainer.setOnClickListener(null);
    viewBackContainer = null;
  }
}
