/*
 * Binds OpenSourceLicenseActivity's web view, help container and title, and routes taps on the
 * back container to backPressed. unbind clears those fields and detaches the listener, and a
 * second call throws.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.HelpWebView;

public class OpenSourceLicenseActivity_ViewBinding implements Unbinder {
  private OpenSourceLicenseActivity target;

  private View view2131230896;

  public OpenSourceLicenseActivity_ViewBinding(OpenSourceLicenseActivity target) {
    // The decor view is the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public OpenSourceLicenseActivity_ViewBinding(final OpenSourceLicenseActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is missing from the layout.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", HelpWebView.class);
    target.mHelpContainer = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
    target.mTitleBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitleBarText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backContainer, "method 'backPressed'");
    // Kept only so unbind can remove the back listener.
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
    OpenSourceLicenseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mHelpContainer = null;
    target.mTitleBarText = null;

    view2131230896.setOnClickListener(null);
    view2131230896 = null;
  }
}
