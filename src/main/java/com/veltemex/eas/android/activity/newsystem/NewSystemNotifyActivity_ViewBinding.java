/*
 * Binds NewSystemNotifyActivity's name label and routes both the next button and the back
 * container to its single onClick handler, which tells them apart by view id. The two clickable
 * views are kept so unbind can remove their listeners. unbind also clears the label field, and a
 * second call throws.
 */
package com.veltemex.eas.android.activity.newsystem;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class NewSystemNotifyActivity_ViewBinding implements Unbinder {
  private NewSystemNotifyActivity target;

  private View btnNext;

  private View backButtonContainer;

  public NewSystemNotifyActivity_ViewBinding(NewSystemNotifyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewSystemNotifyActivity_ViewBinding(final NewSystemNotifyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks that the view is a TextView and fails with the field
    // description if it is not.
    target.mTextViewName = Utils.findRequiredViewAsType(source, R.id.textView_name, "field 'mTextViewName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
    btnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, and onClick switches on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button_container, "method 'onClick'");
    backButtonContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewSystemNotifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind hit the check above.
    this.target = null;

    target.mTextViewName = null;

    btnNext.setOnClickListener(null);
    btnNext = null;
    backButtonContainer.setOnClickListener(null);
    backButtonContainer = null;
  }
}
