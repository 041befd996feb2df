/*
 * Binds an EditDeviceActivity to its views by id, storing each one in the activity's fields and
 * wiring four views to its handler methods. Three of these views get click handlers and the
 * swipe-exit container gets a touch handler. The constructor does all lookups and listener setup
 * at once and fails at the first missing or mistyped view. The four view fields keep the
 * listener-bearing views so unbind can detach their callbacks. unbind then clears every field it
 * set and may be called only once per instance.
 */
package com.veltemex.eas.android.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class EditDeviceActivity_ViewBinding implements Unbinder {
  private EditDeviceActivity target;

  /**
   * Holds the icon-change button so unbind can remove its click listener; the other three view
   * fields below do the same for the status button, the help container and the swipe-exit
   * container.
   */
  private View view7f0800d0;

  private View view7f0800cf;

  private View view7f0801dc;

  private View view7f080368;

  /**
   * Looks views up under the window's decor view, so the activity's content view must already be
   * set or every required lookup fails.
   */
  public EditDeviceActivity_ViewBinding(EditDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditDeviceActivity_ViewBinding(final EditDeviceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException carrying the description text when the id is
    // absent, so a layout missing any bound id fails here instead of leaving a null field.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mIconImage = Utils.findRequiredViewAsType(source, R.id.device_icon, "field 'mIconImage'", ImageView.class);
    target.mDeviceNameEdit = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceNameEdit'", EditText.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both; an error message then points at each.
    view = Utils.findRequiredView(source, R.id.btn_change_icon, "field 'mButton' and method 'onChangeButtonClicked'");
    target.mButton = view;
    view7f0800d0 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been posted back
    // through the main thread, so a fast double tap calls onChangeButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeButtonClicked();
      }
    });
    target.mHelpIcon = Utils.findRequiredViewAsType(source, R.id.btn_help, "field 'mHelpIcon'", ImageView.class);
    target.mBackgroundChangeDeviceStatus = Utils.findRequiredViewAsType(source, R.id.img_change_device_status, "field 'mBackgroundChangeDeviceStatus'", ImageView.class);
    target.mDeviceActionIconStatus = Utils.findRequiredViewAsType(source, R.id.device_action_icon_status, "field 'mDeviceActionIconStatus'", ImageView.class);
    target.mDeviceStatusSeparator = Utils.findRequiredViewAsType(source, R.id.device_status_separator, "field 'mDeviceStatusSeparator'", RelativeLayout.class);
    target.mDeviceStatusDetails = Utils.findRequiredViewAsType(source, R.id.device_status_details, "field 'mDeviceStatusDetails'", RelativeLayout.class);
    target.mDeviceActionStatus = Utils.findRequiredViewAsType(source, R.id.device_action_status, "field 'mDeviceActionStatus'", TextView.class);
    target.mDeviceActionToolTip = Utils.findRequiredViewAsType(source, R.id.device_action_tooltip, "field 'mDeviceActionToolTip'", TextView.class);
    target.mDeviceActionSeparator = Utils.findRequiredViewAsType(source, R.id.device_actions, "field 'mDeviceActionSeparator'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_change_device_status, "field 'mDeviceStatus' and method 'onChangeDeviceStatusButtonClicked'");
    // castView throws with the field description if the found view is not a RelativeLayout; the
    // uncast view is still what gets stored for listener removal.
    target.mDeviceStatus = Utils.castView(view, R.id.btn_change_device_status, "field 'mDeviceStatus'", RelativeLayout.class);
    view7f0800cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeDeviceStatusButtonClicked();
      }
    });
    target.mSignalStatusView = Utils.findRequiredViewAsType(source, R.id.signal_status_view, "field 'mSignalStatusView'", RelativeLayout.class);
    target.mSignalStatusImage = Utils.findRequiredViewAsType(source, R.id.signal_status_image, "field 'mSignalStatusImage'", ImageView.class);
    target.mSignalStatusText = Utils.findRequiredViewAsType(source, R.id.signal_status_text, "field 'mSignalStatusText'", TextView.class);
    target.mDeviceStatusCenter = Utils.findRequiredViewAsType(source, R.id.device_status_center, "field 'mDeviceStatusCenter'", RelativeLayout.class);
    target.mBatteryStatusView = Utils.findRequiredViewAsType(source, R.id.battery_status_view, "field 'mBatteryStatusView'", RelativeLayout.class);
    target.mBatteryStatusImage = Utils.findRequiredViewAsType(source, R.id.battery_status_image, "field 'mBatteryStatusImage'", ImageView.class);
    target.mBatteryStatusText = Utils.findRequiredViewAsType(source, R.id.battery_status_text, "field 'mBatteryStatusText'", TextView.class);
    // The activity has no field for help_container; only its click is bound, so view7f0801dc is
    // the only reference kept to it.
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
    // Touch events are not debounced: every event reaches exitButtonTouched, and its boolean
    // result decides whether the container consumes the event and keeps receiving the rest of the
    // gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.exitButtonTouched(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local and nulling the field before any clearing makes a second unbind
    // call hit the null check and throw.
    EditDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments any use of the activity's bound views throws NullPointerException.
    target.mRootView = null;
    target.mIconImage = null;
    target.mDeviceNameEdit = null;
    target.mButton = null;
    target.mHelpIcon = null;
    target.mBackgroundChangeDeviceStatus = null;
    target.mDeviceActionIconStatus = null;
    target.mDeviceStatusSeparator = null;
    target.mDeviceStatusDetails = null;
    target.mDeviceActionStatus = null;
    target.mDeviceActionToolTip = null;
    target.mDeviceActionSeparator = null;
    target.mDeviceStatus = null;
    target.mSignalStatusView = null;
    target.mSignalStatusImage = null;
    target.mSignalStatusText = null;
    target.mDeviceStatusCenter = null;
    target.mBatteryStatusView = null;
    target.mBatteryStatusImage = null;
    target.mBatteryStatusText = null;

    // Listeners are removed before the references are dropped, because afterwards nothing could
    // reach these views to detach callbacks that still hold the activity.
    view7f0800d0.setOnClickListener(null);
    view7f0800d0 = null;
    view7f0800cf.setOnClickListener(null);
    view7f0800cf = null;
    view7f0801dc.setOnClickListener(null);
    view7f0801dc = null;
    view7f080368.setOnTouchListener(null);
    view7f080368 = null;
  }
}
