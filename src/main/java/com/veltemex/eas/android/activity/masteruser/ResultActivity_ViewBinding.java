/*
 * Looks up ResultActivity's six view fields under one root view and assigns them; no click
 * handlers are attached. unbind sets the same six fields back to null. The activity drives every
 * update to these views itself, including hiding the back and help views.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class ResultActivity_ViewBinding implements Unbinder {
  private ResultActivity target;

  /**
   * Binds against the window's decor view, so ids anywhere in the activity's layout resolve.
   */
  public ResultActivity_ViewBinding(ResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResultActivity_ViewBinding(ResultActivity target, View source) {
    this.target = target;

    // Each lookup fails if the layout lacks the id, and its message names the field that needed
    // it.
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mImage'", ImageView.class);
    target.mImageBkg = Utils.findRequiredViewAsType(source, R.id.loading_icon_background, "field 'mImageBkg'", ImageView.class);
    target.mBackButton = Utils.findRequiredView(source, R.id.backContainer, "field 'mBackButton'");
    target.mHelpButton = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpButton'");
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ResultActivity target = this.target;
    // Throws on a second unbind, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubtitle = null;
    target.mImage = null;
    target.mImageBkg = null;
    target.mBackButton = null;
    target.mHelpButton = null;
    target.mToolBarTitle = null;
  }
}
