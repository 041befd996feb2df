/*
 * Connects SecurityMoreFragment's annotated fields and click methods to the inflated layout. The
 * constructor looks up the toolbar title and back container and attaches debounced listeners that
 * call onTitleTextClicked and showHelp. unbind undoes all of this exactly once.
 */
package com.veltemex.eas.android.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class SecurityMoreFragment_ViewBinding implements Unbinder {
  private SecurityMoreFragment target;

  private View titleTextContainerView;
  private View helpContainerView;

  public SecurityMoreFragment_ViewBinding(final SecurityMoreFragment target, View source) {
    this.target = target;

    // The required lookups throw if a view is missing, and the message names the field or method
    // it was meant for.
    target.mTitleBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitleBarText'", TextView.class);
    target.mBackContainer = Utils.findRequiredView(source, R.id.backContainer, "field 'mBackContainer'");
    View view;
    view = Utils.findRequiredView(source, R.id.title_text_container, "method 'onTitleTextClicked'");
    titleTextContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleTextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_container, "method 'showHelp'");
    helpContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
      }
    });
  }

  @Override
  public void unbind() {
    SecurityMoreFragment target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBarText = null;
    target.mBackContainer = null;

    titleTextContainerView.setOnClickListener(null);
    titleTextContainerView = null;
    helpContainerView.setOnClickListener(null);
    helpContainerView = null;
  }
}
