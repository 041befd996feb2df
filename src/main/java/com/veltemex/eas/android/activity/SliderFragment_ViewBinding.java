/*
 * Connects SliderFragment's view fields to the views of its inflated layout and later releases
 * them. The constructor looks up each resource id in the source view and assigns the result to the
 * matching field, checking its type. unbind clears the fields and the stored fragment so the views
 * are no longer referenced from it.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class SliderFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks bindings already released.
   */
  private SliderFragment target;

  /**
   * Expects the root view inflated from the fragment's layout. Fields are assigned in order, so a
   * failed lookup leaves the later fields unassigned.
   */
  public SliderFragment_ViewBinding(SliderFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type. The
    // quoted field description is used only in that error message.
    target.mMainFrameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout_title, "field 'mMainFrameLayout'", FrameLayout.class);
    target.mMainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mMainTitle'", TextView.class);
    target.mAreaTitle = Utils.findRequiredViewAsType(source, R.id.area_title, "field 'mAreaTitle'", TextView.class);
    target.mTopTitleStatus = Utils.findRequiredViewAsType(source, R.id.top_title_status, "field 'mTopTitleStatus'", TextView.class);
    target.mCenterTitleStatus = Utils.findRequiredViewAsType(source, R.id.center_title_status, "field 'mCenterTitleStatus'", TextView.class);
    target.mBottomTitleStatus = Utils.findRequiredViewAsType(source, R.id.bottom_title_status, "field 'mBottomTitleStatus'", TextView.class);
    target.mConstraintLayoutMainSlider = Utils.findRequiredViewAsType(source, R.id.constraintLayout_main_slider, "field 'mConstraintLayoutMainSlider'", ConstraintLayout.class);
    target.mLinerLayoutMainStatusTitle = Utils.findRequiredViewAsType(source, R.id.main_status, "field 'mLinerLayoutMainStatusTitle'", LinearLayout.class);
    target.mFrameLayoutMainSlider = Utils.findRequiredViewAsType(source, R.id.main_slider, "field 'mFrameLayoutMainSlider'", FrameLayout.class);
    target.mTopStatusImage = Utils.findRequiredViewAsType(source, R.id.ic_top_status, "field 'mTopStatusImage'", ImageView.class);
    target.mBottomStatusImage = Utils.findRequiredViewAsType(source, R.id.ic_bottom_status, "field 'mBottomStatusImage'", ImageView.class);
    target.mLayoutCenterStatus = Utils.findRequiredViewAsType(source, R.id.layout_center_status, "field 'mLayoutCenterStatus'", RelativeLayout.class);
    target.mCenterBackgroundStatusImage = Utils.findRequiredViewAsType(source, R.id.ic_center_bg_status, "field 'mCenterBackgroundStatusImage'", ImageView.class);
    target.mCenterMainStatusImage = Utils.findRequiredViewAsType(source, R.id.ic_center_main_status, "field 'mCenterMainStatusImage'", ImageView.class);
    target.mLayoutCenterStatusShadow = Utils.findRequiredViewAsType(source, R.id.layout_center_status_shadow, "field 'mLayoutCenterStatusShadow'", RelativeLayout.class);
    target.mCenterBackgroundStatusImageShadow = Utils.findRequiredViewAsType(source, R.id.ic_center_bg_status_shadow, "field 'mCenterBackgroundStatusImageShadow'", ImageView.class);
    target.mCenterMainStatusImageShadow = Utils.findRequiredViewAsType(source, R.id.ic_center_main_status_shadow, "field 'mCenterMainStatusImageShadow'", ImageView.class);
  }

  @Override
  public void unbind() {
    SliderFragment target = this.target;
    // A second unbind throws instead of running again, because target was cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, the fragment must not read any bound field until it is bound again.
    target.mMainFrameLayout = null;
    target.mMainTitle = null;
    target.mAreaTitle = null;
    target.mTopTitleStatus = null;
    target.mCenterTitleStatus = null;
    target.mBottomTitleStatus = null;
    target.mConstraintLayoutMainSlider = null;
    target.mLinerLayoutMainStatusTitle = null;
    target.mFrameLayoutMainSlider = null;
    target.mTopStatusImage = null;
    target.mBottomStatusImage = null;
    target.mLayoutCenterStatus = null;
    target.mCenterBackgroundStatusImage = null;
    target.mCenterMainStatusImage = null;
    target.mLayoutCenterStatusShadow = null;
    target.mCenterBackgroundStatusImageShadow = null;
    target.mCenterMainStatusImageShadow = null;
  }
}
