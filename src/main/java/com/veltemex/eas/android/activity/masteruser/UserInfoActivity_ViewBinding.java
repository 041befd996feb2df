/*
 * Wires a UserInfoActivity to its layout. The constructor looks up each view by id, stores it in
 * the activity's field and attaches debounced click listeners that call the activity's handler
 * methods; unbind undoes all of this. The eleven private View fields keep every view that got a
 * listener, so unbind can still detach the listeners after it has cleared the activity's fields.
 * Lookups run against the decor view or the given root, so the layout must be set before
 * construction. unbind may run only once.
 */
package com.veltemex.eas.android.activity.masteruser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.ui.CenteredDrawableButton;

/**
 * Binds UserInfoActivity's twenty-three views and its click handlers; a missing required view
 * throws, naming the field or method.
 */
public class UserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value is how a second unbind is detected and rejected.
   */
  private UserInfoActivity target;

  /**
   * This and the following View fields exist only so unbind can remove their click listeners; some
   * are the same objects as the activity's fields.
   */
  private View avatarIvView;

  private View disarmPinContainerView;

  private View userTypeContainerView;

  private View userNicknameContainerView;

  private View passwordContainerView;

  private View mobileContainerView;

  private View btnHelpView;

  private View btnDisassociateUserView;

  private View btnDeleteUserView;

  /**
   * topbar_back_btn and btn_update_avatar have no activity field, so these two fields are the only
   * references kept to them.
   */
  private View topbarBackBtnView;

  private View btnUpdateAvatarView;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Uses the window's decor view as the lookup root, so the activity must have called
    // setContentView before this binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: it holds the untyped view that
    // receives the listener.
    View view;
    target.mToolbarTitleTv = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitleTv'", TextView.class);
    // Found untyped first because it gets a listener; castView then throws, naming mAvatarIv, if
    // the layout's view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.avatar_iv, "field 'mAvatarIv' and method 'changeAvatar'");
    target.mAvatarIv = Utils.castView(view, R.id.avatar_iv, "field 'mAvatarIv'", ImageView.class);
    avatarIvView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before the current one has
    // been handled, so a quick double tap runs changeAvatar only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAvatar();
      }
    });
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.imageView_spinner, "field 'mSpinner'", ImageView.class);
    target.mEmailTv = Utils.findRequiredViewAsType(source, R.id.email_tv, "field 'mEmailTv'", TextView.class);
    target.mNicknameTv = Utils.findRequiredViewAsType(source, R.id.nickname_tv, "field 'mNicknameTv'", TextView.class);
    // The container field is declared as a plain View, so it is stored without a cast.
    view = Utils.findRequiredView(source, R.id.disarm_pin_container, "field 'mDisarmPinContainer' and method 'changeDisarmPin'");
    target.mDisarmPinContainer = view;
    disarmPinContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDisarmPin();
      }
    });
    target.mDisarmPinHelp = Utils.findRequiredViewAsType(source, R.id.change_disarm_pin_tv2, "field 'mDisarmPinHelp'", TextView.class);
    target.mUserRoleTv = Utils.findRequiredViewAsType(source, R.id.role_tv, "field 'mUserRoleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_type_container, "field 'mUserTypeContainer' and method 'changeUserType'");
    target.mUserTypeContainer = view;
    userTypeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUserType();
      }
    });
    target.mUserTypeValueTv = Utils.findRequiredViewAsType(source, R.id.user_type_value_tv, "field 'mUserTypeValueTv'", TextView.class);
    target.mUserTypeHelp = Utils.findRequiredViewAsType(source, R.id.user_type_tv2, "field 'mUserTypeHelp'", TextView.class);
    target.mNicknameValueTv = Utils.findRequiredViewAsType(source, R.id.user_nickname_type_tv, "field 'mNicknameValueTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_nickname_container, "field 'mNicknameContainer' and method 'changeNickname'");
    target.mNicknameContainer = view;
    userNicknameContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNickname();
      }
    });
    target.mNicknameHelp = Utils.findRequiredViewAsType(source, R.id.user_nickname_tv2, "field 'mNicknameHelp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.password_container, "field 'mPasswordContainer' and method 'changePassword'");
    target.mPasswordContainer = view;
    passwordContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_tv, "field 'mPasswordText'", TextView.class);
    target.mPasswordHelp = Utils.findRequiredViewAsType(source, R.id.password_tv2, "field 'mPasswordHelp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mobile_container, "field 'mMobileNumberContainer' and method 'changeMobile'");
    target.mMobileNumberContainer = view;
    mobileContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeMobile();
      }
    });
    target.mMobileNumberHelp = Utils.findRequiredViewAsType(source, R.id.mobile_number_tv2, "field 'mMobileNumberHelp'", TextView.class);
    target.mMobileTv = Utils.findRequiredViewAsType(source, R.id.mobile_number_value_tv, "field 'mMobileTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_help, "field 'mHelpImage' and method 'helpPressed'");
    target.mHelpImage = Utils.castView(view, R.id.btn_help, "field 'mHelpImage'", ImageView.class);
    btnHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpPressed();
      }
    });
    // The cast fails here, naming mDisassociateButton, if the layout does not use a
    // CenteredDrawableButton for this id.
    view = Utils.findRequiredView(source, R.id.btn_disassociate_user, "field 'mDisassociateButton' and method 'disassociateUser'");
    target.mDisassociateButton = Utils.castView(view, R.id.btn_disassociate_user, "field 'mDisassociateButton'", CenteredDrawableButton.class);
    btnDisassociateUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disassociateUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_user, "field 'mDeleteButton' and method 'deleteUser'");
    target.mDeleteButton = Utils.castView(view, R.id.btn_delete_user, "field 'mDeleteButton'", CenteredDrawableButton.class);
    btnDeleteUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteUser();
      }
    });
    // The lookup description names only the method because the activity has no field for the back
    // button.
    view = Utils.findRequiredView(source, R.id.topbar_back_btn, "method 'backPressed'");
    topbarBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    // A second way to call changeAvatar besides tapping the avatar image itself.
    view = Utils.findRequiredView(source, R.id.btn_update_avatar, "method 'changeAvatar'");
    btnUpdateAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAvatar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // The local copy lets the fields below be cleared after this.target has already been set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the activity drop the old view hierarchy; any code that reads
    // these fields after unbind sees null.
    target.mToolbarTitleTv = null;
    target.mAvatarIv = null;
    target.mSpinner = null;
    target.mEmailTv = null;
    target.mNicknameTv = null;
    target.mDisarmPinContainer = null;
    target.mDisarmPinHelp = null;
    target.mUserRoleTv = null;
    target.mUserTypeContainer = null;
    target.mUserTypeValueTv = null;
    target.mUserTypeHelp = null;
    target.mNicknameValueTv = null;
    target.mNicknameContainer = null;
    target.mNicknameHelp = null;
    target.mPasswordContainer = null;
    target.mPasswordText = null;
    target.mPasswordHelp = null;
    target.mMobileNumberContainer = null;
    target.mMobileNumberHelp = null;
    target.mMobileTv = null;
    target.mHelpImage = null;
    target.mDisassociateButton = null;
    target.mDeleteButton = null;

    // Each anonymous listener holds the activity, so removing the listeners stops the views from
    // keeping the activity reachable.
    avatarIvView.setOnClickListener(null);
    avatarIvView = null;
    disarmPinContainerView.setOnClickListener(null);
    disarmPinContainerView = null;
    userTypeContainerView.setOnClickListener(null);
    userTypeContainerView = null;
    userNicknameContainerView.setOnClickListener(null);
    userNicknameContainerView = null;
    passwordContainerView.setOnClickListener(null);
    passwordContainerView = null;
    mobileContainerView.setOnClickListener(null);
    mobileContainerView = null;
    btnHelpView.setOnClickListener(null);
    btnHelpView = null;
    btnDisassociateUserView.setOnClickListener(null);
    btnDisassociateUserView = null;
    btnDeleteUserView.setOnClickListener(null);
    btnDeleteUserView = null;
    topbarBackBtnView.setOnClickListener(null);
    topbarBackBtnView = null;
    btnUpdateAvatarView.setOnClickListener(null);
    btnUpdateAvatarView = null;
  }
}
