/*
 * Binds an EditSceneActivity to its views by id, filling the activity's fields and wiring three
 * views to its handler methods. The icon-change button and help container get debounced click
 * handlers, and the swipe-exit container gets a touch handler. All work happens in the
 * constructor, which fails at the first missing or mistyped view. unbind removes those listeners,
 * clears every field it set and may be called only once.
 */
package com.veltemex.eas.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;

public class EditSceneActivity_ViewBinding implements Unbinder {
  private EditSceneActivity target;

  private View view7f0800d0;

  private View view7f0801dc;

  private View view7f080368;

  /**
   * Looks views up under the window's decor view, so setContentView must already have run or the
   * required lookups fail.
   */
  public EditSceneActivity_ViewBinding(EditSceneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditSceneActivity_ViewBinding(final EditSceneActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException with its description text if the id is
    // missing from the layout.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mIconImage = Utils.findRequiredViewAsType(source, R.id.scene_icon, "field 'mIconImage'", ImageView.class);
    target.mSceneNameEdit = Utils.findRequiredViewAsType(source, R.id.scene_name, "field 'mSceneNameEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_change_icon, "field 'mButton' and method 'onChangeButtonClicked'");
    target.mButton = view;
    view7f0800d0 = view;
    // The debouncing listener drops repeat clicks until the current one has been posted through
    // the main thread, so one tap launches the icon picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeButtonClicked();
      }
    });
    target.mHelpIcon = Utils.findRequiredViewAsType(source, R.id.btn_help, "field 'mHelpIcon'", ImageView.class);
    target.mDeviceActionSeparator = Utils.findRequiredViewAsType(source, R.id.device_actions, "field 'mDeviceActionSeparator'", RelativeLayout.class);
    target.mDeviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mDeviceList'", LinearLayout.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.btn_delete_scene, "field 'mDeleteButton'", CenteredDrawableButton.class);
    // help_container has no field in the activity; only its click handler is bound, and
    // view7f0801dc keeps the reference unbind needs.
    view = Utils.findRequiredView(source, R.id.help_container, "method 'onHelpButtonClicked'");
    view7f0801dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.swipe_exit_container, "method 'exitButtonTouched'");
    view7f080368 = view;
    // Not debounced: every touch event is passed on, and exitButtonTouched's own flag limits it to
    // a single finish call.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.exitButtonTouched(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    EditSceneActivity target = this.target;
    // Nulling target before clearing means a second unbind call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mIconImage = null;
    target.mSceneNameEdit = null;
    target.mButton = null;
    target.mHelpIcon = null;
    target.mDeviceActionSeparator = null;
    target.mDeviceList = null;
    target.mDeleteButton = null;

    // Listeners are detached before the references are dropped, since nothing could reach these
    // views to remove them afterwards.
    view7f0800d0.setOnClickListener(null);
    view7f0800d0 = null;
    view7f0801dc.setOnClickListener(null);
    view7f0801dc = null;
    view7f080368.setOnTouchListener(null);
    view7f080368 = null;
  }
}
