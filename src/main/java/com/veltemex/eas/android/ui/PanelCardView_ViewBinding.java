/*
 * Binds PanelCardView's annotated fields by looking up each id in a source view, and routes clicks
 * on the delete button to PanelCardView.onClick through a debouncing listener. unbind undoes this:
 * it nulls each bound field, removes the click listener, and refuses to run a second time.
 */
package com.veltemex.eas.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class PanelCardView_ViewBinding implements Unbinder {
  private PanelCardView target;

  /**
   * Keeps the delete button so that unbind can remove its click listener after the target's field
   * has been cleared.
   */
  private View view7f0800d4;

  /**
   * Uses the card itself as the source, so ids are searched among its own children.
   */
  public PanelCardView_ViewBinding(PanelCardView target) {
    this(target, target);
  }

  public PanelCardView_ViewBinding(final PanelCardView target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws IllegalStateException, naming the field, when the id is
    // absent; the typed calls also throw when the view has another class.
    target.mPanelName = Utils.findRequiredViewAsType(source, R.id.panel_name, "field 'mPanelName'", TextView.class);
    target.mPanelIcon = Utils.findRequiredViewAsType(source, R.id.panel_icon_content, "field 'mPanelIcon'", ImageView.class);
    target.mMajorArmStatus = Utils.findRequiredViewAsType(source, R.id.major_arm_mode_status, "field 'mMajorArmStatus'", TextView.class);
    target.mMinorArmStatus = Utils.findRequiredViewAsType(source, R.id.minor_arm_mode_status, "field 'mMinorArmStatus'", TextView.class);
    target.mMinorArmBackground = Utils.findRequiredView(source, R.id.minor_arm_mode_bkg, "field 'mMinorArmBackground'");
    target.mMajorContainer = Utils.findRequiredView(source, R.id.major_container, "field 'mMajorContainer'");
    target.mMinorContainer = Utils.findRequiredView(source, R.id.minor_container, "field 'mMinorContainer'");
    target.mMajorAreaName = Utils.findRequiredViewAsType(source, R.id.major_area_name, "field 'mMajorAreaName'", TextView.class);
    target.mMinorAreaName = Utils.findRequiredViewAsType(source, R.id.minor_area_name, "field 'mMinorAreaName'", TextView.class);
    target.mRootView = Utils.findRequiredView(source, R.id.panel_card_root_view, "field 'mRootView'");
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_img, "field 'mBackgroundImage'", ImageView.class);
    target.mContentContainer = Utils.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDelete' and method 'onClick'");
    target.mDelete = view;
    view7f0800d4 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a quick double tap gives one delete call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PanelCardView target = this.target;
    // target is nulled just below, so a second unbind fails here with IllegalStateException
    // instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPanelName = null;
    target.mPanelIcon = null;
    target.mMajorArmStatus = null;
    target.mMinorArmStatus = null;
    target.mMinorArmBackground = null;
    target.mMajorContainer = null;
    target.mMinorContainer = null;
    target.mMajorAreaName = null;
    target.mMinorAreaName = null;
    target.mRootView = null;
    target.mBackgroundImage = null;
    target.mContentContainer = null;
    target.mDelete = null;

    view7f0800d4.setOnClickListener(null);
    view7f0800d4 = null;
  }
}
