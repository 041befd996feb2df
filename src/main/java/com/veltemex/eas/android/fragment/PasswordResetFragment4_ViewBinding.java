/*
 * Connects PasswordResetFragment4's annotated fields to views of its inflated layout and routes
 * clicks on btn_next and back_button_container to its onClick. The constructor does all binding in
 * one pass, and unbind undoes it by nulling the five fields and detaching both listeners.
 */
package com.veltemex.eas.android.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;
import com.veltemex.eas.android.ui.PasswordEditText;

public class PasswordResetFragment4_ViewBinding implements Unbinder {
  private PasswordResetFragment4 target;

  /**
   * Hold the two clickable views so unbind can remove their listeners after the target's fields
   * are cleared.
   */
  private View view7f0800e2;

  private View view7f0800b1;

  public PasswordResetFragment4_ViewBinding(final PasswordResetFragment4 target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'onClick'");
    target.mNextButton = Utils.castView(view, R.id.btn_next, "field 'mNextButton'", CenteredDrawableButton.class);
    view7f0800e2 = view;
    // DebouncingOnClickListener drops repeat clicks arriving in quick succession, so a double tap
    // does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSecondTitle = Utils.findRequiredViewAsType(source, R.id.second_title, "field 'mSecondTitle'", TextView.class);
    target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_button_container, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = view;
    view7f0800b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordEdit'", PasswordEditText.class);
  }

  @Override
  public void unbind() {
    PasswordResetFragment4 target = this.target;
    // A second unbind throws, because the first one nulls target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextButton = null;
    target.mSecondTitle = null;
    target.mErrorNote = null;
    target.mBackButton = null;
    target.mPasswordEdit = null;

    // Listeners are removed so the views no longer reach the fragment through these anonymous
    // classes.
    view7f0800e2.setOnClickListener(null);
    view7f0800e2 = null;
    view7f0800b1.setOnClickListener(null);
    view7f0800b1 = null;
  }
}
