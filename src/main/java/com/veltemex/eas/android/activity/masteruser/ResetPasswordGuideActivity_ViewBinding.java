/*
 * Connects ResetPasswordGuideActivity's subtitle, toolbar title and help container fields to their
 * views. Clicks on the next button and the back container are routed to nextClicked and
 * backPressed. The constructor does every lookup and sets up every listener against one root view.
 * unbind clears the fields and listeners, and the two clickable views are kept in fields only for
 * that cleanup.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class ResetPasswordGuideActivity_ViewBinding implements Unbinder {
  private ResetPasswordGuideActivity target;

  private View view2131230946;

  private View view2131230896;

  /**
   * Binding to the decor view lets ids anywhere in the activity's content resolve.
   */
  public ResetPasswordGuideActivity_ViewBinding(ResetPasswordGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResetPasswordGuideActivity_ViewBinding(final ResetPasswordGuideActivity target,
      View source) {
    this.target = target;

    View view;
    // A missing id makes the required lookup fail, and the quoted text names the field it was
    // meant for.
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarTitle'", TextView.class);
    target.mHelpContainer = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'nextClicked'");
    // The view is kept so that its listener can be removed in unbind.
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
    ResetPasswordGuideActivity target = this.target;
    // Guards against unbinding twice, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting these fields to null stops the activity from holding its views after the bindings
    // are released.
    target.mSubtitle = null;
    target.mToolBarTitle = null;
    target.mHelpContainer = null;

    view2131230946.setOnClickListener(null);
    view2131230946 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
  }
}
