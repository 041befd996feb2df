/*
 * Connects NicknameSettingActivity to its layout. The constructor looks up the edit field, error
 * note, toolbar title, subtitle and help container by id, then wires the help and back taps to
 * showHelp and backPressed. unbind reverses every step.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class NicknameSettingActivity_ViewBinding implements Unbinder {
  private NicknameSettingActivity target;

  private View view7f0801dc;

  private View view7f0800b0;

  public NicknameSettingActivity_ViewBinding(NicknameSettingActivity target) {
    // With only the activity given, its window decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  public NicknameSettingActivity_ViewBinding(final NicknameSettingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or has another view type, so layout mismatches
    // surface when binding rather than at first use.
    target.mNicknameEdit = Utils.findRequiredViewAsType(source, R.id.nickname_edit, "field 'mNicknameEdit'", EditText.class);
    target.mErrorNote = Utils.findRequiredViewAsType(source, R.id.error_note, "field 'mErrorNote'", TextView.class);
    target.mToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.note, "field 'mSubtitle'", TextView.class);
    // The help container serves both as the mHelpContainer field, hidden in the other-user case,
    // and as the help click target.
    view = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpContainer' and method 'showHelp'");
    target.mHelpContainer = view;
    view7f0801dc = view;
    // Debouncing listener, so a burst of taps turns into one showHelp call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
      }
    });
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
    NicknameSettingActivity target = this.target;
    // Unbinding twice throws because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNicknameEdit = null;
    target.mErrorNote = null;
    target.mToolBarTitle = null;
    target.mSubtitle = null;
    target.mHelpContainer = null;

    // Listeners are removed so the views no longer hold the activity after unbind.
    view7f0801dc.setOnClickListener(null);
    view7f0801dc = null;
    view7f0800b0.setOnClickListener(null);
    view7f0800b0 = null;
  }
}
