/*
 * Binds views from an inflated layout into a ControlFragment and wires its click handlers, then
 * undoes both. The constructor stores six looked-up views in the fragment's own fields. It
 * attaches debounced click listeners to six other views and keeps those views here so that unbind
 * can detach them. unbind works once per binding: it clears the target reference first, so a
 * second call throws.
 */
package com.veltemex.eas.android.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CustomHorizontalScrollView;

public class ControlFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind sets it to null and uses that as its already-cleared
   * check.
   */
  private ControlFragment target;

  /**
   * These view fields are not pushed into the fragment; they are kept only so unbind can remove
   * the listeners set on them.
   */
  private View viewTitleTextContainer;

  private View viewBtnLights;

  private View viewBtnPlugs;

  private View viewBtnClimate;

  private View viewBtnLocks;

  private View viewHelpContainer;

  public ControlFragment_ViewBinding(final ControlFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws if the id is absent from source or the view is not the
    // given class, and the quoted string names the field in that error.
    target.mDeviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mDeviceList'", LinearLayout.class);
    target.mSceneHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.scene_horizontal_scrollview, "field 'mSceneHorizontalScrollView'", CustomHorizontalScrollView.class);
    target.mSceneContainer = Utils.findRequiredViewAsType(source, R.id.scene_container, "field 'mSceneContainer'", RelativeLayout.class);
    target.mSceneList = Utils.findRequiredViewAsType(source, R.id.scene_list, "field 'mSceneList'", LinearLayout.class);
    target.mSceneTooltip = Utils.findRequiredViewAsType(source, R.id.scene_tooltip, "field 'mSceneTooltip'", LinearLayout.class);
    target.mCoverView = Utils.findRequiredView(source, R.id.view_cover, "field 'mCoverView'");
    view = Utils.findRequiredView(source, R.id.title_text_container, "method 'onTitleTextClicked'");
    viewTitleTextContainer = view;
    // DebouncingOnClickListener filters rapid repeated clicks before it reaches doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTitleTextClicked();
      }
    });
    // All four device buttons route to onButtonClick with the clicked view, so the fragment tells
    // them apart by the view passed in.
    view = Utils.findRequiredView(source, R.id.btn_lights, "method 'onButtonClick'");
    viewBtnLights = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_plugs, "method 'onButtonClick'");
    viewBtnPlugs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_climate, "method 'onButtonClick'");
    viewBtnClimate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_locks, "method 'onButtonClick'");
    viewBtnLocks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonClick(v);
      }
    });
    // The help container calls showHelp with no arguments, unlike the buttons above.
    view = Utils.findRequiredView(source, R.id.help_container, "method 'showHelp'");
    viewHelpContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showHelp();
      }
    });
  }

  @Override
  public void unbind() {
    ControlFragment target = this.target;
    // A second unbind, or one after a failed clear, fails loudly instead of touching fields
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceList = null;
    target.mSceneHorizontalScrollView = null;
    target.mSceneContainer = null;
    target.mSceneList = null;
    target.mSceneTooltip = null;
    target.mCoverView = null;

    // Removing each listener drops the anonymous listener's captured reference to the fragment.
    viewTitleTextContainer.setOnClickListener(null);
    viewTitleTextContainer = null;
    viewBtnLights.setOnClickListener(null);
    viewBtnLights = null;
    viewBtnPlugs.setOnClickListener(null);
    viewBtnPlugs = null;
    viewBtnClimate.setOnClickListener(null);
    viewBtnClimate = null;
    viewBtnLocks.setOnClickListener(null);
    viewBtnLocks = null;
    viewHelpContainer.setOnClickListener(null);
    viewHelpContainer = null;
  }
}
