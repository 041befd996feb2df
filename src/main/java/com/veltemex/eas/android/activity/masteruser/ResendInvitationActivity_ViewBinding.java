/*
 * Connects ResendInvitationActivity to its layout through ButterKnife. The constructor finds each
 * required view under one root view, stores it in the activity's fields, and attaches click
 * listeners that call back into the activity. unbind reverses all of this and may run only once.
 * The two clickable views are kept in fields so that unbind can detach their listeners later.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class ResendInvitationActivity_ViewBinding implements Unbinder {
  private ResendInvitationActivity target;

  private View view2131230946;

  private View view2131230896;

  /**
   * Uses the activity window's decor view as the root, so every lookup searches the activity's
   * whole view hierarchy.
   */
  public ResendInvitationActivity_ViewBinding(ResendInvitationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResendInvitationActivity_ViewBinding(final ResendInvitationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the layout lacks the id, and its message names the field or
    // method that needed it.
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarTitle'", TextView.class);
    target.mHelpContainer = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
    // The view is stored so that unbind can remove this listener; the listener itself only
    // forwards the click to the activity.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'nextClicked'");
    view2131230946 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'backPressed'");
    view2131230896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
  }

  @Override
  public void unbind() {
    ResendInvitationActivity target = this.target;
    // A second unbind call throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubtitle = null;
    target.mToolBarTitle = null;
    target.mHelpContainer = null;

    // Removing the listeners drops the anonymous listeners' references to the activity, which each
    // of them captured as a final target.
    view2131230946.setOnClickListener(null);
    view2131230946 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
  }
}
