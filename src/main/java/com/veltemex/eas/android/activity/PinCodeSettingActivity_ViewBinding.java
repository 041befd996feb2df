/*
 * Adds the help button's click binding to the bindings BasePinActivity_ViewBinding already makes
 * for this activity. Clicks on help_container call showHelp, and unbind clears this binding before
 * the base class clears its own.
 */
package com.veltemex.eas.android.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.masteruser.BasePinActivity_ViewBinding;

public class PinCodeSettingActivity_ViewBinding extends BasePinActivity_ViewBinding {
  private PinCodeSettingActivity target;

  private View view2131296684;

  public PinCodeSettingActivity_ViewBinding(PinCodeSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PinCodeSettingActivity_ViewBinding(final PinCodeSettingActivity target, View source) {
    // The base bindings are made first, so the base class's views are ready before the help
    // listener is attached.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.help_container, "method 'showHelp'");
    view2131296684 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
      }
    });
  }

  @Override
  public void unbind() {
    // Its own target check makes a second unbind throw here, before super.unbind runs again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296684.setOnClickListener(null);
    view2131296684 = null;

    super.unbind();
  }
}
