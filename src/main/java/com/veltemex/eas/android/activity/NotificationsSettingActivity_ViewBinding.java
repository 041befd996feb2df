/*
 * Binds the views and click handlers of NotificationsSettingActivity through ButterKnife's
 * helpers. The constructor looks up each required view under a root view, stores it in the
 * activity's fields and wires each clickable container to the matching activity method. Clickable
 * views are also kept here so that unbind can detach their listeners and drop every reference,
 * after which the activity's bound fields are null.
 */
package com.veltemex.eas.android.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class NotificationsSettingActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; a null here means the bindings were already cleared.
   */
  private NotificationsSettingActivity target;

  /**
   * Views carrying click listeners, kept only so unbind can remove those listeners.
   */
  private View view2131231196;

  private View view2131230896;

  private View view2131231039;

  private View view2131231038;

  private View view2131231042;

  public NotificationsSettingActivity_ViewBinding(NotificationsSettingActivity target) {
    // Uses the window's decor view as the root, so ids are searched in the whole content set by
    // setContentView, which must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public NotificationsSettingActivity_ViewBinding(final NotificationsSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when an id is missing from the layout,
    // naming the field or method in the message.
    target.mSwitchAlarm = Utils.findRequiredViewAsType(source, R.id.notify_alarm_switch, "field 'mSwitchAlarm'", SwitchCompat.class);
    target.mSwitchArm = Utils.findRequiredViewAsType(source, R.id.notify_arm_switch, "field 'mSwitchArm'", SwitchCompat.class);
    target.mSwitchNotifyMe = Utils.findRequiredViewAsType(source, R.id.notify_me_switch, "field 'mSwitchNotifyMe'", SwitchCompat.class);
    // container_notify_me is both a bound field and a click target.
    view = Utils.findRequiredView(source, R.id.container_notify_me, "field 'mNotifyByMeContainer' and method 'settingItemClicked'");
    target.mNotifyByMeContainer = view;
    view2131231042 = view;
    // DebouncingOnClickListener forwards a click to doClick and ignores further clicks until its
    // posted re-enable runs, so a quick double tap toggles only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so settingItemClicked can pick the switch by the view's
        // id.
        target.settingItemClicked(p0);
      }
    });
    target.mNotifyByMeSeparator1 = Utils.findRequiredView(source, R.id.notify_me_separator_1, "field 'mNotifyByMeSeparator1'");
    target.mNotifyByMeSeparator2 = Utils.findRequiredView(source, R.id.notify_me_separator_2, "field 'mNotifyByMeSeparator2'");
    target.mTitleBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitleBarText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_container, "method 'showHelp'");
    view2131231196 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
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
    // The arm and alarm rows go to the same settingItemClicked method as the by-me row.
    view = Utils.findRequiredView(source, R.id.container_arm_disarm, "method 'settingItemClicked'");
    view2131231039 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_alarm_panic_fire, "method 'settingItemClicked'");
    view2131231038 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingItemClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NotificationsSettingActivity target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwitchAlarm = null;
    target.mSwitchArm = null;
    target.mSwitchNotifyMe = null;
    target.mNotifyByMeContainer = null;
    target.mNotifyByMeSeparator1 = null;
    target.mNotifyByMeSeparator2 = null;
    target.mTitleBarText = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    view2131231042.setOnClickListener(null);
    view2131231042 = null;
    view2131231196.setOnClickListener(null);
    view2131231196 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
    view2131231039.setOnClickListener(null);
    view2131231039 = null;
    view2131231038.setOnClickListener(null);
    view2131231038 = null;
  }
}
