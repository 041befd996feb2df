/*
 * Wires the toolbar title view into the activity's mBarTitle field and clears it again on unbind.
 * The one-argument constructor searches the window's decor view; the two-argument one searches the
 * given view. After unbind the target is dropped, so a second unbind throws.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class DisarmSecuritySettingActivity_ViewBinding implements Unbinder {
  private DisarmSecuritySettingActivity target;

  public DisarmSecuritySettingActivity_ViewBinding(DisarmSecuritySettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DisarmSecuritySettingActivity_ViewBinding(DisarmSecuritySettingActivity target,
      View source) {
    this.target = target;

    // Throws if the layout has no toolbar_title view of type TextView.
    target.mBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mBarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DisarmSecuritySettingActivity target = this.target;
    // A second unbind is rejected here because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarTitle = null;
  }
}
