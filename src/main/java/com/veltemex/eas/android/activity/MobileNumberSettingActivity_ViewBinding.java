/*
 * Connects MobileNumberSettingActivity to its layout. The constructor looks up the picker, edit
 * field, toolbar title and subtitle by id, then attaches click listeners that call showHelp and
 * backPressed. unbind later clears all of it.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.hbb20.CountryCodePicker;

public class MobileNumberSettingActivity_ViewBinding implements Unbinder {
  private MobileNumberSettingActivity target;

  private View view7f0801dc;

  private View view7f0800b0;

  public MobileNumberSettingActivity_ViewBinding(MobileNumberSettingActivity target) {
    // With only the activity given, its window decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  public MobileNumberSettingActivity_ViewBinding(final MobileNumberSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has a different type, so a layout
    // without any of these views fails at bind time.
    target.mCountryCodePicker = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'mCountryCodePicker'", CountryCodePicker.class);
    target.mMobileNumberEdit = Utils.findRequiredViewAsType(source, R.id.mobile_number_edit, "field 'mMobileNumberEdit'", EditText.class);
    target.mToolBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolBarText'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.note, "field 'mSubtitle'", TextView.class);
    // The help container is looked up only to attach the click; the activity keeps no field for
    // it.
    view = Utils.findRequiredView(source, R.id.help_container, "method 'showHelp'");
    view7f0801dc = view;
    // Debouncing listener, so a burst of taps results in a single showHelp call.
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
    MobileNumberSettingActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCountryCodePicker = null;
    target.mMobileNumberEdit = null;
    target.mToolBarText = null;
    target.mSubtitle = null;

    // The two clickable views are kept only so their listeners can be removed here, dropping the
    // references back to the activity.
    view7f0801dc.setOnClickListener(null);
    view7f0801dc = null;
    view7f0800b0.setOnClickListener(null);
    view7f0800b0 = null;
  }
}
