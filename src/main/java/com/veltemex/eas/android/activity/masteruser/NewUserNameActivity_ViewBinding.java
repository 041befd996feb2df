/*
 * Binds NewUserNameActivity's editor, labels, help view and next button to its fields, and
 * attaches click handlers for next and back. unbind reverses this and throws if called a second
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

public class NewUserNameActivity_ViewBinding implements Unbinder {
  private NewUserNameActivity target;

  /**
   * These two fields keep the clickable views so unbind can remove their listeners.
   */
  private View view7f0800e2;

  private View view7f0800b0;

  public NewUserNameActivity_ViewBinding(NewUserNameActivity target) {
    // The window's decor view is used as the root for all lookups below.
    this(target, target.getWindow().getDecorView());
  }

  public NewUserNameActivity_ViewBinding(final NewUserNameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or has the wrong type. The string names
    // the field in that error.
    target.mEditor = Utils.findRequiredViewAsType(source, R.id.editor, "field 'mEditor'", EditText.class);
    target.mToolBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarText'", TextView.class);
    target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mHelpButton = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpButton'");
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mButtonNext' and method 'nextButtonPressed'");
    target.mButtonNext = Utils.castView(view, R.id.btn_next, "field 'mButtonNext'", CenteredDrawableButton.class);
    view7f0800e2 = view;
    // The debouncing listener ignores repeated clicks that arrive before the first has been
    // handled, so next cannot start two screens from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextButtonPressed();
      }
    });
    // backContainer is bound only for its click handler and is not stored in the activity.
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'backPressed'");
    view7f0800b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    NewUserNameActivity target = this.target;
    // Clearing target on the first call makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditor = null;
    target.mToolBarText = null;
    target.mErrorNote = null;
    target.mSubtitle = null;
    target.mHelpButton = null;
    target.mButtonNext = null;

    // Removing the listeners drops the views' references to the activity.
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
    view7f0800b0.setOnClickListener(null);
    view7f0800b0 = null;
  }
}
