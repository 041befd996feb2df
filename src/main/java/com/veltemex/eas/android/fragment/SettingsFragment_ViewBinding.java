/*
 * Connects a SettingsFragment to the views of its layout and later disconnects it. The constructor
 * looks up each view by resource id under the given root, stores it in the fragment's fields, and
 * attaches click listeners that forward taps to the fragment's onClick or switchEnvClicked
 * methods. Each view that gets a listener is also kept in a field of this object, so that unbind
 * can detach the listener. unbind must be called at most once, after the constructor has finished.
 * It clears the fragment's view fields and every listener set here.
 */
package com.veltemex.eas.android.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null here as its marker that the bindings
   * are already cleared.
   */
  private SettingsFragment target;

  /**
   * Each ...ClickView field holds a view that got a listener in the constructor. unbind can then
   * remove the listener after it has nulled the fragment's own field, and also for views the
   * fragment never stores.
   */
  private View autoLoginClickView;

  private View disarmLevelClickView;

  private View changePinCodeClickView;

  private View notificationsClickView;

  private View userNicknameClickView;

  private View passwordClickView;

  private View mobileNumberClickView;

  private View aboutClickView;

  private View avatarClickView;

  private View switchEnvironmentClickView;

  private View helpContainerClickView;

  private View editPhotoClickView;

  private View usersContainerClickView;

  private View titleTextContainerClickView;

  /**
   * source is the root to search. Every lookup is required, so construction fails with an
   * exception if the layout lacks any of these ids or holds a view of another type. The exception
   * message uses the description string, which names the field or method being bound.
   */
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Reused for each lookup that also needs a listener. Each such view is copied into its own
    // ...ClickView field before this variable is overwritten by the next lookup.
    View view;
    view = Utils.findRequiredView(source, R.id.container1, "field 'mAutoLoginView' and method 'onClick'");
    target.mAutoLoginView = view;
    autoLoginClickView = view;
    // These listeners capture the constructor parameter target, not the field, so they keep
    // calling the fragment after unbind nulls this.target; only removing the listener stops that.
    // ButterKnife's debouncing listener ignores further clicks, on any view using it, until a
    // runnable it posts to the clicked view re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed on, so a single onClick method on the fragment receives the
        // taps from every view bound this way.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.container2, "field 'mDisarmLevelView' and method 'onClick'");
    target.mDisarmLevelView = view;
    disarmLevelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.container3, "field 'mChangePinCodeView' and method 'onClick'");
    target.mChangePinCodeView = view;
    changePinCodeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.container4, "field 'mNotificationsView' and method 'onClick'");
    target.mNotificationsView = view;
    notificationsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.container5, "field 'mUserNicknameView' and method 'onClick'");
    target.mUserNicknameView = view;
    userNicknameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.container6, "field 'mPasswordView' and method 'onClick'");
    target.mPasswordView = view;
    passwordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.container7, "field 'mMobileNumberView' and method 'onClick'");
    target.mMobileNumberView = view;
    mobileNumberClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.container8, "field 'mAboutView' and method 'onClick'");
    target.mAboutView = view;
    aboutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // findRequiredViewAsType combines the lookup and the cast, so a view of another class under
    // this id fails here rather than at first use in the fragment.
    target.mAutoLoginSwitch = Utils.findRequiredViewAsType(source, R.id.auto_login_switch, "field 'mAutoLoginSwitch'", SwitchCompat.class);
    target.mUserRole = Utils.findRequiredViewAsType(source, R.id.role_tv, "field 'mUserRole'", TextView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.nickname_tv, "field 'mNickName'", TextView.class);
    // The avatar needs a listener on the raw View and a typed ImageView field, so the lookup and
    // the cast are split. castView checks the same object that then receives the listener.
    view = Utils.findRequiredView(source, R.id.avatar_iv, "field 'mAvatar' and method 'onClick'");
    target.mAvatar = Utils.castView(view, R.id.avatar_iv, "field 'mAvatar'", ImageView.class);
    avatarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.imageView_spinner, "field 'mSpinner'", ImageView.class);
    target.mEmailTv = Utils.findRequiredViewAsType(source, R.id.email_tv, "field 'mEmailTv'", TextView.class);
    target.mSecurityTitle = Utils.findRequiredViewAsType(source, R.id.security_title, "field 'mSecurityTitle'", TextView.class);
    target.mDisarmSecurityLevelValueTv = Utils.findRequiredViewAsType(source, R.id.disarm_security_type_tv, "field 'mDisarmSecurityLevelValueTv'", TextView.class);
    target.mUserNicknameValueTv = Utils.findRequiredViewAsType(source, R.id.user_nickname_type_tv, "field 'mUserNicknameValueTv'", TextView.class);
    target.mAutoLoginTextView2 = Utils.findRequiredViewAsType(source, R.id.auto_login_tv2, "field 'mAutoLoginTextView2'", TextView.class);
    target.mDisarmLevelTextView2 = Utils.findRequiredViewAsType(source, R.id.disarm_security_tv2, "field 'mDisarmLevelTextView2'", TextView.class);
    target.mChangePinTextView2 = Utils.findRequiredViewAsType(source, R.id.change_disarm_pin_tv2, "field 'mChangePinTextView2'", TextView.class);
    target.mNotificationsTextView2 = Utils.findRequiredViewAsType(source, R.id.notifications_tv2, "field 'mNotificationsTextView2'", TextView.class);
    target.mUserNicknameTextView2 = Utils.findRequiredViewAsType(source, R.id.user_nickname_tv2, "field 'mUserNicknameTextView2'", TextView.class);
    target.mUsersTextView2 = Utils.findRequiredViewAsType(source, R.id.users_tv2, "field 'mUsersTextView2'", TextView.class);
    target.mUserQuantityView = Utils.findRequiredViewAsType(source, R.id.users_num_tv, "field 'mUserQuantityView'", TextView.class);
    target.mPasswordTextView2 = Utils.findRequiredViewAsType(source, R.id.password_tv2, "field 'mPasswordTextView2'", TextView.class);
    target.mMobileNumberTextView2 = Utils.findRequiredViewAsType(source, R.id.mobile_number_tv2, "field 'mMobileNumberTextView2'", TextView.class);
    target.mAboutTextView2 = Utils.findRequiredViewAsType(source, R.id.about_tv2, "field 'mAboutTextView2'", TextView.class);
    target.mMobileNumberValueTextView = Utils.findRequiredViewAsType(source, R.id.mobile_number_value_tv, "field 'mMobileNumberValueTextView'", TextView.class);
    target.mAutoLoginTvContainer = Utils.findRequiredViewAsType(source, R.id.auto_login_tv_container, "field 'mAutoLoginTvContainer'", ViewGroup.class);
    target.mDisarmLevelTvContainer = Utils.findRequiredViewAsType(source, R.id.disarm_security_tv_container, "field 'mDisarmLevelTvContainer'", ViewGroup.class);
    target.mChangePinTvContainer = Utils.findRequiredViewAsType(source, R.id.change_disarm_pin_tv_container, "field 'mChangePinTvContainer'", ViewGroup.class);
    target.mNotificationsContainer = Utils.findRequiredViewAsType(source, R.id.notifications_tv_container, "field 'mNotificationsContainer'", ViewGroup.class);
    target.mUserNicknameContainer = Utils.findRequiredViewAsType(source, R.id.user_nickname_tv_container, "field 'mUserNicknameContainer'", ViewGroup.class);
    // No cast is requested here, so mSystemGroup is stored as a plain View, as are
    // mPaddingSwitchEnvironment and mBackContainer further down. None of these three gets a
    // listener in this class.
    target.mSystemGroup = Utils.findRequiredView(source, R.id.home_system_settings_group, "field 'mSystemGroup'");
    target.mTopLineSwitchEnvironment = Utils.findRequiredViewAsType(source, R.id.top_line_switch_environment, "field 'mTopLineSwitchEnvironment'", ImageView.class);
    target.mBottomLineSwitchEnvironment = Utils.findRequiredViewAsType(source, R.id.bottom_line_switch_environment, "field 'mBottomLineSwitchEnvironment'", ImageView.class);
    target.mPaddingSwitchEnvironment = Utils.findRequiredView(source, R.id.padding_switch_environment, "field 'mPaddingSwitchEnvironment'");
    // Unlike the other click targets, this one calls switchEnvClicked with no argument, so the
    // clicked view is not passed to the fragment.
    view = Utils.findRequiredView(source, R.id.switch_environment, "field 'mSwitchEnvironment' and method 'switchEnvClicked'");
    target.mSwitchEnvironment = view;
    switchEnvironmentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.switchEnvClicked();
      }
    });
    target.mCurrentEnvironment = Utils.findRequiredViewAsType(source, R.id.current_environment, "field 'mCurrentEnvironment'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_container, "field 'mHelpButton' and method 'onClick'");
    target.mHelpButton = view;
    helpContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mHelpImage = Utils.findRequiredViewAsType(source, R.id.btn_help, "field 'mHelpImage'", ImageView.class);
    target.mBackContainer = Utils.findRequiredView(source, R.id.backContainer, "field 'mBackContainer'");
    target.mTitleBarText = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitleBarText'", TextView.class);
    // The description names only a method: the edit-photo, users and title-text views get
    // listeners but are not stored on the fragment. editPhotoClickView and its two siblings are
    // the only references to them held here.
    view = Utils.findRequiredView(source, R.id.textView_edit_photo, "method 'onClick'");
    editPhotoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.container_users, "method 'onClick'");
    usersContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_text_container, "method 'onClick'");
    titleTextContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * A second call throws IllegalStateException, because the first call clears this.target before
   * doing anything else. After a successful call, the fragment holds none of the views bound in
   * the constructor and none of those views calls back into it.
   */
  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field writes below, so any later call stops at the guard above. The local
    // variable keeps the fragment reachable for the rest of this method.
    this.target = null;

    // Only the fields the constructor wrote are set to null; the fragment's other state is left as
    // it was.
    target.mAutoLoginView = null;
    target.mDisarmLevelView = null;
    target.mChangePinCodeView = null;
    target.mNotificationsView = null;
    target.mUserNicknameView = null;
    target.mPasswordView = null;
    target.mMobileNumberView = null;
    target.mAboutView = null;
    target.mAutoLoginSwitch = null;
    target.mUserRole = null;
    target.mNickName = null;
    target.mAvatar = null;
    target.mSpinner = null;
    target.mEmailTv = null;
    target.mSecurityTitle = null;
    target.mDisarmSecurityLevelValueTv = null;
    target.mUserNicknameValueTv = null;
    target.mAutoLoginTextView2 = null;
    target.mDisarmLevelTextView2 = null;
    target.mChangePinTextView2 = null;
    target.mNotificationsTextView2 = null;
    target.mUserNicknameTextView2 = null;
    target.mUsersTextView2 = null;
    target.mUserQuantityView = null;
    target.mPasswordTextView2 = null;
    target.mMobileNumberTextView2 = null;
    target.mAboutTextView2 = null;
    target.mMobileNumberValueTextView = null;
    target.mAutoLoginTvContainer = null;
    target.mDisarmLevelTvContainer = null;
    target.mChangePinTvContainer = null;
    target.mNotificationsContainer = null;
    target.mUserNicknameContainer = null;
    target.mSystemGroup = null;
    target.mTopLineSwitchEnvironment = null;
    target.mBottomLineSwitchEnvironment = null;
    target.mPaddingSwitchEnvironment = null;
    target.mSwitchEnvironment = null;
    target.mCurrentEnvironment = null;
    target.mHelpButton = null;
    target.mHelpImage = null;
    target.mBackContainer = null;
    target.mTitleBarText = null;

    // Removing each listener drops that listener's captured reference to the fragment. The field
    // is then nulled, so this object no longer holds the view either. All fourteen listeners
    // attached in the constructor are removed here, including those on views the fragment never
    // stored.
    autoLoginClickView.setOnClickListener(null);
    autoLoginClickView = null;
    disarmLevelClickView.setOnClickListener(null);
    disarmLevelClickView = null;
    changePinCodeClickView.setOnClickListener(null);
    changePinCodeClickView = null;
    notificationsClickView.setOnClickListener(null);
    notificationsClickView = null;
    userNicknameClickView.setOnClickListener(null);
    userNicknameClickView = null;
    passwordClickView.setOnClickListener(null);
    passwordClickView = null;
    mobileNumberClickView.setOnClickListener(null);
    mobileNumberClickView = null;
    aboutClickView.setOnClickListener(null);
    aboutClickView = null;
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    switchEnvironmentClickView.setOnClickListener(null);
    switchEnvironmentClickView = null;
    helpContainerClickView.setOnClickListener(null);
    helpContainerClickView = null;
    editPhotoClickView.setOnClickListener(null);
    editPhotoClickView = null;
    usersContainerClickView.setOnClickListener(null);
    usersContainerClickView = null;
    titleTextContainerClickView.setOnClickListener(null);
    titleTextContainerClickView = null;
  }
}
