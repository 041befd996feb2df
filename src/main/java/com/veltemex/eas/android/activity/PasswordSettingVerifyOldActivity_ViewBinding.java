/*
 * Connects PasswordSettingVerifyOldActivity's annotated fields and click handlers to views in its
 * layout. Four fields are looked up by id, and four views get click listeners that call next,
 * showHelp, backPressed and gotoForgotPasswordPressed. unbind reverses all of this and may run
 * only once.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;

public class PasswordSettingVerifyOldActivity_ViewBinding implements Unbinder {
  private PasswordSettingVerifyOldActivity target;

  private View view2131296769;

  private View view2131296684;

  private View view2131296682;

  private View view2131296724;

  public PasswordSettingVerifyOldActivity_ViewBinding(
      PasswordSettingVerifyOldActivity target) {
    // Uses the window's decor view as the search root, so it must run after setContentView has
    // inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  public PasswordSettingVerifyOldActivity_ViewBinding(
      final PasswordSettingVerifyOldActivity target, View source) {
    this.target = target;

    View view;
    // The required-view helpers fail with a message naming the field or method when the id is
    // missing or of the wrong type.
    target.mErrorNoteTextView = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNoteTextView'", TextView.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordEdit'", EditText.class);
    // btn_next is both a bound field and a click target, so it is found once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'next'");
    target.mNextButton = Utils.castView(view, R.id.btn_next, "field 'mNextButton'", CenteredDrawableButton.class);
    // Kept so unbind can detach the listener from the same view.
    view2131296769 = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap
    // calls next only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.mToolBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_container, "method 'showHelp'");
    view2131296684 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'backPressed'");
    view2131296682 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password_container, "method 'gotoForgotPasswordPressed'");
    view2131296724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoForgotPasswordPressed();
      }
    });
  }

  @Override
  public void unbind() {
    PasswordSettingVerifyOldActivity target = this.target;
    // A second unbind throws here, before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorNoteTextView = null;
    target.mPasswordEdit = null;
    target.mNextButton = null;
    target.mToolBarText = null;

    // Detaching the listeners drops the views' references to the activity.
    view2131296769.setOnClickListener(null);
    view2131296769 = null;
    view2131296684.setOnClickListener(null);
    view2131296684 = null;
    view2131296682.setOnClickListener(null);
    view2131296682 = null;
    view2131296724.setOnClickListener(null);
    view2131296724 = null;
  }
}
